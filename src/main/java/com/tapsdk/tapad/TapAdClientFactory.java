package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.http.HttpClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the named HTTP clients. The caller sets the base URL of each name it uses, for example
 * setBaseUrl("TapAdSDK", "http://127.0.0.1:8080").
 */
public class TapAdClientFactory {
    private static final TapAdClientFactory INSTANCE = new TapAdClientFactory();
    private final Map<String, HttpClient> clients = new ConcurrentHashMap<>();

    public static TapAdClientFactory getInstance() {
        return INSTANCE;
    }

    public void setBaseUrl(String name, String baseUrl) {
        clients.put(name, new HttpClient(baseUrl));
    }

    public HttpClient getHttpClient(String name) {
        return clients.get(name);
    }
}
