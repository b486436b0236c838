package com.alipay;

import java.util.Base64;

/**
 * Replacement for the outside decoder of pushed socket lines: each line the server pushes is one
 * packet in Base64, handed on to java.util.Base64.
 */
public class a_2 {

    // Decodes one Base64 line into the packet bytes; a line that is not Base64 throws
    // IllegalArgumentException.
    public static byte[] a(String line) {
        return Base64.getDecoder().decode(line);
    }
}
