package com.nornetia.gshare.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class GShareUtils {
    /**
     * check whether the package of the component is installed.
     * @param context context used to get the package manager
     * @param cn component whose package is looked up
     * @return true if the package is installed, otherwise false
     */
    public static boolean isInstalled(Context context, ComponentName cn) {
        // Matches by package name only and ignores case; the class part of cn is not checked.
        boolean isInstalled = false;

        if (context == null) {
            return isInstalled;
        }

        PackageManager packageManager = null;

        List<PackageInfo> allPackages = null;

        packageManager = context.getPackageManager();

        if (packageManager == null) {
            return isInstalled;
        }

        allPackages = packageManager.getInstalledPackages(0);

        if (allPackages == null || allPackages.isEmpty()) {
            return isInstalled;
        }

        for (PackageInfo packageInfo : allPackages) {
            // cn must be non-null whenever any package is listed, or this throws.
            if (packageInfo.applicationInfo.packageName
                        .equalsIgnoreCase(cn.getPackageName())) {
                isInstalled = true;
                return isInstalled;
            }
        }

        return isInstalled;
    }
}
