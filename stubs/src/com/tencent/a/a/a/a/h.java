package com.tencent.a.a.a.a;

/**
 * Replacement for the outside string helper that the stats record (com.tencent.wxop.stat.a.d)
 * calls.
 */
public class h {

    // Whether s is set: not null and not only blanks.
    public static boolean b(String s) {
        return s != null && s.trim().length() > 0;
    }
}
