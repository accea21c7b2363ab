package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * The calls the game makes on the GHome SDK. Every result comes back through Callback.
 */
public interface IGHomeApi {

    /**
     * nCode 0 means success; result carries the data of the call (e.g. userid and ticket after
     * login).
     */
    interface Callback {
        void callback(int nCode, String szMessage, Map<String, String> result);
    }

    void create(Activity activity);

    void initialize(Activity activity, String gameId, Callback callback);

    void login(Activity activity, Callback callback);

    void logout(Activity activity, Callback callback);

    // 参数分别为：订单号、区服标识、商品标识、扩展字段、回调
    void pay(Activity activity, String orderId, String areaId, String productId, String extend,
            Callback callback);

    void doExtend(Activity activity, int extendRequestCode, Map<String, String> params,
            Callback callback);

    void destroy(Activity activity);

    String getChannelCode();

    void resume(Activity activity);

    void pause(Activity activity);

    void stop(Activity activity);

    void start(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void showFloatIcon(Activity activity, boolean show, int position);

    void loginArea(Activity activity, String areaId);
}
