/*
 * Builds and posts a system notification from the extras of a broadcast, but only when the
 * broadcast names this app's own package. onReceive runs the steps in a fixed order: icon
 * selection returns the large icon id that the custom layout step reuses, a
 * "notification_received" broadcast goes to the target package, and the sound step reports whether
 * a requested raw resource exists so a default sound can be used instead. Click and dismiss
 * actions are routed as service intents to the push service package. Resource ids from the extras
 * are checked with GPushBaseUtility.isIdInResources before use, and missing or unknown ids fall
 * back to a plain title and text or to the app icon.
 */
package com.belvatro.sdgpushnotificationservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.List;

/**
 * GPushNotificationReceiver, which handles the notification message receive logic
 */
public class GPushNotificationReceiver extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The package_name extra says which app the notification is for; if it is absent, the null
		// fails the equalsIgnoreCase test and nothing is shown.
		String strPackageName = intent.getStringExtra("package_name");
		
		String strCurrentPackageName = context.getPackageName();
		GPushBaseUtility.doPushServiceLogger("into GPushNotificationReceiver onReceive."
				+ "the notification package name is: "
				+ strPackageName
				+ " current package name is: "
				+ strCurrentPackageName);
		// The comparison ignores case, and any app whose package does not match ignores the
		// broadcast.
		if(strCurrentPackageName.equalsIgnoreCase(strPackageName))
		{
			Notification.Builder builder = new Notification.Builder(context);
			// This must run before setNotificationRemoteViews, which draws the returned large icon
			// id into the custom layout; a return of 0 means no icon was chosen.
			int nLargeIconId = setNotificationIcon(builder, context, intent, strPackageName);
			// The monitor broadcast is sent before the notification is actually posted.
			notifyNotificationMonitor(context, intent, strPackageName);
			setNotificationRemoteViews(builder, context, intent, nLargeIconId, strPackageName);
			boolean bIsSoundValid = setNotificationSound(builder, intent, strPackageName);
			int nAutoCancel = intent.getIntExtra("auto_cancel", -1);
			// A missing auto_cancel extra (-1) is treated like 1; any other value leaves auto
			// cancel off.
			if(-1 == nAutoCancel || 1 == nAutoCancel)
			{
				builder.setAutoCancel(true);
			}
			setNotificationIntent(builder, context, intent, strPackageName);
			int nDefaults = intent.getIntExtra("notification_defaults", 0);
			// If sound_id named a raw resource that does not exist, DEFAULT_SOUND is ORed in so
			// the system sound plays instead; for example defaults 2 (DEFAULT_VIBRATE) becomes 3.
			if(bIsSoundValid)
			{
				builder.setDefaults(nDefaults);
			}
			else
			{
				nDefaults = nDefaults | Notification.DEFAULT_SOUND;
				builder.setDefaults(nDefaults);
			}
			NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			/*
			 * Cancel the notification that should be removed, if any
			 */
			int nWillRemoveNotificationID = intent.getIntExtra("should_remove_notification_id", -1);
			// This lets a new message take the place of an older one that was posted under a
			// different id.
			if(-1 != nWillRemoveNotificationID)
			{
				notifyMgr.cancel(nWillRemoveNotificationID);
			}
			Notification notification = builder.build();
			int nFlags = intent.getIntExtra("notification_flags", -1);
			// Assigning the raw flags overwrites everything build() set, including the
			// FLAG_AUTO_CANCEL that setAutoCancel added, so that flag is added back below.
			if(-1 != nFlags)
			{
				/*
				 * Replace the flags, then keep auto cancel if requested
				 */
				notification.flags = nFlags;
				if(-1 == nAutoCancel || 1 == nAutoCancel)
				{
					// For example, nFlags 0x2 with auto cancel requested becomes 0x12.
					if(0 == (notification.flags & Notification.FLAG_AUTO_CANCEL))
					{
						notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
					}
				}
			}
			// With no id extra, -1 is used; the same -1 also seeds the PendingIntent request codes
			// in setNotificationIntent.
			int nNotificationID = intent.getIntExtra("notification_id", -1);
			// Posting under an id that is already shown replaces that notification.
			notifyMgr.notify(nNotificationID, notification);
			GPushBaseUtility.doPushServiceLogger("show notification succeed"
					+ ", the notification id is: "
					+ String.valueOf(nNotificationID));
		}
	}
	
	/**
	 * To notify the notification monitor that the notification was received
	 * 
	 * @param context
	 * @param intent
	 * @param strPackageName
	 */
	private void notifyNotificationMonitor(Context context, Intent intent, String strPackageName) 
	{
		if(null != context)
		{
			// The monitor broadcast carries msg_id, notification_id and the wrapped real_intent as
			// they arrived, tagged with type "notification_received".
			Intent notificationMonitorIntent = new Intent("android.intent.action.GPushNotificationMonitorReceiver");
			int nMsgID = intent.getIntExtra("msg_id", -1);
			Intent realIntent = intent.getParcelableExtra("real_intent");
			notificationMonitorIntent.putExtra("real_intent", realIntent);
			notificationMonitorIntent.putExtra("package_name", strPackageName);
			notificationMonitorIntent.putExtra("msg_id", nMsgID);
			int nNotificationID = intent.getIntExtra("notification_id", -1);
			notificationMonitorIntent.putExtra("notification_id", nNotificationID);
			notificationMonitorIntent.putExtra("type", 
					"notification_received");
			// setPackage limits delivery to the target app only.
			notificationMonitorIntent.setPackage(strPackageName);
			context.sendBroadcast(notificationMonitorIntent);
		}
	}

	/**
	 * Set notification remote views, need to modify the remote views content according the parameters
	 * 
	 * @param builder
	 * @param context
	 * @param intent
	 * @param nLargeIconID
	 * @param strPackageName
	 */
	private void setNotificationRemoteViews(Notification.Builder builder, 
			Context context, 
			Intent intent,
			int nLargeIconID,
			String strPackageName) 
	{
		if(null != builder && null != intent)
		{
			int nLayoutID = intent.getIntExtra("layout_id", -1);
			int nLayoutIconID = intent.getIntExtra("layout_icon_id", -1);
			int nLayoutTitleID = intent.getIntExtra("layout_title_id", -1);
			int nLayoutTextID = intent.getIntExtra("layout_text_id", -1);
			String strNotificationTitle = intent.getStringExtra("notification_title");
			String strNotificationContents = intent.getStringExtra("notification_contents");
			// The custom layout needs all four ids; if any one is missing, the standard title and
			// text are used.
			if((-1 != nLayoutID)
					&& (-1 != nLayoutIconID)
					&& (-1 != nLayoutTitleID)
					&& (-1 != nLayoutTextID))
			{
				// Each id must exist in the target package under its type, "layout" or "id"; if
				// any check fails, the code falls back to the plain title and text.
				if(GPushBaseUtility.isIdInResources(strPackageName, 
						"layout",
						nLayoutID)
						&& GPushBaseUtility.isIdInResources(strPackageName,
								"id", 
								nLayoutIconID)
						&& GPushBaseUtility.isIdInResources(strPackageName,
								"id",
								nLayoutTitleID)
						&& GPushBaseUtility.isIdInResources(strPackageName,
								"id",
								nLayoutTextID))
				{
					// The layout is inflated from strPackageName, so all the view ids refer to
					// that package's resources.
					RemoteViews contentView = new RemoteViews(strPackageName, nLayoutID);
					contentView.setTextViewText(nLayoutTitleID, strNotificationTitle);
					contentView.setTextViewText(nLayoutTextID, strNotificationContents);
					/*
					 * Set the large icon bitmap into the layout icon view
					 */
					if(0 != nLargeIconID)
					{
						// The id is resolved through this receiver's own resources, which belong
						// to the same app because onReceive matched the package name.
						Drawable drawableLargeImage = context.getResources().getDrawable(nLargeIconID);
						Bitmap bmpLarge = null; 
						if(drawableLargeImage instanceof BitmapDrawable)
						{
							bmpLarge = ((BitmapDrawable) drawableLargeImage).getBitmap();
						}
						else if(drawableLargeImage instanceof NinePatchDrawable)
						{
							// For a nine-patch, a bitmap of the drawable's intrinsic size is
							// created; ARGB_8888 keeps alpha when the drawable is not opaque, and
							// RGB_565 is used otherwise.
							bmpLarge = Bitmap.createBitmap(drawableLargeImage.getIntrinsicWidth(), 
									drawableLargeImage.getIntrinsicHeight(), 
									drawableLargeImage.getOpacity() != PixelFormat.OPAQUE ? 
											Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
						}
						// Other drawable types leave bmpLarge null, so the icon view keeps
						// whatever the layout defines.
						if(null != bmpLarge)
						{
							contentView.setImageViewBitmap(nLayoutIconID, bmpLarge);
						}
					}
					// setContent replaces the standard layout, so this branch sets no title or
					// text on the builder.
					builder.setContent(contentView);
				}
				else
				{
					builder.setContentTitle(strNotificationTitle);
					builder.setContentText(strNotificationContents);
				}
			}
			else
			{
				builder.setContentTitle(strNotificationTitle);
				builder.setContentText(strNotificationContents);
			}
		}
	}
	
	/**
	 * Set notification sound, if failed, then return false, otherwise return true
	 * 
	 * @param builder
	 * @param intent
	 * @param strPackageName
	 */
	private boolean setNotificationSound(Notification.Builder builder,
			Intent intent, 
			String strPackageName)
	{
		// The result starts as true, so "no sound requested" counts as valid; only a sound_id that
		// is not found under "raw" returns false.
		boolean bIsSoundValid = true;
		if(null != builder && null != intent)
		{
			int nSoundID = intent.getIntExtra("sound_id", -1);
			if(-1 != nSoundID)
			{
				if(GPushBaseUtility.isIdInResources(strPackageName,
						"raw",
						nSoundID))
				{
					String strFinalSoundUri =
							"android.resource://"
							+ strPackageName
							+ "/"
							+ nSoundID;
					Uri uriSound = Uri.parse(strFinalSoundUri);
					builder.setSound(uriSound);
				}
				else
				{
					bIsSoundValid = false;
				}
			}
		}
		return bIsSoundValid;
	}
	
	/**
	 * Set notification icon
	 * 
	 * @param builder
	 * @param context
	 * @param intent
	 * @param strPackageName
	 */
	private int setNotificationIcon(Notification.Builder builder,
			Context context,
			Intent intent, 
			String strPackageName)
	{
		// The method returns 0 when any argument is null, and the caller then skips the layout
		// icon.
		int nLargeIconID = 0;
		if(null != builder && null != context && null != intent)
		{
			/*
			 * Get application icon automatically
			 */
			int nAppIcon = 0;
			PackageManager pkgMgr = context.getPackageManager();
			// The installed packages are scanned in order for a case-insensitive name match to
			// read the app icon id; it stays 0 if none matches.
			List<PackageInfo> packages = pkgMgr.getInstalledPackages(0);
			for(PackageInfo packageInfo : packages)
			{
				if(packageInfo.applicationInfo.packageName.equalsIgnoreCase(strPackageName))
				{
					nAppIcon = packageInfo.applicationInfo.icon;
					break;
				}
			}
			
			/*
			 * Get status bar icon
			 */
			int nIconID = intent.getIntExtra("status_bar_icon_id", -1);
			// The app icon is used when the extra is missing or is not a drawable in the target
			// package.
			if((-1 == nIconID) || !GPushBaseUtility.isIdInResources(strPackageName, 
					"drawable", 
					nIconID))
			{
				nIconID = nAppIcon;
			}
			builder.setSmallIcon(nIconID);
			
			/*
			 * Get large icon id
			 */
			nLargeIconID = intent.getIntExtra("large_icon_id", -1);
			// The large icon falls back to the small icon id; for example, with no large_icon_id
			// and a valid status_bar_icon_id 0x7f020001, the method returns 0x7f020001.
			if((-1 == nLargeIconID) 
					|| !GPushBaseUtility.isIdInResources(strPackageName, 
							"drawable", 
							nLargeIconID))
			{
				nLargeIconID = nIconID;
			}
		}
		return nLargeIconID;
	}
	
	/**
	 * Set notification intent
	 * 
	 * @param builder
	 * @param context
	 * @param intent
	 * @param strPackageName
	 */
	private void setNotificationIntent(Notification.Builder builder,
			Context context,
			Intent intent,
			String strPackageName)
	{
		if(null != builder && null != context && null != intent)
		{
			int nMsgID = intent.getIntExtra("msg_id", -1);
			int nNotificationID = intent.getIntExtra("notification_id", -1);
			Intent realIntent = intent.getParcelableExtra("real_intent");
			// The click and delete intents both go to the push service action and are told apart
			// by the type extra, "click" or "cancel".
			Intent clickIntent = new Intent("com.belvatro.sdgpushnotificationservice.ISDGPushService");
			clickIntent.setPackage(GPushInterface.getPushServicePackageName(context));
			clickIntent.putExtra("real_intent", realIntent);
			clickIntent.putExtra("package_name", strPackageName);
			clickIntent.putExtra("msg_id", nMsgID);
			clickIntent.putExtra("notification_id", nNotificationID);
			clickIntent.putExtra("type", 
					"click");
			// Request codes 2n and 2n+1 keep the click and delete PendingIntents distinct for each
			// notification id, so id 5 gives 10 and 11. FLAG_UPDATE_CURRENT refreshes the extras
			// when an id is reused.
			PendingIntent clickServicePending = PendingIntent.getService(context, 
					nNotificationID * 2, 
					clickIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(clickServicePending);
			
			// Unlike the click intent, the delete intent carries no real_intent.
			Intent deleteIntent = new Intent("com.belvatro.sdgpushnotificationservice.ISDGPushService");
			deleteIntent.setPackage(GPushInterface.getPushServicePackageName(context));
			deleteIntent.putExtra("msg_id", nMsgID);
			deleteIntent.putExtra("package_name", strPackageName);
			deleteIntent.putExtra("notification_id", nNotificationID);
			deleteIntent.putExtra("type", 
					"cancel");
			PendingIntent deletePending = PendingIntent.getService(context, 
					nNotificationID * 2 + 1, 
					deleteIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setDeleteIntent(deletePending);
		}
	}
}
