/*
 * Returns a random UUID string stored under "uid" in the "tapad_guid" preferences and creates it
 * on the first call. synchronized stops two first callers from storing different ids.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapsdk.tapad.SdkContext;

import java.util.UUID;

/**
 * A device id made once and kept in SharedPreferences.
 */
public enum GUIDHelper {
    INSTANCE;

    public synchronized String getUID() {
        SharedPreferences prefs = SdkContext.appContext.getSharedPreferences("tapad_guid", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
