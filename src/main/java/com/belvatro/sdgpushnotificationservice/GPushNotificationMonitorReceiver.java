/*
 * Base broadcast receiver for an app's notification events. onReceive ignores broadcasts whose
 * package_name differs from the app's own package or that carry no type. It then dispatches
 * notification_received, click and cancel to overridable hooks and drops any other type.
 * Subclasses read the event's data through the final getters, which return -1 for a missing id.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPushNotificationMonitorReceiver extends BroadcastReceiver
{
	/**
	 * onReceive is final, so subclasses customise only the three hooks; type and package are
	 * compared case-insensitively.
	 */
	@Override  
    public final void onReceive(Context context, Intent intent) 
	{
		if((null == context) || (null == intent))
		{
			return;
		}
		
		String strNotificationPackageName = intent.getStringExtra("package_name");
		String strCurPackageName = context.getPackageName();
		if(!strNotificationPackageName.equalsIgnoreCase(strCurPackageName))
		{
			return;
		}
		
		String strNotificationMonitorType = intent.getStringExtra("type");
		if(null == strNotificationMonitorType)
		{
			return;
		}
		
		if(strNotificationMonitorType.equalsIgnoreCase("notification_received"))
		{
			//收到通知
			GPushBaseUtility.doPushServiceLogger("the notification received, the package name is:" + strNotificationPackageName);
			this.onNotificationMsgReceived(context, intent);
		}
		else if(strNotificationMonitorType.equalsIgnoreCase("click"))
		{
			//通知被点击
			GPushBaseUtility.doPushServiceLogger("the notification is clicked, the package name is:" + strNotificationPackageName);
			this.onNotificationMsgClicked(context, intent);
		}
		else if(strNotificationMonitorType.equalsIgnoreCase("cancel"))
		{
			//通知被移除
			GPushBaseUtility.doPushServiceLogger("the notification is removed, the package name is:" + strNotificationPackageName);
			this.onNotificationMsgRemoved(context, intent);
		}
	}
	
	/**收到通知时，如果您需要做某些处理，请override此函数，注意：此函数运行在接受广播的线程内，请不要有任何耗时操作*/
	public void onNotificationMsgReceived(Context context, Intent intent)
	{
		
	}
	
	/**通知被点击时，如果您需要做某些处理，请override此函数，注意：此函数运行在接受广播的线程内，请不要有任何耗时操作*/
	public void onNotificationMsgClicked(Context context, Intent intent)
	{
		Map<String, String> extra = this.getNotificationExtra(intent);
		String strPackageName = this.getNotificationPackageName(intent);
		// The default click hook only reads the event data and logs the package and message id;
		// the extras map and notification id go unused.
		int nMsgID = this.getMsgID(intent);
		int nNotificationID = this.getNotificationID(intent);
		GPushBaseUtility.doPushServiceLogger("in onNotificationMsgClicked:package  name is" + strPackageName + " msg id is: " + String.valueOf(nMsgID));
	}
	
	/**通知被移除时，如果您需要做某些处理，请override此函数，注意：此函数运行在接受广播的线程内，请不要有任何耗时操作*/
	public void onNotificationMsgRemoved(Context context, Intent intent)
	{
		
	}
		
	/**获得通知id*/
	protected final int getNotificationID(Intent intent)
	{
		int nNotificationID = intent.getIntExtra("notification_id", -1);
		return nNotificationID;
	}
	
	/**获得通知服务包名*/
	protected final String getNotificationPackageName(Intent intent)
	{
		String strPackageName = intent.getStringExtra("package_name");
		return strPackageName;
	}
	
	/**获得消息id*/
	protected final int getMsgID(Intent intent)
	{
		int nMsgID = intent.getIntExtra("msg_id", -1);
		return nMsgID;
	}
	
	/**获得通知扩展数据*/
	@SuppressWarnings("unchecked")
	protected final Map<String, String> getNotificationExtra(Intent intent)
	{
		// A non-empty msg_source, such as the from_mi_push tag the MiPush receiver adds, selects a
		// serialized map stored under notification_extra, which is null when that extra is absent.
		// Without it, the map is parsed from the JSON string inside the wrapped launch intent.
		Map<String, String> map = null;
		String strMsgSource = intent.getStringExtra("msg_source");
		if((null == strMsgSource) || TextUtils.isEmpty(strMsgSource))
		{
			map =this.getPrimalNotificationExtra(intent);
		}
		else
		{
			map = (HashMap<String, String>)intent.getSerializableExtra("notification_extra");
		}
		return map;
	}
	
	/**获得原始的扩展数据*/
	private Map<String, String> getPrimalNotificationExtra(Intent intent)
	{		
		// Never returns null: each missing piece, from real_intent down to its notification_extra
		// string, yields an empty map.
		Map<String, String> map = new HashMap<String, String>();
		Intent realIntent = intent.getParcelableExtra("real_intent");
		if(null == realIntent)
		{
			return map;
		}
		
		Bundle extraBundle = realIntent.getExtras();
		if(null == extraBundle)
		{
			return map;
		}
		
		String strCustomContents = extraBundle.getString("notification_extra");
		if((null == strCustomContents) || TextUtils.isEmpty(strCustomContents))
		{
			return map;
		}
		
		try 
		{
			// Each top-level JSON value is stored through getString, which turns numbers and
			// booleans into text. A JSONException leaves whatever keys were copied before it, and
			// invalid JSON gives an empty map.
			JSONObject jsonObj = new JSONObject(strCustomContents);
			Iterator<String> keys = jsonObj.keys();
			while(keys.hasNext())
			{
				String strKey = keys.next();
				String strValue = jsonObj.getString(strKey);
				map.put(strKey, strValue);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
				
		return map;
	}
}
