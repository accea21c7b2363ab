/*
 * Receives WeChat payment results and passes them to GskWebApi. handle and destroy register and
 * unregister the shared instance as GHomeWXPayActivity's listener. onCreate and onNewIntent store
 * the activity and hand its intent to GskWebApi.api, which reports back through onResp. onResp
 * shows a toast on failure, posts the error code to a new GskWebApi.wxHandler and finishes the
 * stored activity.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.nornetia.gameplus.utils.ToastUtil;
import com.quararex.ghome.sdk.common.GHomeActivityListener;
import com.quararex.ghome.sdk.common.GHomeWXPayActivity;
import com.quararex.gsk.api.GskWebApi;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class GHomeWXPayHandler implements GHomeActivityListener,
        IWXAPIEventHandler {

    public static GHomeWXPayHandler getInstance() {
        return GHomeWXPayHandlerHolder.INSTANCE;
    }

    private GHomeWXPayHandler() {
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance.
     */
    private static class GHomeWXPayHandlerHolder {
        static final GHomeWXPayHandler INSTANCE = new GHomeWXPayHandler();
    }

    /**
     * Set from the latest onCreate or onNewIntent; onResp uses it for toasts and finish.
     */
    private Activity activity;
    private IWXAPI api;

    public void handle() {
        GHomeWXPayActivity.setWXPayListener(this);
    }

    public void destroy() {
        GHomeWXPayActivity.setWXPayListener(null);
    }

    @Override
    public void onCreate(Activity context) {
        this.activity = context;
        // The api is read from GskWebApi on each onCreate; when it is null, the intent is not
        // handled and no onResp follows from here.
        api = GskWebApi.api;
        if (api != null) {
            api.handleIntent(context.getIntent(), this);
        }
    }

    @Override
    public void onNewIntent(Intent intent, Activity context) {
        this.activity = context;
        // Replacing the intent makes later getIntent calls on the activity return the new one.
        context.setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付结果
        if (resp.getType() == 5) {
            switch (resp.errCode) {
                // Only errCode -1 shows a toast, using errStr when it is non-empty and a fixed
                // text otherwise; other codes go straight to the handler.
                case -1:
                    if (resp.errStr != null && !"".equals(resp.errStr)) {
                        ToastUtil.showMessage(activity, resp.errStr);
                    } else {
                        ToastUtil.showMessage(activity, "支付失败");
                    }
                    break;
            }

            GskWebApi.wxHandler handler = new GskWebApi.wxHandler();
            Message m = new Message();
            // The handler receives the raw WeChat error code as what, for example -1 for a failed
            // payment.
            m.what = resp.errCode;

            handler.sendMessage(m);
        }
        // Runs for every response type, not only payment results.
        activity.finish();
    }
}
