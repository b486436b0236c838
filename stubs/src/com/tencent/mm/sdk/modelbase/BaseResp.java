package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp (billing): a result handed to
 * IWXAPIEventHandler.onResp. getType() 5 is a pay result; errCode 0 is success, -2 a user
 * cancel, anything else a failure.
 */
public class BaseResp {
    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
