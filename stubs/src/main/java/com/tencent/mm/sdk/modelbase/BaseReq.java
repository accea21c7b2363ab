/* Stand-in for the WeChat open SDK (the WeChat app is another program on the phone): a request sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
