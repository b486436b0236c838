package com.tencent.wxop.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Replacement for the outside stats settings reader: app values come from the manifest's
 * meta-data, user values from the "wxop_stat" preferences.
 */
public class v {

    // App key: meta-data "TA_APPKEY".
    public static String a(Context context) {
        return metaData(context, "TA_APPKEY");
    }

    // Install channel: meta-data "InstallChannel".
    public static String b(Context context) {
        return metaData(context, "InstallChannel");
    }

    // Custom user id: preference "custom_user_id", null when none is stored.
    public static String d(Context context) {
        return context.getSharedPreferences("wxop_stat", 0).getString("custom_user_id", null);
    }

    // Device mid given by the stats server: preference "mid", null when none is stored.
    public static String e(Context context) {
        return context.getSharedPreferences("wxop_stat", 0).getString("mid", null);
    }

    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
}
