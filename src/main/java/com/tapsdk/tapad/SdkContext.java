package com.tapsdk.tapad;

import android.content.Context;

/**
 * The application context of the host app. The caller sets it before it makes an AdLoader.
 */
public class SdkContext {
    public static Context appContext;
}
