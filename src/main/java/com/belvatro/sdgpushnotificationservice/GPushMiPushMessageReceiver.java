/*
 * Bridges Xiaomi push callbacks into the gpush service. Each arrival or click of a MiPush message
 * is logged and forwarded by notifyMessage as an explicit service intent to the gpush service
 * package. Each intent is tagged with a message type, notification or pass-through, and a state,
 * received or clicked. A click first launches whatever the message's extras ask for through
 * handleNotificationClicked, then reports the click. The register callback hands the current
 * MiPush registration id to GPushInterface.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**gpush服务自己处理的mipush message receiver*/
public class GPushMiPushMessageReceiver extends PushMessageReceiver
{
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message)
	{
		super.onReceivePassThroughMessage(context, message);
		GPushBaseUtility.doPushServiceLogger("mi push message arrived, msg id is: " + message.getMessageId() + ", msg contents is: " + message.getContent());
		if(null != context)
		{
			 // Pass-through messages travel with the type transparent_transmission_msg, which
			 // sends notifyMessage down its branch that parses the raw content for the gpush
			 // message id.
			 this.notifyMessage(context, message, "transparent_transmission_msg", "msg_received");
		}
	}

	/**处理notification click的情况*/
	private void handleNotificationClicked(Context context, MiPushMessage message)
	{
		if((null != context) && (message != null))
		{	
			// All launch data comes from the message's extra map; an absent or empty map means
			// nothing is opened.
			Map<String, String> mapExtra = message.getExtra();
			if(null == mapExtra || mapExtra.isEmpty())
			{
				return;
			}
			
			// openType selects the launch: 0 opens the app's launcher activity, 1 a web URL, 2 an
			// intent URI. A missing or non-numeric value makes parseInt throw
			// NumberFormatException, which is swallowed, so the default 0 stands; any other number
			// leaves intent null and nothing starts.
			int nOpenType = 0;
			try
			{
				nOpenType = Integer.parseInt(mapExtra.get("openType"));
			}
			catch (NumberFormatException e)
			{}
						
			Intent intent = null;
			if(0 == nOpenType)
			{
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// The component is set explicitly to this package's main activity as looked up by
				// GPushBaseUtility, so the launch lands in this app rather than in whatever
				// handles the launcher category.
				String strMainActivityName = GPushBaseUtility.getMainActivityName(context, context.getPackageName());
				ComponentName componentName = new ComponentName(context.getPackageName(),strMainActivityName);
				intent.setComponent(componentName);
			}
			else if((1 == nOpenType))
			{
				String strUrl = mapExtra.get("url");
				if(null == strUrl || TextUtils.isEmpty(strUrl))
				{
					return;
				}
				
				String strDefaultCategory = "android.intent.category.DEFAULT";
				String strBrowsable = "android.intent.category.BROWSABLE";
				String strView = "android.intent.action.VIEW";
				
				// Asks which activities can view an http URL in order to look for the stock
				// browser activity; if it is present the URL is pinned to it, otherwise the system
				// picks a handler.
				Intent queryBrowserIntent = new Intent(strView);
				queryBrowserIntent.addCategory(strDefaultCategory);
				queryBrowserIntent.addCategory(strBrowsable);			
				Uri uri = Uri.parse("http://");
				queryBrowserIntent.setDataAndType(uri, null);
				final int flags = PackageManager.GET_INTENT_FILTERS;
				List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(queryBrowserIntent, flags);
				ActivityInfo browserActivity = null;
				boolean bIsFindSystemBrowser = false;
				// After the loop browserActivity holds the last entry examined even when no match
				// was found, so bIsFindSystemBrowser, not the null check, decides whether it is
				// used.
				for(ResolveInfo resolveInfo : resolveInfoList)
				{
					browserActivity = resolveInfo.activityInfo;
					if(browserActivity.packageName.equalsIgnoreCase("com.android.browser") && browserActivity.name.equalsIgnoreCase("com.android.browser.BrowserActivity"))
					{
						bIsFindSystemBrowser = true;
						break;
					}
				}
				
				try 
				{
					// The URL is parsed as an intent URI, so any component it names is cleared and
					// restrictLaunchIntent strips the selector and URI-grant flags before the
					// browser class may be set.
					intent = Intent.parseUri(strUrl, 0);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					restrictLaunchIntent(intent);
					if(bIsFindSystemBrowser)
					{
						if(null != browserActivity)
						{
							intent.setClassName(browserActivity.packageName, browserActivity.name);
						}
					}
				} 
				catch (URISyntaxException e) 
				{
					// On a malformed URL intent stays null and the final block starts nothing.
					e.printStackTrace();
				}
			}
			else if((2 == nOpenType))
			{
				try
				{
					String strUri = mapExtra.get("pkgContent");
					if(null == strUri || TextUtils.isEmpty(strUri))
					{
						return;
					}
					
					// pkgContent is an intent URI string, used as given apart from
					// restrictLaunchIntent's changes.
					intent = Intent.parseUri(strUri, 0);
					restrictLaunchIntent(intent);
				}
				catch (URISyntaxException e)
				{
					e.printStackTrace();
				}
			}
			
			if(null != intent)
			{
				// NEW_TASK is needed because the start comes from a receiver context rather than
				// an activity; any failure to start, such as no matching activity, is ignored.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					context.startActivity(intent);
				}
				catch (Exception e)
				{}
			}
		}
	}
	
	/**
	 * Clears the intent's selector on API 15 and later, where setSelector exists, and masks out
	 * the four URI permission grant flags, so an intent built from a pushed string launches
	 * without a selector or any URI access grant.
	 */
	private static void restrictLaunchIntent(Intent intent)
	{
		if(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 <= Build.VERSION.SDK_INT)
		{
			intent.setSelector(null);
		}
		intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
	}
	
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message)
	{
		super.onNotificationMessageClicked(context, message);
		GPushBaseUtility.doPushServiceLogger("mi push message clicked, msg id is: " + message.getMessageId());
		// The launch is attempted before the click is reported to the gpush service; both work
		// from the same message.
		this.handleNotificationClicked(context, message);
		this.notifyMessage(context, message, "notification_msg", "msg_clicked");
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message)
	{
		super.onNotificationMessageArrived(context, message);
		GPushBaseUtility.doPushServiceLogger("mi push message arrived, msg id is: " + message.getMessageId() + ", msg contents is: " + message.getDescription());
		this.notifyMessage(context, message, "notification_msg", "msg_received");
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message)
	{
		super.onCommandResult(context, message);		
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
	{
		super.onReceiveRegisterResult(context, message);
		String strRegID = MiPushClient.getRegId(context);
		// The id is read from MiPushClient rather than from the command message's result list.
		GPushInterface.recievedMiPushRegisterResult(strRegID);
		GPushBaseUtility.doPushServiceLogger("mi push register completed, the reg id is: " + strRegID);
	}
	
	/**
	 * Builds an explicit startService intent for the gpush service package carrying package_name,
	 * msg_state, msg_type, msg_id, msg_source and msg_extra; msg_id stays -1 when no gpush id is
	 * found.
	 */
	private void notifyMessage(Context context, MiPushMessage message, String strMsgType, String strMsgState)
	{
		if(null == context)
		{
			return;
		}
		
		Intent intent = new Intent("com.belvatro.sdgpushnotificationservice.ISDGPushService");
		intent.setPackage(GPushInterface.getPushServicePackageName(context));
		intent.putExtra("package_name", context.getPackageName());
		intent.putExtra("msg_state", strMsgState);
		intent.putExtra("msg_type", strMsgType);
		int nMsgID = -1;
		// For notification messages the gpush id is read from the extras under GPUSH_MSG_ID_PARAM,
		// e.g. a value of "42" gives msg_id 42. The extras map travels as a Serializable, so
		// msg_extra is a map here but a string in the pass-through branch, and the service must
		// tell them apart by msg_type.
		if(strMsgType.equalsIgnoreCase("notification_msg"))
		{
			Map<String, String> mapExtra = message.getExtra();
			if((null != mapExtra) && (!mapExtra.isEmpty()) && (mapExtra.containsKey(GPushInterface.GPUSH_MSG_ID_PARAM)))
			{
				String strMsgID = mapExtra.get(GPushInterface.GPUSH_MSG_ID_PARAM);
				if((null != strMsgID) && (!TextUtils.isEmpty(strMsgID)))
				{
					nMsgID = Integer.parseInt(strMsgID);
				}
			}
			
			if((null != mapExtra) && (!mapExtra.isEmpty()))
			{
				intent.putExtra("msg_extra", (Serializable)mapExtra);
			}
			
			intent.putExtra("notification_id", message.getNotifyId());
		}
		else
		{
			// Pass-through content is parsed only for its gpush message id; the raw content string
			// is forwarded unchanged as msg_extra.
			GPushVendorPushCommonLogicalHandler.GPushPassThroughMsg msgInfo = GPushVendorPushCommonLogicalHandler.parsePassThroughMsg(message.getContent());
			nMsgID = msgInfo.m_nMsgID;
			intent.putExtra("msg_extra", message.getContent());
		}
		
		intent.putExtra("msg_id", nMsgID);
		intent.putExtra("msg_source", "from_mi_push");
		GPushBaseUtility.doPushServiceLogger("mi push notify message. package name is: " + context.getPackageName() + ", type is: " + strMsgType + ", mi msg id is:" + message.getMessageId() + ", gpush_msg_id is: " + String.valueOf(nMsgID));
		context.startService(intent);
	}
}
