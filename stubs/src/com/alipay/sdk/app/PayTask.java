package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay pay SDK's PayTask (billing): no payment is made here. pay() answers
 * with a failure status in Alipay's result format, resultStatus={4000};memo={...};result={}.
 * Only a test, through setNextResultStatusForTests, can make the next call answer another status
 * such as 9000.
 */
public class PayTask {
    private static String nextStatus = null;

    // The activity would host Alipay's own screens; the stand-in shows none.
    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next pay() call answers with this status (for example "9000" paid or
     * "8000" pending) instead of the failure status. Later calls fail again.
     */
    public static synchronized void setNextResultStatusForTests(String status) {
        nextStatus = status;
    }

    private static synchronized String takeNextStatus() {
        String status = nextStatus;
        nextStatus = null;
        return status;
    }

    // Answers the order with a result string; a paid answer echoes the order with
    // success="true" in result, as Alipay does.
    public String pay(String orderInfo) {
        String status = takeNextStatus();
        if (status == null) {
            return "resultStatus={4000};memo={Alipay payment is not available in this build};result={}";
        }
        if (status.equals("9000")) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
