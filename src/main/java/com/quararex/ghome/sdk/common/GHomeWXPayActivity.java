package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity WeChat returns pay results to. It hands itself and its intent to the listener set
 * before paying, which closes it. Setting a null listener releases it (a static destroy() is not
 * possible here: the platform's Context already has a destroy()).
 */
public class GHomeWXPayActivity extends Activity {

    private static GHomeActivityListener listener = null;

    public static void setWXPayListener(GHomeActivityListener wxPayListener) {
        listener = wxPayListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener != null) {
            listener.onCreate(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (listener != null) {
            listener.onNewIntent(intent, this);
        }
    }
}
