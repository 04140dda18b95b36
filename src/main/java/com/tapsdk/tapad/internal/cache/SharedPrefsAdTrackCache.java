/*
 * Keeps the ad cache as strings in the private SharedPreferences file "tapad_track_cache", which
 * AdLoaderTest reads directly.
 */
package com.tapsdk.tapad.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsAdTrackCache implements AdTrackCache {
    private final SharedPreferences prefs;

    public SharedPrefsAdTrackCache(Context context) {
        prefs = context.getSharedPreferences("tapad_track_cache", Context.MODE_PRIVATE);
    }

    @Override
    public String get(String key) {
        // A missing key gives "", as AdTrackCache.get requires.
        return prefs.getString(key, "");
    }

    @Override
    public void put(String key, String value) {
        // apply() updates memory at once and writes to disk later, so a get right after a put sees
        // the new value.
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
