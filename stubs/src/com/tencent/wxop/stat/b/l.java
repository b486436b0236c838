package com.tencent.wxop.stat.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Replacement for the outside stats utilities: string checks and values read from the app's
 * package and the "wxop_stat" preferences.
 */
public class l {

    // A usable value: set (not null, not only blanks) and at most 256 characters.
    public static boolean c(String s) {
        return com.tencent.a.a.a.a.h.b(s) && s.length() <= 256;
    }

    // The app's version name, null when the package cannot be read.
    public static String j(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionName : null;
    }

    // The index of the next record ("idx"), counted up from 1 and kept in the preferences.
    public static synchronized int q(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wxop_stat", 0);
        int index = prefs.getInt("idx", 0) + 1;
        prefs.edit().putInt("idx", index).apply();
        return index;
    }

    // 1 when the app is as first installed (never updated), else 0.
    public static int t(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.firstInstallTime == info.lastUpdateTime ? 1 : 0;
    }

    // The app's first install time ("dts"), in seconds, or in milliseconds when millis is true;
    // 0 when the package cannot be read.
    public static long a(Context context, boolean millis) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0L;
        }
        return millis ? info.firstInstallTime : info.firstInstallTime / 1000;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
