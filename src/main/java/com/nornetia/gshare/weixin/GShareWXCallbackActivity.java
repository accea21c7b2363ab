/*
 * Receives the WeChat SDK callbacks sent to the app and passes them to the share engines. On every
 * create or new intent it fetches both engines from GShareInterface and re-runs their onCreate. It
 * then hands the current intent to the friend engine's IWXAPI, which calls back onResp or onReq on
 * this activity. A response goes to both engines' handlers, and each handler acts only when the
 * transaction matches its own last request. The activity finishes after one callback.
 */
package com.nornetia.gshare.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nornetia.gshare.GShareInterface;
import com.nornetia.gshare.GSharePlatformConfig;
import com.nornetia.gshare.GSharePlatformType;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调Activity，外部需要在AndroidManifest.xml中声明。
 */
public class GShareWXCallbackActivity extends Activity implements IWXAPIEventHandler {
    // 此实例用于处理微信发来的各种消息以及分享消息
    protected GShareWXEngine m_wxEngine = null;
    /**
     * 分享到微信朋友圈的引擎实例
     */
    protected GShareWXEngine m_wxCircleEngine = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化成员实例值
        initWXEngine();
    }
    
    @Override
    protected final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent() inside initWXEngine return this new
        // callback intent instead of the one that first launched the activity.
        setIntent(intent);
        // 初始化成员实例值
        initWXEngine();
    }
    
    /**
     * 初始化成员实例值
     */
    private void initWXEngine() {
        GShareInterface infa = GShareInterface.getInstance(getApplicationContext());
        if (infa != null) {
            m_wxCircleEngine = (GShareWXEngine) infa.getShareEngine(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM);
            if (m_wxCircleEngine != null) {
                // The moments engine is initialized but never handles the intent itself; it only
                // sees responses through the fan-out in onResp.
                m_wxCircleEngine.onCreate(getApplicationContext(), GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM));
            }
            m_wxEngine = (GShareWXEngine) infa.getShareEngine(GSharePlatformType.WEIXIN_PLATFORM);
            if (m_wxEngine != null) {
                m_wxEngine.onCreate(getApplicationContext(), GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_PLATFORM));
                IWXAPI wxApi = m_wxEngine.getWXApi();
                if (wxApi != null) {
                    wxApi.handleIntent(getIntent(), this);
                }
            }            
        }
    }
    
    /**
     * 分享发送请求的响应将回调到onResp方法
     */
    @Override
    public void onResp(BaseResp resp) {
        if (m_wxEngine != null) {
            if (resp != null) {
                try {
                    // Exceptions are swallowed so a failure in one engine's handler still lets the
                    // other engine see the response and lets finish() run.
                    m_wxEngine.getWXEventHandler().onResp(resp);
                }
                catch (final Exception excp) {}
            }            
        }
        if (m_wxCircleEngine != null) {
            if (resp != null) {
                try {
                    m_wxCircleEngine.getWXEventHandler().onResp(resp);
                }
                catch (final Exception excp) {}
            }            
        }
        // Finishes even when neither engine exists or resp is null, so the activity never stays on
        // screen.
        finish();
    }

    /**
     * 微信发送的请求将回调到onReq方法
     */
    @Override
    public void onReq(BaseReq req) {
        if (m_wxEngine != null) {
            // Incoming requests are forwarded only to the friend engine, not the moments engine.
            m_wxEngine.getWXEventHandler().onReq(req);
        }
        finish();
    }
}
