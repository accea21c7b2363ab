/* Stand-in for the Sina Weibo SDK (the Weibo app, package com.sina.weibo, is another program on the phone):
 * sendRequest starts that app with the request in intent extras; handleWeiboResponse reads the
 * reply extras (BaseResponse.EXTRA_*) that the app sends back. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                // Always true and sends nothing here, where the Sina SDK's registerApp registers
                // the app key with the Weibo app.
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
                        .putExtra("appKey", appKey).putExtra("transaction", request.transaction);
                WeiboMultiMessage message = request.multiMessage;
                if (message != null && message.textObject != null) {
                    intent.putExtra("text", message.textObject.text);
                }
                if (message != null && message.imageObject != null) {
                    intent.putExtra("image", message.imageObject.image);
                }
                // Only title, description and actionUrl of the media object are passed. Its
                // identify, thumbnail and subclass fields such as dataUrl are dropped, while the
                // Sina SDK sends the whole message to Weibo.
                if (message != null && message.mediaObject != null) {
                    intent.putExtra("title", message.mediaObject.title)
                            .putExtra("description", message.mediaObject.description)
                            .putExtra("actionUrl", message.mediaObject.actionUrl);
                }
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra(BaseResponse.EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(BaseResponse.EXTRA_ERR_CODE, 0);
                resp.errMsg = intent.getStringExtra(BaseResponse.EXTRA_ERR_MSG);
                response.onResponse(resp);
                return true;
            }
        };
    }
}
