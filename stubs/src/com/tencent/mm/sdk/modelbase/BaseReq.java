package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq (billing): the base of requests handed to
 * IWXAPI.sendReq. The code reads none of its members.
 */
public abstract class BaseReq {
}
