/* Stand-in for the QQ open SDK (the QQ app, package com.tencent.mobileqq, is another program on the phone):
 * shareToQQ / shareToQzone start that app for a result (request codes 10103 / 10104) with the share
 * bundle as extras and remember the listener; onActivityResultData reads the app's answer:
 * RESULT_CANCELED is a cancel, an int extra EXTRA_ERROR_CODE other than 0 an error
 * (EXTRA_ERROR_MSG, EXTRA_ERROR_DETAIL), anything else complete with the "result" extra. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final String EXTRA_ERROR_CODE = "key_error_code";
    public static final String EXTRA_ERROR_MSG = "key_error_msg";
    public static final String EXTRA_ERROR_DETAIL = "key_error_detail";

    private static final Map<Integer, IUiListener> sm_listeners = new HashMap<Integer, IUiListener>();

    private final String m_appId;

    private Tencent(String appId) {
        m_appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        sm_listeners.put(requestCode, listener);
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appid", m_appId);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            sm_listeners.remove(requestCode);
            listener.onError(new UiError(-1, "start qq failed", e.toString()));
        }
    }

    /** Reports the result to listener, or when it is null to the one remembered for requestCode (then forgotten). */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener target = listener != null ? listener : sm_listeners.remove(requestCode);
        if (target == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else if (data != null && data.getIntExtra(EXTRA_ERROR_CODE, 0) != 0) {
            target.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, 0),
                    data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else {
            target.onComplete(data == null ? null : data.getStringExtra("result"));
        }
        return true;
    }
}
