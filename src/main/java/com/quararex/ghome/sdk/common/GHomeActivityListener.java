package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Hears the activity that a third-party app (WeChat) returns to, with the intent it brought.
 */
public interface GHomeActivityListener {

    void onCreate(Activity context);

    void onNewIntent(Intent intent, Activity context);
}
