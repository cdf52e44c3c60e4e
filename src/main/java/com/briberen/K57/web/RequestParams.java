/*
 * Keeps a request's body parameters in first-added order; adding a name again replaces its value.
 */
package com.briberen.K57.web;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The body parameters of a request.
 */
public class RequestParams {

    private final Map<String, String> bodyParameters = new LinkedHashMap<>();

    public void addBodyParameter(String name, String value) {
        bodyParameters.put(name, value);
    }
}
