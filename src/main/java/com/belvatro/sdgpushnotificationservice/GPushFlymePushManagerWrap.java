/*
 * Forwards registration, switching push on, and alias and tag subscription to the Meizu
 * PushManager, with one static SDK call for each.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;

import java.util.Set;

/**魅族推送SDK的封装*/
public class GPushFlymePushManagerWrap
{
	//注册结果由GPushFlymePushMsgReceiver.onRegisterStatus返回
	public static void init(Context context, String strAppID, String strAppKey)
	{
		PushManager.register(context, strAppID, strAppKey);
	}
	
	public static void startPush(Context context)
	{
		PushManager.switchPush(context, true);
	}
	
	public static void setAliasAndTags(Context context, String strAlias, Set<String> setTags)
	{
		// A null or empty alias is skipped without calling the SDK.
		if (null != strAlias && !strAlias.isEmpty())
		{
			PushManager.subScribeAlias(context, strAlias);
		}
		
		if (null != setTags)
		{
			StringBuilder tagsBuilder = new StringBuilder();
			// Only tags returned by GPushInterface.filterValidTags are joined into one
			// comma-separated string, so {"vip","gold"} becomes "vip,gold" in the iteration order;
			// nothing is sent if no tag remains.
			for (String strTag : GPushInterface.filterValidTags(setTags))
			{
				if (tagsBuilder.length() > 0)
				{
					tagsBuilder.append(',');
				}
				tagsBuilder.append(strTag);
			}
			
			if (tagsBuilder.length() > 0)
			{
				PushManager.subScribeTags(context, tagsBuilder.toString());
			}
		}
	}
}
