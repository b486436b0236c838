package com.dranoto.sg;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs the Alipay payment off the UI thread and hands the result string back to the handler
 * as message 103.
 */
final class PayRequestTask implements Runnable {
    PayRequestTask(PayHandler handler, String payInfo) {
        this.handler = handler;
        this.payInfo = payInfo;
    }

    public final void run() {
        String result = new PayTask(this.handler.activity).pay(this.payInfo);
        Message msg = new Message();
        msg.what = 103;
        msg.obj = result;
        this.handler.sendMessage(msg);
    }

    private final PayHandler handler;
    private final String payInfo;
}
