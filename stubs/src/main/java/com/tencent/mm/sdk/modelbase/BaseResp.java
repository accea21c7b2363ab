/* Stand-in for the WeChat open SDK (the WeChat app is another program on the phone): WeChat's reply,
 * read by IWXAPI.handleIntent from the intent extras named below. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public static final String EXTRA_TYPE = "wx_resp_type";
    public static final String EXTRA_ERR_CODE = "wx_resp_errcode";
    public static final String EXTRA_ERR_STR = "wx_resp_errstr";
    public static final String EXTRA_TRANSACTION = "wx_resp_transaction";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
