// Stand-in for the WeChat SDK: a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** What kind of request this is (5: a payment). */
    public abstract int getType();
}
