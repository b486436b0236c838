package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI (billing). WXAPIFactory.createWXAPI makes one.
 */
public interface IWXAPI {
    // The API level of the installed WeChat app, 0 when there is none.
    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    // Turns a result intent into a call on handler; false when the intent holds no result.
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
