/* Stand-in for the Sina Weibo SDK (the Weibo app is another program on the phone): hears Weibo's reply. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
