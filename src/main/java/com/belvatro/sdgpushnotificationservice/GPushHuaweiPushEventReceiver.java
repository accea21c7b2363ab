/*
 * Receives Huawei push callbacks. The device token is handed to GPushInterface. Pass-through bytes
 * are decoded as UTF-8, split by the shared vendor parser, packed into a Bundle and forwarded. On
 * a notification opened or button click event, the shown notification is cancelled and a clicked
 * event is forwarded with the event extras. notifyMessage builds the same push-service intent as
 * the other vendor receivers, tagged as Huawei.
 */
package com.belvatro.sdgpushnotificationservice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPushHuaweiPushEventReceiver extends PushEventReceiver
{
	@Override
	public void onToken(Context context, String strToken, Bundle bundle)
	{
		GPushInterface.receivedHuaweiPushDeviceToken(strToken);
	    
		GPushBaseUtility.doPushServiceLogger("huawei push device token is: " + strToken);
	}
	
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) 
	{
		try 
		{
			// Any exception here, from decoding or parsing, is caught below, and then nothing is
			// forwarded.
			String strMsgContents = new String(msg, "UTF-8");
			GPushVendorPushCommonLogicalHandler.GPushPassThroughMsg msgInfo = GPushVendorPushCommonLogicalHandler.parsePassThroughMsg(strMsgContents);

			GPushBaseUtility.doPushServiceLogger("received huawei push transparent transmission msg: " + strMsgContents);
			
			if (context != null)
			{
				// Packs the id and contents under the GPushInterface keys, which the pass-through
				// branch of notifyMessage reads back.
				Bundle bundleMsgParams = new Bundle();
				bundleMsgParams.putInt(GPushInterface.GPUSH_MSG_ID_PARAM, msgInfo.m_nMsgID);
				bundleMsgParams.putString(GPushInterface.GPUSH_USER_DATA_PARAM, msgInfo.m_strMsgContents);
				
				notifyMessage(
					context, 
					GPushMessageParamDef.MSG_TYPE_TRANSPARENT_TRANSMISSION, 
					GPushMessageParamDef.MSG_STATE_RECEIVED, 
					bundleMsgParams);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// Returns false on every path, including after a successful forward.
		return false;           
	}
	
	private void notifyMessage(Context context, String strMsgType, String strMsgState, Bundle bundle)
    {
    	if (context == null || bundle == null)
        	return;
		
    	Intent intent = new Intent("com.belvatro.sdgpushnotificationservice.ISDGPushService");
    	intent.setPackage(GPushInterface.getPushServicePackageName(context));
        intent.putExtra(GPushMessageParamDef.MSG_PACKAGE_NAME_PARAM_NAME, context.getPackageName());
        intent.putExtra(GPushMessageParamDef.MSG_STATE_PARAM_NAME, strMsgState);
        intent.putExtra(GPushMessageParamDef.MSG_TYPE_PARAM_NAME, strMsgType);
        
        int nMsgID = -1;
        // For notifications the extras come from the "pushMsg" JSON in the bundle. Any other type
        // reads the id and user data put there by onPushMsg.
        if (strMsgType.equalsIgnoreCase(GPushMessageParamDef.MSG_TYPE_NOTIFICATION))
    	{
    		Map<String, String> mapExtra = parseNotificationMsgExtras(bundle);
    		if (mapExtra != null && !mapExtra.isEmpty())
    		{
    			String strMsgID = mapExtra.get(GPushInterface.GPUSH_MSG_ID_PARAM);
    			if (strMsgID != null && !TextUtils.isEmpty(strMsgID))
    				nMsgID = Integer.parseInt(strMsgID);

    			// Unlike the Meizu receiver, msg_extra is put only when the parsed map is
    			// non-empty.
    			intent.putExtra(GPushMessageParamDef.MSG_EXTRA_PARAM_NAME, (Serializable)mapExtra);
    		}
    		
    		// Passes on the vendor's notification id, or 0 when the bundle has none.
    		intent.putExtra("notification_id", bundle.getInt("pushNotifyId", 0));
    	}
    	else
    	{
    		// Bundle.getInt yields 0 if the key is missing.
    		nMsgID = bundle.getInt(GPushInterface.GPUSH_MSG_ID_PARAM);
    		
    		String strUserData = bundle.getString(GPushInterface.GPUSH_USER_DATA_PARAM);
    		intent.putExtra(GPushMessageParamDef.MSG_EXTRA_PARAM_NAME, strUserData);
    	}
    	
    	intent.putExtra(GPushMessageParamDef.MSG_ID_PARAM_NAME, nMsgID);
    	intent.putExtra(GPushMessageParamDef.MSG_SOURCE_PARAM_NAME, GPushMessageParamDef.MSG_SOURCE_FROM_HUAWEI_PUSH);

        context.startService(intent);
    }
	
	// 解析通知消息的自定义数据
	private Map<String, String> parseNotificationMsgExtras(Bundle bundle)
	{
		// Expects a JSON array of objects and merges all their keys into one map, so a later
		// duplicate key overwrites an earlier one. For example, [{"a":"1"},{"b":"2"}] gives a→"1",
		// b→"2". If an error stops the parse midway, the entries added so far are kept.
		String strExtras = bundle.getString("pushMsg");
		Map<String, String> mapExtra = new HashMap<String, String>();
		if (strExtras != null && !TextUtils.isEmpty(strExtras))
    	{
	   		try 
			{
    			JSONArray jsonArray = new JSONArray(strExtras);
    			for (int i = 0; i < jsonArray.length(); i++)
    			{
    				JSONObject jsonObj = jsonArray.getJSONObject(i);
    				if (jsonObj != null)
    				{
    	    			Iterator<String> iterator = jsonObj.keys();
    	    			while(iterator.hasNext())
    	    			{
    	    				String strKey = iterator.next();
    	    				String strValue = jsonObj.getString(strKey);
    	    				mapExtra.put(strKey, strValue);
    	    			}
    				}
    			}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
    	}
		
		return mapExtra;
	}
	
	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras)
	{
	    // Only opened and button-click events are handled; every other event is ignored.
	    if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) 
	    {
	        int nNotifyId = extras.getInt("pushNotifyId", 0);
	        // An id of 0 means the extras carried none, so no cancel is attempted.
	        if (nNotifyId != 0) 
	        {
	        	NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        	notificationMgr.cancel(nNotifyId);
	        }
	        
	        String strExtras = extras.getString("pushMsg");
	    	GPushBaseUtility.doPushServiceLogger("huawei push msg clicked, the msg extras is:" + strExtras);
	    	
	        // The raw extras go through, and notifyMessage parses "pushMsg" again for the id and
	        // extra fields.
	        notifyMessage(
				context, 
				GPushMessageParamDef.MSG_TYPE_NOTIFICATION,
				GPushMessageParamDef.MSG_STATE_CLICKED,
				extras);
	    }
	}
}
