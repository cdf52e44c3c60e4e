package com.briberen.K57.web;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named values of an order.
 */
public class OrderInfo {

    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }
}
