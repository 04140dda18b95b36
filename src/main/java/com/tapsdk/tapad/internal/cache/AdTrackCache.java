package com.tapsdk.tapad.internal.cache;

/**
 * The store of AdLoader's ad cache.
 */
public interface AdTrackCache {

    /**
     * "" for a key that was never put.
     */
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
