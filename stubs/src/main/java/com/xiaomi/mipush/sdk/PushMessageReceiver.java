/* Stand-in for the Xiaomi push SDK (the vendor's on-device push service): the base receiver. onReceive turns
 * the service's broadcast (ACTION, with EXTRA_TYPE and the message extras) into the callbacks. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String EXTRA_TYPE = "mipush_type";
	public static final String TYPE_REGISTER = "register";
	public static final String TYPE_COMMAND = "command";
	public static final String TYPE_PASS_THROUGH = "pass_through";
	public static final String TYPE_ARRIVED = "notification_arrived";
	public static final String TYPE_CLICKED = "notification_clicked";

	@Override
	public void onReceive(Context context, Intent intent) {
		String strType = String.valueOf(intent.getStringExtra(EXTRA_TYPE));
		MiPushMessage message = new MiPushMessage(intent);
		switch (strType) {
			// The command message is empty here, unlike the real SDK's, which carries the command,
			// its result code and the registration id; the id is read through getRegId instead.
			case TYPE_REGISTER: onReceiveRegisterResult(context, new MiPushCommandMessage()); break;
			case TYPE_COMMAND: onCommandResult(context, new MiPushCommandMessage()); break;
			case TYPE_PASS_THROUGH: onReceivePassThroughMessage(context, message); break;
			case TYPE_ARRIVED: onNotificationMessageArrived(context, message); break;
			case TYPE_CLICKED: onNotificationMessageClicked(context, message); break;
			default: break;
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {}

	public void onCommandResult(Context context, MiPushCommandMessage message) {}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {}
}
