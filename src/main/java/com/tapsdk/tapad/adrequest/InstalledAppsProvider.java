/*
 * Lists the package names reported by the PackageManager of SdkContext.appContext, in the order it
 * returns them; appContext must be set first.
 */
package com.tapsdk.tapad.adrequest;

import android.content.pm.PackageInfo;

import com.tapsdk.tapad.SdkContext;

import java.util.List;

/**
 * The package names that PackageManager lists.
 */
public class InstalledAppsProvider {
    private static final InstalledAppsProvider INSTANCE = new InstalledAppsProvider();

    public static InstalledAppsProvider getInstance() {
        return INSTANCE;
    }

    public String[] getInstalledPackages() {
        // Flags 0 ask for no extra package details, only the basic info whose packageName is read.
        List<PackageInfo> packages = SdkContext.appContext.getPackageManager().getInstalledPackages(0);
        String[] names = new String[packages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = packages.get(i).packageName;
        }
        return names;
    }
}
