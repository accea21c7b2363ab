/*
 * Connects the GHomeApiBase UI hooks to GamePlus calls. Initialization, login, logout, two payment
 * flows and extension commands each start a GamePlus view or request and report back through
 * doCallback as a code, a message and a string map. Two flags carry state between calls: initFlag
 * blocks login until the configuration callback returns code 0, and hasLoginView refuses a second
 * login while one is open. create and destroy both clear hasLoginView, and destroy also clears
 * initFlag. Both payment methods register the WeChat pay listener first and may unpack a cd-key
 * and the original extension from the JSON extension string.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.ErrorCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.ResultCallback;
import com.nornetia.gameplus.impl.ErrorCodeUtil;
import com.nornetia.gameplus.utils.JsonUtils;
import com.nornetia.gameplus.utils.StringUtils;
import com.nornetia.gameplus.utils.log.ConsoleAdapter;
import com.nornetia.gameplus.utils.log.Log;
import com.quararex.ghome.sdk.common.GHomeApiBase;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;

public final class GHome extends GHomeApiBase {

    private static final String TAG = "GHome";
    private static GHome instance = null;

    /**
     * Created on the first call and reused afterwards, so initFlag and hasLoginView persist from
     * one call to the next.
     */
    public static GHome getInstance() {
        if (instance == null)
            instance = new GHome();
        return instance;
    }

    private boolean initFlag = false;
    /**
     * Passed as the orientation argument of my_loginView; nothing in this class assigns it, so it
     * stays false.
     */
    private boolean isPortrait = false;

    @Override
    public void create(Activity context) {
        // Only hasLoginView is reset here: a login view left from an earlier activity no longer
        // blocks login, while initFlag is kept so initialization is not repeated.
        super.create(context);
        hasLoginView = false;
    }

    @Override
    protected void initializeUI(final Activity activity, final String gameId,
            final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.initialize() -> gameId=" + gameId);
        // Once initialized, later calls answer 0 with an empty message at once and do not contact
        // GamePlus again.
        if (initFlag) {
            doCallback(activity, callback, 0, "", new HashMap<String, String>());
        } else {
            try{
                // The SDK version is set before my_initGame, and console logging is added after
                // it.
                GamePlus.my_setSdkVersion(Version.VERSION);//设置SDK版本号
                GamePlus.my_initGame(activity, gameId, false);
                Log.addAdapter(new ConsoleAdapter(0));

                //加载中心服务端配置
                GamePlus.my_getAppConfiguration(GHome.this, activity, getChannelCode(),//渠道号写死为A1
                        new ErrorCallback() {

                            // The error-code caching and the agreement update below run whatever
                            // code the configuration request returns; only after them is success
                            // or failure decided.
                            @Override
                            public void callback(int code, String message) {

                                //缓存对应渠道号的错误码
                                GamePlus.my_initErrorCodeList(this, activity, gameId, getChannelCode());

                                //更新用户协议
                                GamePlus.my_updateAgreement(activity);

                                // initFlag is set here, once the configuration request succeeds.
                                // Until then, loginUI answers -10869611.
                                if (code != 0) {
                                    // Failure leaves initFlag false, so the next initialize call
                                    // runs the whole sequence again.
                                    doToastAndCallback(activity, callback, -10869610, "初始化失败", new HashMap<String, String>());
                                    return;
                                }
                                initFlag = true;

                                doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                            }
                        });


            }catch (Exception e) {
                // Only exceptions thrown while the requests are started are caught here, and they
                // take the same -10869610 path; the callback runs later.
                e.printStackTrace();
                doToastAndCallback(activity, callback, -10869610, "初始化失败", new HashMap<String, String>());
            }
        }

    }

    @Override
    public void destroy(Activity context) {
        Log.debug(TAG, "GHome.destroy()");
        // After destroy, initialize must succeed again before loginUI will open a view.
        initFlag = false;
        hasLoginView = false;
        Log.debug(TAG, "GHome.destroy() -> end");
    }

    /**
     * True from the moment the login view opens until its callback reports 0 or -100.
     */
    private boolean hasLoginView = false;

    @Override
    protected void loginUI(final Activity activity,
            final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.login()");
        if (!initFlag) {
            doCallback(activity, callback, -10869611, "没有初始化", new HashMap<String, String>());
        } else if (hasLoginView) {
            Log.debug(TAG, "login view existed");
            doCallback(activity, callback, -10869643, "正在登录，请稍后！", new HashMap<String, String>());
        } else {

            hasLoginView = true;

            GamePlus.my_loginView(activity, new LoginCallback() {

                @Override
                public void callback(int code, String message, Map<String, String> data) {
                    // 只在成功(0)或取消登录(-100)时结束登录界面并回调
                    if (code == 0 || code == -100) {
                        // Any other code leaves the flag set and does not call back. For example,
                        // code -1 means each later loginUI answers -10869643 until create or
                        // destroy clears the flag.
                        hasLoginView = false;
                        doCallback(activity, callback, code, message, data);
                    }

                }
            }, false, isPortrait);
        }
    }

    @Override
    protected void logoutUI(final Activity activity,
            final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.logout()");
        GamePlus.my_logoutView(this, activity, new ResultCallback() {

            @Override
            public void callback(int code, String message, Map<String, String> data) {
                doCallback(activity, callback, code, message, data);
            }
        });
    }

     @Override
     protected void payUI(final Activity activity, String orderid,
             String areaId, String itemid, String extInfo,
             final IGHomeApi.Callback callback) {
         // The listener is registered before payment starts so the WeChat result can reach
         // GHomeWXPayHandler.
         GHomeWXPayHandler.getInstance().handle(); //设置微信支付回调的监听
         Log.debug(TAG, "GHome.pay() ->orderId=" + orderid + " areaId=" + areaId
                 + " productId=" + itemid + " extend=" + extInfo);
         //扩展字段中可携带GHOME_CODE_KEY(cdkey码)与GHOME_EXTEND(原扩展字段)
         String cdKeyValue = "";
         String outerOrder = extInfo; //扩展字段
         // With extInfo {"GHOME_CODE_KEY":"K","GHOME_EXTEND":"E"}, the cd-key is "K" and "E"
         // becomes the extension. When the cd-key is empty, the whole extInfo is forwarded
         // unchanged; an empty extInfo gives an empty cd-key.
         if (StringUtils.isNotEmpty(extInfo)) {
         cdKeyValue = JsonUtils.getValue(extInfo, "GHOME_CODE_KEY");
         if (StringUtils.isNotEmpty(cdKeyValue))
         outerOrder = JsonUtils.getValue(extInfo, "GHOME_EXTEND");
         }
         // This product variant passes the item id, where the money variant passes name and price.
         GamePlus.my_payInGameProduct(GHome.this, activity, orderid, areaId, itemid, cdKeyValue, outerOrder,
                 new PayCallback() {

             @Override
             public void callback(int code, String message, Map<String, String> data) {
                 doCallback(activity, callback, code, message, data);
             }
         });

     }

    // payUI参数分别为：订单号、区服标识、商品名称、商品金额、扩展字段、回调
    @Override
    public void payUI(final Activity activity, String orderid,
            String areaId, String pname, String price, String extInfo,
            final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.pay() ->orderId=" + orderid + " areaId=" + areaId
                + " itemName=" + pname + " money=" + price + " extend="
                + extInfo);
        GHomeWXPayHandler.getInstance().handle(); //设置微信支付回调的监听

        //扩展字段中可携带GHOME_CODE_KEY(cdkey码)与GHOME_EXTEND(原扩展字段)
        String cdKeyValue = "";
        String outerOrder = extInfo; //扩展字段
        // Same unpacking as in the product variant: GHOME_EXTEND replaces extInfo only when a
        // non-empty GHOME_CODE_KEY is present.
        if (StringUtils.isNotEmpty(extInfo)) {
            cdKeyValue = JsonUtils.getValue(extInfo, "GHOME_CODE_KEY");
            if (StringUtils.isNotEmpty(cdKeyValue))
                outerOrder = JsonUtils.getValue(extInfo, "GHOME_EXTEND");
        }

        GamePlus.my_payInGameMoney(GHome.this, activity, orderid, areaId, pname, price, cdKeyValue, outerOrder,
                new PayCallback() {

                    @Override
                    public void callback(int code, String message, Map<String, String> data) {
                        doCallback(activity, callback, code, message, data);
                        // The listener is cleared after the game's callback has run.
                        GHomeWXPayHandler.getInstance().destroy();
                    }
                });

    }

    @Override
    public void doExtendUI(final Activity activity, final int extendRequestCode, final Map<String, String> params, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.doExtend() ->command="
                + extendRequestCode + " params=" + params);
        // The base class gets a null callback, so only this method reports to the game.
        super.doExtendUI(activity, extendRequestCode, params, null);

        // Echoes the command code back; it is used for 1006 success and unsupported commands,
        // while a 1006 parameter error returns an empty map.
        Map<String, String> result = new HashMap<String, String>();
        result.put("doExtendRequestCommand",
                String.valueOf(extendRequestCode));

        if (extendRequestCode == 1006) {// 绑定渠道号
            String message;
            int code;
            // A null params map or a missing or empty marketCode is answered with -10869612.
            if (params != null && !StringUtils.isEmpty(params.get("marketCode"))) {
                GamePlus.my_setMarketCode(params.get("marketCode"));
                code = 0;
                message = "操作成功";
                // The message is looked up through ErrorCodeUtil by the code string, with the
                // local text passed along.
                doCallback(activity, callback, code, ErrorCodeUtil.getMessageByErrorCode("0", message), result);
            }else {
                code = -10869612;
                message = "参数错误";
                doCallback(activity, callback, code, ErrorCodeUtil.getMessageByErrorCode("-10869612", message), new HashMap<String, String>());
            }

        } else if (extendRequestCode == 1009) { //版本更新检测
            // Command 1009 forwards the upgrade view's code, message and data unchanged, without
            // the result map.
            GamePlus.my_upgradeView(this, activity, new LoginCallback() {
                @Override
                public void callback(int code, String message, Map<String, String> data) {
                    doCallback(activity, callback, code, message, data);
                }
            });

        } else {// 其他命令
            // Every other command answers -10869613.
            int code = -10869613;
            String message = "暂不支持";
            doCallback(activity, callback, code, ErrorCodeUtil.getMessageByErrorCode("-10869613", message), result);
        }
    }

    @Override
    public String getChannelCode()
    {
        // The same fixed code is used for the configuration request and the error-code list during
        // initialization.
        return "A1";
    }

}
