/*
 * Wraps the Xiaomi MiPushClient for registration, pausing and resuming, alias and topic
 * subscription, clearing notifications and setting a daily accepted time window.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Set;

/**小米推送SDK的封装*/
public class GPushMiPushClientWrap
{
	/**
	 * The stopped state lives only in this process-wide static, which stopPush and resumePush set.
	 * It is false again in each new process and is never read back from the SDK.
	 */
	private static boolean m_bIsPushStopped = false;
	
	public static void init(Context context, String strAppID, String strAppKey)
	{
		MiPushClient.registerPush(context, strAppID, strAppKey);
	}
	
	public static void stopPush(Context context)
	{
		MiPushClient.pausePush(context, null);
		m_bIsPushStopped = true;
	}
	
	public static void resumePush(Context context)
	{
		MiPushClient.resumePush(context, null);
		m_bIsPushStopped = false;
	}
	
	public static boolean isPushStopped(Context context)
	{
		return m_bIsPushStopped;
	}
	
	public static void setAliasAndTags(Context context, String strAlias, Set<String> setTags)
	{
		if (null != strAlias && !strAlias.isEmpty())
		{
			MiPushClient.setAlias(context, strAlias, null);
		}
		
		if (null != setTags)
		{
			for (String strTag : GPushInterface.filterValidTags(setTags))
			{
				// Each valid tag becomes a separate topic subscription.
				MiPushClient.subscribe(context, strTag, null);
			}
		}
	}
	
	public static void clearAllNotifications(Context context)
	{
		MiPushClient.clearNotification(context);
	}
	
	public static void clearNotificationById(Context context, int nNotificationId)
	{
		MiPushClient.clearNotification(context, nNotificationId);
	}
	
	//小米推送只支持每天的接收时段，结束时刻包含整个小时
	public static void setPushTime(Context context, Set<Integer> setWeekDays, int nStartHour, int nEndHour)
	{
		// setWeekDays is not used; setPushTime(ctx, days, 8, 22) accepts messages from 08:00
		// through 22:59.
		MiPushClient.setAcceptTime(context, nStartHour, 0, nEndHour, 59, null);
	}
}
