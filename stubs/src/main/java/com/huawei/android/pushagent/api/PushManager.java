/* Stand-in for the Huawei push SDK (the vendor's on-device push service): requestToken makes a device token and
 * delivers it to the app's receiver by a broadcast; setTags keeps the tags. */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.PushReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {
	static final Map<String, String> s_mapTags = new HashMap<String, String>();

	public static void requestToken(Context context) {
		context.sendBroadcast(new Intent(PushReceiver.ACTION).setPackage(context.getPackageName())
				.putExtra(PushReceiver.EXTRA_TYPE, "token").putExtra("device_token", "hw-" + UUID.randomUUID()));
	}

	public static void setTags(Context context, Map<String, String> mapTags) {
		s_mapTags.putAll(mapTags);
	}
}
