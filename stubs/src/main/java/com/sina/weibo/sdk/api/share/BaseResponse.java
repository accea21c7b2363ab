/* Stand-in for the Sina Weibo SDK (the Weibo app is another program on the phone): Weibo's reply,
 * read by IWeiboShareAPI.handleWeiboResponse from the intent extras named below. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public static final String EXTRA_ERR_CODE = "wb_resp_errcode";
    public static final String EXTRA_ERR_MSG = "wb_resp_errmsg";

    public int errCode;
    public String errMsg;
}
