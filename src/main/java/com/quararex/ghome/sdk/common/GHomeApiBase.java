/*
 * Subclasses supply the abstract UI methods and the channel code; the public entry points forward
 * without adding anything, and the lifecycle hooks are empty. The activity field is set by create
 * and cleared by destroy, but each forwarded call passes its own activity argument rather than
 * reading that field. The static helpers doCallback and doToastAndCallback deliver results on the
 * UI thread of the activity they are given.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.util.Map;

/**
 * Base of the GHome entry point: each public call goes to the matching UI method, which the
 * subclass implements. Callbacks reach the game on the activity's UI thread.
 */
public abstract class GHomeApiBase implements IGHomeApi {

    /**
     * Held until destroy; no method here reads it, so subclasses decide how it is used.
     */
    protected Activity activity = null;

    @Override
    public void create(Activity context) {
        this.activity = context;
    }

    @Override
    public void initialize(Activity activity, String gameId, IGHomeApi.Callback callback) {
        initializeUI(activity, gameId, callback);
    }

    @Override
    public void login(Activity activity, IGHomeApi.Callback callback) {
        loginUI(activity, callback);
    }

    @Override
    public void logout(Activity activity, IGHomeApi.Callback callback) {
        logoutUI(activity, callback);
    }

    @Override
    public void pay(Activity activity, String orderId, String areaId, String productId,
            String extend, IGHomeApi.Callback callback) {
        // Only the payUI overload with orderid, areaId, itemid and extInfo is reached from here.
        // The overload with product name and price is also abstract, so every concrete subclass
        // must still implement it.
        payUI(activity, orderId, areaId, productId, extend, callback);
    }

    @Override
    public void doExtend(Activity activity, int extendRequestCode, Map<String, String> params,
            IGHomeApi.Callback callback) {
        doExtendUI(activity, extendRequestCode, params, callback);
    }

    @Override
    public void destroy(Activity context) {
        // Ignores its argument and clears the field even if a different activity is passed.
        this.activity = null;
    }

    @Override
    public abstract String getChannelCode();

    protected abstract void initializeUI(Activity activity, String gameId,
            IGHomeApi.Callback callback);

    protected abstract void loginUI(Activity activity, IGHomeApi.Callback callback);

    protected abstract void logoutUI(Activity activity, IGHomeApi.Callback callback);

    // 参数分别为：订单号、区服标识、商品标识、扩展字段、回调
    protected abstract void payUI(Activity activity, String orderid, String areaId,
            String itemid, String extInfo, IGHomeApi.Callback callback);

    // 参数分别为：订单号、区服标识、商品名称、商品金额、扩展字段、回调
    protected abstract void payUI(Activity activity, String orderid, String areaId,
            String pname, String price, String extInfo, IGHomeApi.Callback callback);

    /**
     * Handles no command of its own; the subclass answers the caller.
     */
    protected void doExtendUI(Activity activity, int extendRequestCode,
            Map<String, String> params, IGHomeApi.Callback callback) {
    }

    // 以下生命周期调用没有需要处理的内容（无悬浮窗、无区服上报服务）
    @Override
    public void resume(Activity activity) {
    }

    @Override
    public void pause(Activity activity) {
    }

    @Override
    public void stop(Activity activity) {
    }

    @Override
    public void start(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
    }

    @Override
    public void showFloatIcon(Activity activity, boolean show, int position) {
    }

    @Override
    public void loginArea(Activity activity, String areaId) {
    }

    /**
     * Runs the callback on the activity's UI thread. A null callback is skipped.
     */
    public static void doCallback(Activity activity, final IGHomeApi.Callback callback,
            final int code, final String message, final Map<String, String> data) {
        // A null callback returns before the activity is touched; in every other case activity
        // must be non-null.
        if (callback == null)
            return;
        // runOnUiThread runs the callback at once when already on the UI thread and posts it
        // otherwise, so the callback may finish before or after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.callback(code, message, data);
            }
        });
    }

    /**
     * Shows the message in a Toast, then calls back.
     */
    public static void doToastAndCallback(final Activity activity, IGHomeApi.Callback callback,
            int code, final String message, Map<String, String> data) {
        // The toast is handed to the UI thread before the callback, so it is queued first. It is
        // shown even when callback is null; in that case doCallback simply returns early.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
        doCallback(activity, callback, code, message, data);
    }
}
