/*
 * Wraps the Huawei push agent: init requests a token, and setAliasAndTags folds the alias and the
 * tags into one key-value map that goes out in a single setTags call.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**华为推送SDK的封装*/
public class GPushHuaweiPushManagerWrap
{
	//申请token，结果由GPushHuaweiPushEventReceiver.onToken返回
	public static void init(Context context)
	{
		PushManager.requestToken(context);
	}
	
	//华为推送没有别名，别名以"alias"标签设置
	public static void setAliasAndTags(Context context, String strAlias, Set<String> setTags)
	{
		Map<String, String> mapTags = new HashMap<String, String>();
		
		if (null != strAlias && !strAlias.isEmpty())
		{
			mapTags.put("alias", strAlias);
		}
		
		if (null != setTags)
		{
			for (String strTag : GPushInterface.filterValidTags(setTags))
			{
				// Each valid tag is stored with itself as its value, e.g. "vip" maps to "vip"; an
				// empty map sends nothing.
				mapTags.put(strTag, strTag);
			}
		}
		
		if (!mapTags.isEmpty())
		{
			PushManager.setTags(context, mapTags);
		}
	}
}
