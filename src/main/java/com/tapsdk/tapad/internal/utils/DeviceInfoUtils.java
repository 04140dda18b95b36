/*
 * Gathers device and app facts from Build, the PackageManager, resources, telephony and settings,
 * plus memory and disk totals; each method stands alone. Most methods read from the Context passed
 * in, but getPhysicalMemoryBytes uses SdkContext.appContext, which must be set before it runs.
 */
package com.tapsdk.tapad.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.TapAdConfig;

import java.util.Locale;

/**
 * The device data sent with each ad request.
 */
public class DeviceInfoUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields an empty version instead of an exception.
            return "";
        }
    }

    public static String getCarrier(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The pixel counts follow the current orientation; e.g. a 1080 by 2400 panel held in
        // landscape gives {2400, 1080}.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * "" where the platform refuses it.
     */
    public static String getImei(Context context) {
        try {
            String imei = telephony(context).getImei();
            // A null from the platform also becomes "".
            return imei != null ? imei : "";
        } catch (RuntimeException e) {
            // Reached when the platform throws, e.g. a SecurityException when the phone-state
            // permission is missing.
            return "";
        }
    }

    public static String getAndroidId(Context context, TapAdConfig config) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Only the LARGE (3) and XLARGE (4) size classes count; SMALL, NORMAL and UNDEFINED (0)
        // give false.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static long getPhysicalMemoryBytes() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) SdkContext.appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Total RAM in bytes, not the free amount.
        return info.totalMem;
    }

    public static long getDiskSizeBytes() {
        // Total bytes of the data partition, not its free space.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
