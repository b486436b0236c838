package com.tencent.wxop.stat.a;

/**
 * Replacement for the outside record-type enum of the stats records (d.b()); a() is the type code
 * written as "et".
 */
public enum e {
    SESSION_ENV(2),
    NETWORK_DETECTOR(1005);

    private final int code;

    e(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
