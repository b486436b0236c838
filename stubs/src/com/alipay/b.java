package com.alipay;

/**
 * Replacement for the outside Alipay pay-result parser. The result string reads
 * resultStatus={...};memo={...};result={...}; b() splits it and a() gives the status
 * ("9000" paid, "8000" pending, anything else failed).
 */
public class b {
    private final String raw;
    private String resultStatus;

    public b(String raw) {
        this.raw = raw;
    }

    // Reads each key={value} field in turn and keeps the status. A value ends at the "};" that
    // starts the next field; result, the last field, runs to the last '}' so it may hold ';' and
    // '}' itself.
    public void b() {
        int pos = 0;
        while (pos < raw.length()) {
            int open = raw.indexOf("={", pos);
            if (open < 0) {
                break;
            }
            String key = raw.substring(pos, open);
            int end = key.equals("result") ? -1 : raw.indexOf("};", open + 2);
            if (end < 0) {
                end = raw.lastIndexOf('}');
            }
            if (end < open + 2) {
                break;
            }
            if (key.equals("resultStatus")) {
                resultStatus = raw.substring(open + 2, end);
            }
            pos = end + 2;
        }
    }

    // The resultStatus field, null until b() has found one.
    public String a() {
        return resultStatus;
    }
}
