/* Stand-in for the Sina Weibo SDK (the Weibo app is another program on the phone): the share API object. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    /** Starts the Weibo app with the request; false when it could not. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Reads Weibo's reply from the intent and calls response.onResponse; false when the intent holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
