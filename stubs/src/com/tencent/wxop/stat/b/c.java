package com.tencent.wxop.stat.b;

/**
 * Replacement for the outside stats user record: device id ("ui"), MAC address ("mc") and user
 * type ("ut", 0 for a new user).
 */
public class c {
    private final String userId;
    private final String mac;
    private final int userType;

    public c(String userId, String mac, int userType) {
        this.userId = userId;
        this.mac = mac;
        this.userType = userType;
    }

    public String a() {
        return userId;
    }

    public String b() {
        return mac;
    }

    public int d() {
        return userType;
    }
}
