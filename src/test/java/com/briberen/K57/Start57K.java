/*
 * Starts the activity under Robolectric and prints each step, without checking anything. After
 * printing the loaded URL, it answers the permission prompt, if one appears, according to the
 * prompt property. It then replays each line of the file named by the page property as a
 * JsHandlerApp message. After each line it prints the script the app evaluated, the toast, the
 * loaded URL and whether the activity is finishing. It fails only on an exception, such as a
 * missing page property or file.
 */
package com.briberen.K57;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briberen.K57.web.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Objects;

/**
 * Starts the app under Robolectric, its host here, and plays the page's part:
 * {@code mvn -q test -Dtest=Start57K -Dpage=page-messages.txt -Dprompt=confirm} (or cancel).
 * Each line of the page file is one bridge message, handed to the page-side entry as the page's
 * script would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start57K {

    @Test
    public void start() throws Exception {
        // Log output goes to stdout, so the activity's own log lines appear in between the printed
        // trace.
        ShadowLog.stream = System.out;
        MainActivity57K activity = Robolectric.buildActivity(MainActivity57K.class).create().start().resume().get();
        BridgeWebView web = activity.findViewById(R.id.bwv);
        System.out.println("loaded: " + shadowOf(web).getLastLoadedUrl());

        Dialog prompt = ShadowDialog.getLatestDialog();
        // instanceof is false for null, so when the permission was already granted and no dialog
        // appears, the prompt step is skipped.
        if (prompt instanceof MaterialDialog) {
            MaterialDialog dialog = (MaterialDialog) prompt;
            System.out.println("prompt: " + dialog.getTitleView().getText() + ": " + dialog.getContentView().getText());
            // Any other value, or none, clicks the negative button.
            if ("confirm".equals(System.getProperty("prompt"))) {
                System.out.println("prompt answered: " + dialog.getActionButton(DialogAction.POSITIVE).getText());
                dialog.getActionButton(DialogAction.POSITIVE).performClick();
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // The shadow application grants the permission before the result is delivered, so
                // later permission checks also see it as granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            } else {
                System.out.println("prompt answered: " + dialog.getActionButton(DialogAction.NEGATIVE).getText());
                dialog.getActionButton(DialogAction.NEGATIVE).performClick();
            }
            System.out.println("loaded: " + shadowOf(web).getLastLoadedUrl());
        }

        BridgeWebView.PageEntry entry = (BridgeWebView.PageEntry) shadowOf(web).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        // The script and toast seen after the previous line, used to print only what changed.
        String sent = null;
        Toast toast = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page")))) {
            System.out.println("page -> app: " + line);
            entry.send(new JSONObject().put("handlerName", "JsHandlerApp").put("data", line).toString());
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(web).getLastEvaluatedJavascript();
            // Only a last script that differs from the one seen after the previous line is printed
            // as sent.
            System.out.println("  app -> page: " + (Objects.equals(script, sent) ? "(nothing)" : script));
            System.out.println("  toast: " + (ShadowToast.getLatestToast() == toast ? "(none)" : ShadowToast.getTextOfLatestToast()));
            System.out.println("  loaded: " + shadowOf(web).getLastLoadedUrl());
            System.out.println("  finishing: " + activity.isFinishing());
            sent = script;
            toast = ShadowToast.getLatestToast();
        }
    }
}
