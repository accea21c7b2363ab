/* Stand-in for the Xiaomi push SDK (the vendor's on-device push service): the client API. registerPush makes a
 * registration id and delivers it to the app's PushMessageReceiver by a broadcast; the other calls keep state
 * or act on NotificationManager. */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
	private static String s_strRegId;
	static boolean s_bPaused;
	static String s_strAlias;
	static final Set<String> s_setTopics = new HashSet<String>();
	static int[] s_acceptTime;

	public static void registerPush(Context context, String strAppId, String strAppKey) {
		s_strRegId = "mi-" + UUID.randomUUID();
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_REGISTER));
	}

	public static String getRegId(Context context) {
		return s_strRegId;
	}

	public static void pausePush(Context context, String strCategory) {
		s_bPaused = true;
	}

	public static void resumePush(Context context, String strCategory) {
		s_bPaused = false;
	}

	public static void setAlias(Context context, String strAlias, String strCategory) {
		s_strAlias = strAlias;
	}

	public static void subscribe(Context context, String strTopic, String strCategory) {
		s_setTopics.add(strTopic);
	}

	public static void setAcceptTime(Context context, int nStartHour, int nStartMin, int nEndHour, int nEndMin, String strCategory) {
		s_acceptTime = new int[] {nStartHour, nStartMin, nEndHour, nEndMin};
	}

	public static void clearNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void clearNotification(Context context, int nNotifyId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nNotifyId);
	}
}
