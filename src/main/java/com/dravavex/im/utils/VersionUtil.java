/*
 * Reads the version name of the running app from its own package info; a lookup failure is passed
 * up to the caller.
 */
package com.dravavex.im.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 读取当前应用的版本信息。
 */
public class VersionUtil {
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
