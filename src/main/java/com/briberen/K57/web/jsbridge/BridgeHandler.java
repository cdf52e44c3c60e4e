package com.briberen.K57.web.jsbridge;

/**
 * Handles a message that the page sends under the name it was registered with. The answer goes
 * back to the page's callback through function.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
