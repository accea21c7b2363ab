/* Stand-in for the WeChat open SDK (the WeChat app is another program on the phone): the API object. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Starts the WeChat app with the request; false when it could not. */
    boolean sendReq(BaseReq req);

    /** Reads WeChat's reply from the intent and calls handler.onResp; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
