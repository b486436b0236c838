package com.tencent.wxop.stat;

/**
 * Replacement for the outside stats config a record may be given: values that take the place of
 * the ones read from the app (d uses each only where l.c accepts it).
 */
public class y {
    private final String appVersion;
    private final String appKey;
    private final String channel;
    private final boolean important;

    public y(String appVersion, String appKey, String channel, boolean important) {
        this.appVersion = appVersion;
        this.appKey = appKey;
        this.channel = channel;
        this.important = important;
    }

    // App version ("av").
    public String b() {
        return appVersion;
    }

    // App key ("ky").
    public String c() {
        return appKey;
    }

    // Install channel ("ch").
    public String d() {
        return channel;
    }

    // Whether records are marked important ("impt").
    public boolean e() {
        return important;
    }
}
