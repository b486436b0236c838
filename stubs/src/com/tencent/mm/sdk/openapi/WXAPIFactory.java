package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (billing). No WeChat app is here:
 * getWXAppSupportAPI() answers 0, registerApp and sendReq only record what they are given and
 * answer false. handleIntent reads a result intent whose extras hold EXTRA_TYPE (int, 5 for a
 * pay result) and EXTRA_ERR_CODE (int) and hands a BaseResp to onResp. Only a test, through
 * setWXAppSupportAPIForTests or an intent of its own, can make it look like a paying app.
 */
public class WXAPIFactory {
    // Extra keys of a result intent, as the WeChat app names them.
    public static final String EXTRA_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static int supportApi = 0;
    private static String registeredAppId = null;
    private static BaseReq sentReq = null;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi();
    }

    /**
     * For tests only: the API level every IWXAPI answers from now on (PayHandler needs at least
     * 570425345 to send a pay request); 0 again means no WeChat app.
     */
    public static synchronized void setWXAppSupportAPIForTests(int level) {
        supportApi = level;
    }

    // The app id last passed to registerApp, null if none.
    public static synchronized String getRegisteredAppId() {
        return registeredAppId;
    }

    // The request last passed to sendReq, null if none.
    public static synchronized BaseReq getSentReq() {
        return sentReq;
    }

    private static final class StandInApi implements IWXAPI {

        @Override
        public int getWXAppSupportAPI() {
            synchronized (WXAPIFactory.class) {
                return supportApi;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            synchronized (WXAPIFactory.class) {
                registeredAppId = appId;
                return supportApi > 0;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            synchronized (WXAPIFactory.class) {
                sentReq = req;
                return supportApi > 0;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE) || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_TYPE, 0),
                    intent.getIntExtra(EXTRA_ERR_CODE, 0)));
            return true;
        }
    }
}
