/* Stand-in for the Huawei push SDK (the vendor's on-device push service): the base receiver. onReceive turns
 * the service's broadcast (ACTION, with EXTRA_TYPE: token / msg / event) into onToken, onPushMsg or onEvent. */
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.huawei.android.push.intent.RECEIVE";
	public static final String EXTRA_TYPE = "hwpush_type";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String strType = String.valueOf(intent.getStringExtra(EXTRA_TYPE));
		Bundle extras = intent.getExtras();
		if ("token".equals(strType)) {
			onToken(context, intent.getStringExtra("device_token"), extras);
		} else if ("msg".equals(strType)) {
			onPushMsg(context, intent.getByteArrayExtra("msg_data"), extras);
		} else if ("event".equals(strType)) {
			onEvent(context, Event.valueOf(intent.getStringExtra("event_type")), extras);
		}
	}

	public void onToken(Context context, String strToken, Bundle extras) {}

	public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
		return false;
	}

	public void onEvent(Context context, Event event, Bundle extras) {}
}
