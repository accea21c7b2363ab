/* Stand-in for the WeChat open SDK (the WeChat app, package com.tencent.mm, is another program on the phone):
 * sendReq starts that app with the request in intent extras; handleIntent reads the reply extras
 * (BaseResp.EXTRA_*) that the app sends back. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    public static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String m_appId = appId;

            @Override
            public boolean registerApp(String id) {
                // Only stores the id and always returns true, whereas the real SDK's registerApp
                // returns false when it cannot register with WeChat, such as when WeChat is not
                // installed.
                m_appId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE)
                        .putExtra("appid", m_appId).putExtra("type", req.getType())
                        .putExtra("transaction", req.transaction)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                    intent.putExtra("scene", send.scene);
                    if (send.message != null) {
                        intent.putExtra("title", send.message.title).putExtra("description", send.message.description)
                                .putExtra("thumbData", send.message.thumbData);
                        WXMediaMessage.IMediaObject media = send.message.mediaObject;
                        if (media instanceof WXWebpageObject) {
                            intent.putExtra("webpageUrl", ((WXWebpageObject) media).webpageUrl);
                        } else if (media instanceof WXImageObject) {
                            intent.putExtra("imageData", ((WXImageObject) media).imageData);
                        } else if (media instanceof WXTextObject) {
                            intent.putExtra("text", ((WXTextObject) media).text);
                        } else if (media instanceof WXMusicObject) {
                            intent.putExtra("musicUrl", ((WXMusicObject) media).musicUrl);
                        } else if (media instanceof WXVideoObject) {
                            intent.putExtra("videoUrl", ((WXVideoObject) media).videoUrl);
                        }
                    }
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only replies are read here and onReq is never called, unlike the real SDK, which
                // also hands requests from WeChat to handler.onReq.
                if (intent == null || !intent.hasExtra(BaseResp.EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(BaseResp.EXTRA_TYPE, 0);
                // Only type 2 gets a concrete SendMessageToWX.Resp and every other type gets a
                // bare BaseResp, whereas the real SDK builds the matching response class for each
                // known type.
                BaseResp resp = type == 2 ? new SendMessageToWX.Resp() : new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(BaseResp.EXTRA_ERR_STR);
                resp.transaction = intent.getStringExtra(BaseResp.EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
