/*
 * Turns messages delivered to the push service into broadcasts aimed at one target app package and
 * relays the user's reaction back. Custom messages become a CUSTOM_MSG_RECEIVED broadcast.
 * Notifications pass a push-time check; showNotification then builds the launch intent for the
 * message's open type, wraps it with display settings in a GPushNotificationReceiver broadcast and
 * sends it to the app. When the app reports a click or cancel, userClickedNotification or
 * userCancelNotification drops the notification id from the info manager and tells the MQTT wrap.
 * Both collaborators start null and are set through setters. Until setContextPushInfoMgr is
 * called, notifications are dropped, and without both collaborators no click or cancel is
 * reported.
 */
package com.belvatro.sdgpushnotificationservice;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

/**消息处理*/
public class GPushMsgProcessor
{
	/**
	 * Same value as the platform's Intent.FLAG_INCLUDE_STOPPED_PACKAGES, which the platform
	 * honours from HONEYCOMB_MR1; it lets broadcasts reach apps that are in the stopped state.
	 */
	private static final int FLAG_INCLUDE_STOPPED_PACKAGES = 0x0020;
	private GPushContextPushInfoMgr m_contextPushInfoMgr = null;
	private GPushMqttInteractiveWrap m_mqttWrap = null;
	  
	/**
	 * Reads the extras that generateNotificationReceiverIntent put on the broadcast: the wrapped
	 * launch intent, the package, the message id and the notification id, each id defaulting to
	 * -1. The launch intent is restricted again before starting, and an ActivityNotFoundException
	 * is ignored so the click is still reported.
	 */
	public void userClickedNotification(Context context, Intent intent)
	{
		Intent realIntent = intent.getParcelableExtra("real_intent");
		String strPackageName = intent.getStringExtra("package_name");
		int nMsgId = intent.getIntExtra("msg_id", -1);
		int nNotificationId= intent.getIntExtra("notification_id", -1);
		if(null != realIntent)
		{
			restrictLaunchIntent(realIntent);
		}
		try 
		{
			context.startActivity(realIntent);
		}
		catch (ActivityNotFoundException e)
		{}
		
		// Reporting happens only for a package the info manager knows, and the notification id is
		// removed from the manager's record before the click goes to the MQTT wrap.
		if((null != m_mqttWrap) && (null != m_contextPushInfoMgr))
		{
			GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strPackageName);
			if(null != contextInfo)
			{
				//通知数据管理器，删除些通知
				m_contextPushInfoMgr.deleteNotificationById(strPackageName, nNotificationId);
				m_mqttWrap.userClickedNotification(contextInfo, nMsgId);
			}
		}
	}
	
	/**
	 * Same bookkeeping as a click, without launching anything; a missing id arrives as -1 and is
	 * passed on as is.
	 */
	public void userCancelNotification(Context context, Intent intent)
	{
		String strPackageName = intent.getStringExtra("package_name");
		int nMsgId = intent.getIntExtra("msg_id", -1);
		int nNotificationId= intent.getIntExtra("notification_id", -1);
		
		if((null != m_mqttWrap) && (null != m_contextPushInfoMgr))
		{
			GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strPackageName);
			if(null != contextInfo)
			{
				//通知数据管理器，删除些通知
				m_contextPushInfoMgr.deleteNotificationById(strPackageName, nNotificationId);
				m_mqttWrap.userCancelNotification(contextInfo, nMsgId);
			}
		}
	}
	
	/**设置mqtt 包裹*/
	public void setMqttWrap(GPushMqttInteractiveWrap mqttWrap)
	{
		m_mqttWrap = mqttWrap;
	}
	
	/**设置app context push info manager*/
	public void setContextPushInfoMgr(GPushContextPushInfoMgr contextPushInfoMgr)
	{
		GPushBaseUtility.doPushServiceLogger("set m_contextPushInfoMgr.");
		m_contextPushInfoMgr = contextPushInfoMgr;
	}
	
	/**
	 * 功能描述：处理自定义消息的回调接口
	**/
	public void processCustomMsgReceived(Context pushServiceContext, GPushContextPushInfo appContextPushInfo, GPushCustomMsgInfo msgInfo)
	{
		// The bundle carries custom_msg_extra, custom_msg_id and package_name. The broadcast is
		// sent only when the target package registers a receiver for this action, and setPackage
		// limits delivery to that package.
		Bundle bundle = this.packageCustomMsgParams(msgInfo);
		Intent intent = new Intent("sdg.gpush.android.intent.CUSTOM_MSG_RECEIVED");
		intent.putExtras(bundle);
		if(null != pushServiceContext)
		{
			if((GPushBaseUtility.isRegisteredReceiver(pushServiceContext, appContextPushInfo.m_strPackageName, "sdg.gpush.android.intent.CUSTOM_MSG_RECEIVED")))
			{
				if (Build.VERSION_CODES.HONEYCOMB_MR1 <= Build.VERSION.SDK_INT)
				{
					// setFlags replaces all flags, which loses nothing here since the intent is
					// freshly built.
					intent.setFlags(FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				
				intent.setPackage(appContextPushInfo.m_strPackageName);
				pushServiceContext.sendBroadcast(intent);
			}
		}
	}
	
	public void processNotificationReceived(Context pushServiceContext, GPushContextPushInfo appContextPushInfo, GPushNotificationMsgInfo msgInfo)
	{
		if((null == m_contextPushInfoMgr) || (null == appContextPushInfo) || (null == msgInfo))
		{
			return;
		}
		
		// Outside the app's push window, as judged by isInPushTime with a null second argument,
		// the message is logged and dropped; nothing is stored for later.
		GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(appContextPushInfo.m_strPackageName);
		if(!m_contextPushInfoMgr.isInPushTime(contextInfo, null))
		{
			GPushBaseUtility.doPushServiceLogger("push is not in the push time.push msg title is: " + msgInfo.m_strNotificationTitle);
			return;
		}
		GPushBaseUtility.doPushServiceLogger ("whill show Notification");
		this.showNotification(pushServiceContext, appContextPushInfo, msgInfo);
	}
	
	/**
	 * Builds the intent the notification will launch. Open type 0 targets the app's main activity
	 * and carries the notification params bundle; 1 opens m_strUrl, preferring the stock browser
	 * when installed; 2 parses m_strUri as an intent URI. Any other type or a malformed URI yields
	 * null, which makes showNotification send nothing.
	 */
	private Intent generateNotificationRealIntent(Context pushServiceContext, GPushContextPushInfo pushInfo, GPushNotificationMsgInfo msgInfo)
	{
		if((null == pushServiceContext) || (null == pushInfo) || (null == msgInfo))
		{
			return null;
		}
		
		Intent intent = null;
		if(0 == msgInfo.m_nOpenType)
		{
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			String strMainActivityName = GPushBaseUtility.getMainActivityName(pushServiceContext, pushInfo.m_strPackageName);
			ComponentName componentName = new ComponentName(pushInfo.m_strPackageName,strMainActivityName);
			intent.setComponent(componentName);
			
			Bundle bundle = this.packageNotificationParams(msgInfo);
			intent.putExtras(bundle);
		}
		else if((1 == msgInfo.m_nOpenType))
		{
			String strDefaultCategory = "android.intent.category.DEFAULT";
			String strBrowsable = "android.intent.category.BROWSABLE";
			String strView = "android.intent.action.VIEW";
			
			Intent queryBrowserIntent = new Intent(strView);
			queryBrowserIntent.addCategory(strDefaultCategory);
			queryBrowserIntent.addCategory(strBrowsable);			
			Uri uri = Uri.parse("http://");
			queryBrowserIntent.setDataAndType(uri, null);
			final int flags = PackageManager.GET_INTENT_FILTERS;
			List<ResolveInfo> resolveInfoList = pushServiceContext.getPackageManager().queryIntentActivities(queryBrowserIntent, flags);
			ActivityInfo browserActivity = null;
			boolean bIsFindSystemBrowser = false;
			// browserActivity keeps the last entry scanned even without a match; only
			// bIsFindSystemBrowser decides whether the URL is pinned to it.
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
				// Any component inside the URL string is cleared and restrictLaunchIntent removes
				// the selector and URI-grant flags, so the launch resolves as a browsable view of
				// the URL.
				intent = Intent.parseUri(msgInfo.m_strUrl, 0);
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
				e.printStackTrace();
			}
		}
		else if((2 == msgInfo.m_nOpenType))
		{
			try
			{
				intent = Intent.parseUri(msgInfo.m_strUri, 0);
				restrictLaunchIntent(intent);
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
		}
		
		if(null != intent)
		{
			// NEW_TASK is required because the intent is later started from a non-activity
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
				
		return intent;
	}
	
	/**
	 * Wraps the launch intent in the broadcast sent to the app, adding display settings as extras.
	 * The notification id comes from generateUniqueNotificationID. Registering that id with the
	 * info manager may return an older id for the app to remove, which is sent as
	 * should_remove_notification_id unless it is -1.
	 */
	private Intent generateNotificationReceiverIntent(Intent realIntent, GPushContextPushInfo pushInfo, GPushNotificationMsgInfo msgInfo)
	{
		if((null == pushInfo) || (null == msgInfo))
		{
			return null;
		}
		
		Intent intent = new Intent("android.intent.action.GPushNotificationReceiver");
		int nNotificationID = GPushBaseUtility.generateUniqueNotificationID(intent);
		int nNotificationDefaults = 0;
		int nWillRemoveNotificationID = -1;
		boolean bIsOutOfSilenceTime = true;
		if(null != m_contextPushInfoMgr)
		{
			GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(pushInfo.m_strPackageName);
			if(null != contextInfo)
			{
				bIsOutOfSilenceTime = (!m_contextPushInfoMgr.isPushInSilenceTime(contextInfo, null));
			}
			
			nWillRemoveNotificationID = m_contextPushInfoMgr.addNotificationID(pushInfo.m_strPackageName, nNotificationID);
		}
		
		// In silence time all style extras are skipped and notification_defaults stays 0, so no
		// default sound or vibration is requested; title, text and ids are still sent. With no
		// info manager or no context info, the message counts as outside silence time.
		if(bIsOutOfSilenceTime)
		{
			boolean bIsUseBasicBuilder = true;
			GPushCustomNotificationBuilder customBuilder = null;
			// A nonzero builder id selects a custom builder registered by the app; if none is
			// registered under that id, the basic builder is used instead.
			if(0 != msgInfo.m_nBuilderId)
			{
				customBuilder = pushInfo.m_mapCustomBuilder.get(msgInfo.m_nBuilderId);
				if(null != customBuilder)
				{
					bIsUseBasicBuilder = false;
				}
			}
			
			int nStatusBarIcon = 0;
			int nNotificationFlags = 0;
			if(bIsUseBasicBuilder)
			{
				// m_nBasicStyle bits override the basic builder's defaults: bit 2 (4) sound, bit 1
				// (2) vibrate, bit 0 (1) auto-cancel. For example, 5 turns sound on and vibration
				// off and leaves auto-cancel alone, while 4 also adds auto_cancel 0.
				nNotificationDefaults = pushInfo.m_basicBuilder.getNotificationDefaults();
				if(0 == (msgInfo.m_nBasicStyle & 1<<2))
				{
					nNotificationDefaults &= ~Notification.DEFAULT_SOUND;
				}
				else
				{
					nNotificationDefaults |= Notification.DEFAULT_SOUND;
				}
				
				if(0 == (msgInfo.m_nBasicStyle & 1<<1))
				{
					nNotificationDefaults &= ~Notification.DEFAULT_VIBRATE;
				}
				else
				{
					nNotificationDefaults |= Notification.DEFAULT_VIBRATE;
				}
				
				if(0 == (msgInfo.m_nBasicStyle & 1<<0))
				{
					intent.putExtra("auto_cancel", 0);
				}
				
				nStatusBarIcon = pushInfo.m_basicBuilder.getStatusbarIcon();
				nNotificationFlags = pushInfo.m_basicBuilder.getNotificationFlags();
			}
			else
			{
				nNotificationDefaults = customBuilder.getNotificationDefaults();
				nStatusBarIcon = customBuilder.getStatusbarIcon();
				nNotificationFlags = customBuilder.getNotificationFlags();
				// A nonzero custom sound id is sent as sound_id and DEFAULT_SOUND is cleared from
				// the defaults.
				if(customBuilder.getNotificationSound() != 0)
				{
					intent.putExtra("sound_id", customBuilder.getNotificationSound());
					nNotificationDefaults &= ~Notification.DEFAULT_SOUND;
				}

				// The custom layout is passed only when all four ids are nonzero; a partial set
				// sends none of them.
				if ((customBuilder.getLayoutId() != 0) && (customBuilder.getLayoutIconId() != 0) && (customBuilder.getLayoutTitleId() != 0) && (customBuilder.getLayoutTextId() != 0))
				{
					intent.putExtra("layout_id", customBuilder.getLayoutId());
					intent.putExtra("layout_icon_id", customBuilder.getLayoutIconId());
					intent.putExtra("layout_title_id", customBuilder.getLayoutTitleId());
					intent.putExtra("layout_text_id", customBuilder.getLayoutTextId());
				}

				if (customBuilder.getLargeIcon() != 0)
				{
					intent.putExtra("large_icon_id", customBuilder.getLargeIcon());
				}
			}
			
			if(nStatusBarIcon != 0)
			{
				intent.putExtra("status_bar_icon_id", nStatusBarIcon);
			}
			
			if(nNotificationFlags != 0)
			{
				intent.putExtra("notification_flags", nNotificationFlags);
			}
		}
						
		// These extras are sent in every case, including silence time; real_intent, msg_id,
		// package_name and notification_id are the keys userClickedNotification reads back.
		intent.putExtra("notification_contents", msgInfo.m_strNotificationContents);	
		intent.putExtra("notification_id", nNotificationID);
		intent.putExtra("real_intent", realIntent);
		intent.putExtra("msg_id", msgInfo.m_nMsgID);
		intent.putExtra("package_name", pushInfo.m_strPackageName);
		intent.putExtra("notification_title", msgInfo.m_strNotificationTitle);
		intent.putExtra("notification_defaults", nNotificationDefaults);
		if(-1 != nWillRemoveNotificationID)
		{
			intent.putExtra("should_remove_notification_id", nWillRemoveNotificationID);
		}
		
		return intent;
	}
	
	/**
	 * 功能描述：显示通知
	**/
	private void showNotification(Context pushServiceContext, GPushContextPushInfo pushInfo, GPushNotificationMsgInfo msgInfo)
	{
		if((null == pushServiceContext) || (null == pushInfo) || (null == msgInfo))
		{
			return;
		}
		
		Intent realIntent = this.generateNotificationRealIntent(pushServiceContext, pushInfo, msgInfo);			
		if(null == realIntent)
		{
			return;
		}
		
		// The broadcast goes out only if the target package is installed, compared
		// case-insensitively; the break stops after the first match, so at most one broadcast is
		// sent.
		List<PackageInfo> packages = pushServiceContext.getPackageManager().getInstalledPackages(0);
		for(PackageInfo packageInfo : packages)
		{
			if(packageInfo.applicationInfo.packageName.equalsIgnoreCase(pushInfo.m_strPackageName))
			{
				Intent notificationReceiverIntent = this.generateNotificationReceiverIntent(realIntent,pushInfo,msgInfo);
				if(Build.VERSION_CODES.HONEYCOMB_MR1 <= Build.VERSION.SDK_INT)
				{
					//setFlags在 比 HONEYCOMB_MR1 版本高或等于的情况下才能实现
					notificationReceiverIntent.setFlags(FLAG_INCLUDE_STOPPED_PACKAGES);
				}

				notificationReceiverIntent.setPackage(pushInfo.m_strPackageName);
				pushServiceContext.sendBroadcast(notificationReceiverIntent);
				break;
			}
		}
	}
	
	/**
	 * These keys reach the app as extras of the launched main activity; notification_extra is the
	 * string the app-side monitor receiver later parses as JSON.
	 */
	private Bundle packageNotificationParams(GPushNotificationMsgInfo msgInfo)
	{
		Bundle bundle = new Bundle();
		bundle.putString("notification_content_title", msgInfo.m_strNotificationTitle);
		bundle.putString("notification_content_text", msgInfo.m_strNotificationContents);
		bundle.putString("notification_extra", msgInfo.m_strNotificationExtra);
		bundle.putInt("notification_id", msgInfo.m_nNotificationID);
		bundle.putInt("notification_msg_id", msgInfo.m_nMsgID);
		return bundle;
	}
	
	/**
	 * Same restriction as in the MiPush receiver: drops the selector from API 15 on and masks the
	 * four URI-grant flags.
	 */
	private static void restrictLaunchIntent(Intent intent)
	{
		if(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 <= Build.VERSION.SDK_INT)
		{
			intent.setSelector(null);
		}
		intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
	}
	
	/**
	 * The message id and package name come from the message info, not from the target app's push
	 * info.
	 */
	private Bundle packageCustomMsgParams(GPushCustomMsgInfo msgInfo)
	{
		Bundle bundle = new Bundle();
		bundle.putString("custom_msg_extra", msgInfo.m_strMsgExtra);
		bundle.putInt("custom_msg_id", msgInfo.m_nMsgID);
		bundle.putString("package_name", msgInfo.m_strPackageName);
		return bundle;
	} 
}
