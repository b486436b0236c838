package com.tencent.wxop.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.tencent.wxop.stat.b.c;

/**
 * Replacement for the outside stats device store: one per process, it reads the device's user
 * values once.
 */
public class am {
    private static am instance = null;
    private c user = null;

    public static synchronized am a(Context context) {
        if (instance == null) {
            instance = new am();
        }
        return instance;
    }

    // The device's user values: ui is the Android id, mc the Wi-Fi MAC address (null when it
    // cannot be read), ut 0 on the first run of the app and 1 on later runs.
    public synchronized c b(Context context) {
        if (user == null) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String mac = null;
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                if (wifiInfo != null) {
                    mac = wifiInfo.getMacAddress();
                }
            } catch (Exception e) {
            }
            SharedPreferences prefs = context.getSharedPreferences("wxop_stat", 0);
            int userType = prefs.getBoolean("seen", false) ? 1 : 0;
            if (userType == 0) {
                prefs.edit().putBoolean("seen", true).apply();
            }
            user = new c(deviceId, mac, userType);
        }
        return user;
    }
}
