/* Stand-in for the Meizu (Flyme) push SDK (the vendor's on-device push service): the base receiver. onReceive
 * turns the service's broadcast (ACTION, with EXTRA_METHOD and title / content / user data extras) into the
 * callbacks. */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.meizu.flyme.push.intent.MESSAGE";
	public static final String EXTRA_METHOD = "mzpush_method";

	@Override
	public void onReceive(Context context, Intent intent) {
		String strMethod = String.valueOf(intent.getStringExtra(EXTRA_METHOD));
		String strTitle = intent.getStringExtra("title");
		String strContent = intent.getStringExtra("content");
		String strUserData = intent.getStringExtra("user_data");
		// Only five methods are ever dispatched here; the Meizu SDK also reports push switch,
		// unregister, tag and alias results through onPushStatus and the other status callbacks,
		// which this stub never calls.
		switch (strMethod) {
			case "register_status":
				// The status here carries only a code, where the Meizu SDK's register status also
				// gives the push id.
				RegisterStatus status = new RegisterStatus();
				status.code = intent.getStringExtra("code");
				onRegisterStatus(context, status);
				break;
			case "message": onMessage(context, strContent); break;
			case "notification_arrived": onNotificationArrived(context, strTitle, strContent, strUserData); break;
			case "notification_clicked": onNotificationClicked(context, strTitle, strContent, strUserData); break;
			case "notification_deleted": onNotificationDeleted(context, strTitle, strContent, strUserData); break;
			default: break;
		}
	}

	@Deprecated
	public void onRegister(Context context, String strPushId) {}

	@Deprecated
	public void onUnRegister(Context context, boolean bIsSucceed) {}

	public void onMessage(Context context, String strMessage) {}

	public void onMessage(Context context, Intent intent) {}

	public void onPushStatus(Context context, PushSwitchStatus status) {}

	public void onRegisterStatus(Context context, RegisterStatus status) {}

	public void onUnRegisterStatus(Context context, UnRegisterStatus status) {}

	public void onSubTagsStatus(Context context, SubTagsStatus status) {}

	public void onSubAliasStatus(Context context, SubAliasStatus status) {}

	public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {}

	public void onNotificationArrived(Context context, String strTitle, String strContent, String strUserData) {}

	public void onNotificationClicked(Context context, String strTitle, String strContent, String strUserData) {}

	public void onNotificationDeleted(Context context, String strTitle, String strContent, String strUserData) {}
}
