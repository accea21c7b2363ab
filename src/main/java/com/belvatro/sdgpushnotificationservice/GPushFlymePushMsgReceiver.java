/*
 * Receives Meizu push callbacks and forwards message events to the push service by starting it
 * with an intent. Both onMessage overloads, and the notification arrived, clicked and deleted
 * callbacks, each call notifyMessage with a message type and state. A register status with code
 * "200" reports the push id to GPushInterface. notifyMessage addresses the intent by action and
 * service package and adds the package, state, type and source. For non-empty user data it also
 * adds an id and extras. Notification user data is read as a flat JSON object into a string map,
 * and pass-through data goes through the shared vendor parser.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPushFlymePushMsgReceiver extends MzPushMessageReceiver 
{
	/**
	 * Does nothing; the push id is taken in onRegisterStatus below.
	 */
	@Deprecated
    @Override
    public void onRegister(Context context, String pushID) 
	{
    }
	
	@Deprecated
    @Override
    public void onUnRegister(Context context, boolean isSucceed) 
    {
	}
	
	/**
	 * Forwards the raw string as a received pass-through message.
	 */
	@Override
    public void onMessage(Context context, String strUserData) 
    {
		GPushBaseUtility.doPushServiceLogger("flyme push transparent transmission msg is received, the msg contents is: " +
				strUserData);
		
		notifyMessage(
			context, 
			GPushMessageParamDef.MSG_TYPE_TRANSPARENT_TRANSMISSION, 
			GPushMessageParamDef.MSG_STATE_RECEIVED, 
			strUserData);
	}
	
	@Override
    public void onMessage(Context context, Intent intent)
    {
        // The pass-through payload is the "message" extra.
        String strContents = intent.getStringExtra("message");
        
        // If the intent has no "message" extra, strContents is null, and notifyMessage then sends
        // the intent without an id or extras.
        GPushBaseUtility.doPushServiceLogger("flyme os 3 push transparent transmission msg is received, the msg contents is: " +
        		strContents);
        
		notifyMessage(
			context, 
			GPushMessageParamDef.MSG_TYPE_TRANSPARENT_TRANSMISSION, 
			GPushMessageParamDef.MSG_STATE_RECEIVED, 
			strContents);
    }

	@Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) 
	{
    }
    
	@Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) 
	{
		// Only code "200" counts as success; any other code is dropped without a report.
		if (registerStatus.code.equalsIgnoreCase("200"))
		{
			// The id is read back from PushManager rather than from the status object.
			String strPushID = PushManager.getPushId(context);
			GPushInterface.recievedFlymePushRegisterResult(strPushID);
			
			GPushBaseUtility.doPushServiceLogger("reveived flyme push register result, the push id is: " + strPushID);
		}
    }
    
	@Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus)
	{
    }
    
	@Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) 
	{
    }
    
	@Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) 
	{
    }
	
	@Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) 
	{
    }
	
	@Override
    public void onNotificationArrived(Context context, String strTitle, String strContents, String strUserData) 
    {
		// Title and contents are only logged; only the user data is forwarded.
		GPushBaseUtility.doPushServiceLogger("flyme push notification msg is received, the msg title is: " +
			strTitle +
			", the msg contents is: " +
			strContents +
			", the msg user data is: " +
			strUserData);
		
		notifyMessage(
				context, 
				GPushMessageParamDef.MSG_TYPE_NOTIFICATION, 
				GPushMessageParamDef.MSG_STATE_RECEIVED, 
				strUserData);
    }
    
	@Override
    public void onNotificationClicked(Context context, String strTitle, String strContents, String strUserData) 
    {
		GPushBaseUtility.doPushServiceLogger("flyme push notification msg is clicked, the msg title is: " +
			strTitle +
			", the msg contents is: " +
			strContents +
			", the msg user data is: " +
			strUserData);
		
		notifyMessage(
			context, 
			GPushMessageParamDef.MSG_TYPE_NOTIFICATION, 
			GPushMessageParamDef.MSG_STATE_CLICKED, 
			strUserData);
    }
    
	@Override
    public void onNotificationDeleted(Context context, String strTitle, String strContents, String strUserData) 
    {
		GPushBaseUtility.doPushServiceLogger("flyme push notification msg is deleted, the msg title is: " +
			strTitle +
			", the msg contents is: " +
			strContents +
			", the msg user data is: " +
			strUserData);
		
		notifyMessage(
			context, 
			GPushMessageParamDef.MSG_TYPE_NOTIFICATION, 
			GPushMessageParamDef.MSG_STATE_REMOVED, 
			strUserData);
    }
    
	/**
	 * Builds the service intent shared by all message callbacks here and starts the service in the
	 * current process's context.
	 */
	private void notifyMessage(Context context, String strMsgType, String strMsgState, String strUserData)
    {
    	// With no context there is nothing to start the service from, so the event is dropped.
    	if (context == null)
        	return;
		
    	Intent intent = new Intent("com.belvatro.sdgpushnotificationservice.ISDGPushService");
    	// Restricts the intent to the package chosen by GPushInterface, so only that service
    	// receives it.
    	intent.setPackage(GPushInterface.getPushServicePackageName(context));
        intent.putExtra(GPushMessageParamDef.MSG_PACKAGE_NAME_PARAM_NAME, context.getPackageName());
        intent.putExtra(GPushMessageParamDef.MSG_STATE_PARAM_NAME, strMsgState);
        intent.putExtra(GPushMessageParamDef.MSG_TYPE_PARAM_NAME, strMsgType);
        
        // If user data is null or empty, the block below is skipped, and neither msg_id nor
        // msg_extra is put on the intent.
        int nMsgID = -1;
        if (strUserData != null && !TextUtils.isEmpty(strUserData))
        {
        	if (strMsgType.equalsIgnoreCase(GPushMessageParamDef.MSG_TYPE_NOTIFICATION))
        	{
        		Map<String, String> mapExtra = parseNotificationMsgExtras(strUserData);
        		if (mapExtra != null && !mapExtra.isEmpty())
        		{
        			// The id value must be a decimal string for parseInt. For example, a value of
        			// "42" gives nMsgID 42; if the key is absent, the id stays -1.
        			String strMsgID = mapExtra.get(GPushInterface.GPUSH_MSG_ID_PARAM);
        			if (strMsgID != null && !TextUtils.isEmpty(strMsgID))
        				nMsgID = Integer.parseInt(strMsgID);
        		}

        		// The map is put even when it is empty. The cast holds because
        		// parseNotificationMsgExtras returns a HashMap.
        		intent.putExtra(GPushMessageParamDef.MSG_EXTRA_PARAM_NAME, (Serializable)mapExtra);
        	}
        	else
        	{
        		// The shared parser splits the payload into the message id and the contents that
        		// are passed on.
        		GPushVendorPushCommonLogicalHandler.GPushPassThroughMsg msgInfo = GPushVendorPushCommonLogicalHandler.parsePassThroughMsg(strUserData);
        		nMsgID = msgInfo.m_nMsgID;
        		intent.putExtra(GPushMessageParamDef.MSG_EXTRA_PARAM_NAME, msgInfo.m_strMsgContents);
        	}
        
        	GPushBaseUtility.doPushServiceLogger("flyme push notify message, the gpush msg id is: " + String.valueOf(nMsgID));
        
        	intent.putExtra(GPushMessageParamDef.MSG_ID_PARAM_NAME, nMsgID);
        }

    	// Every intent from this class is tagged as coming from Meizu push, whichever branch ran.
    	intent.putExtra(GPushMessageParamDef.MSG_SOURCE_PARAM_NAME, GPushMessageParamDef.MSG_SOURCE_FROM_MEIZU_PUSH);
        context.startService(intent);
    }
	
	// 解析通知消息的自定义数据
	private Map<String, String> parseNotificationMsgExtras(String strUserData)
	{
		// Never returns null. Empty input or invalid JSON gives an empty map, and each value
		// becomes a string through getString. For example, {"a":"1","b":2} gives a→"1", b→"2".
		Map<String, String> mapUserData = new HashMap<String, String>();
		if (strUserData != null && !TextUtils.isEmpty(strUserData))
    	{
	   		try 
			{
    			JSONObject jsonObj = new JSONObject(strUserData);
				if (jsonObj != null)
				{
	    			Iterator<String> iterator = jsonObj.keys();
	    			while(iterator.hasNext())
	    			{
	    				String strKey = iterator.next();
	    				String strValue = jsonObj.getString(strKey);
	    			    mapUserData.put(strKey, strValue);
	    			} 
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
    	}
		
		return mapUserData;
	}
}
