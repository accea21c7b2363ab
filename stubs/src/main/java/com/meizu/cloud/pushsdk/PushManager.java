/* Stand-in for the Meizu (Flyme) push SDK (the vendor's on-device push service): register makes a push id and
 * delivers the register status (code 200) to the app's receiver by a broadcast; the other calls keep state. */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	private static String s_strPushId;
	static boolean s_bPushOn;
	static String s_strAlias;
	static String s_strTags;

	public static void register(Context context, String strAppId, String strAppKey) {
		s_strPushId = "mz-" + UUID.randomUUID();
		context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION).setPackage(context.getPackageName())
				.putExtra(MzPushMessageReceiver.EXTRA_METHOD, "register_status").putExtra("code", "200"));
	}

	public static String getPushId(Context context) {
		return s_strPushId;
	}

	public static void switchPush(Context context, boolean bIsOn) {
		s_bPushOn = bIsOn;
	}

	public static void subScribeAlias(Context context, String strAlias) {
		s_strAlias = strAlias;
	}

	public static void subScribeTags(Context context, String strTags) {
		s_strTags = strTags;
	}
}
