/*
 * Reacts to the boot-completed broadcast by collecting this app's identity. That identity is the
 * package name, launcher activity class, app_id string resource and version name. The receiver
 * logs them and starts the push service in the package named by
 * GPushInterface.getPushServicePackageName. The values go to the service as intent extras. Other
 * actions are ignored after logging.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class GPushBootCompleteReceiver extends BroadcastReceiver
{
	private static final String BOOT_COMPLETE_ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent)
    {
		if (null == context || null == intent)
		{
			return;
		}
		
		// Runs before the action check, so every non-null broadcast reaching this receiver is
		// logged.
		GPushBaseUtility.doPushServiceLogger("boot complete, start push service.");
		
		if (intent.getAction().equals(BOOT_COMPLETE_ACTION))
		{
			// Combined with setPackage below, this makes the service intent explicit, which
			// startService requires from Android 5.0.
			Intent intentPushService = new Intent("com.belvatro.sdgpushnotificationservice.ISDGPushService");
			PackageManager pkgMgr = context.getPackageManager();
			Intent mainIntent = pkgMgr.getLaunchIntentForPackage(context.getPackageName());
			ComponentName componentName = (null != mainIntent) ? mainIntent.getComponent() : null;
			// Null when the app has no launcher activity, so the classname extra may be null.
			String strClassName = (null != componentName) ? componentName.getClassName() : null;
			
			String strAppVersion = GPushBaseUtility.getAppVersion(context);
			String strAppID = "";
			// getIdentifier returns 0 when no string resource named app_id exists, leaving the
			// appid extra as "".
			int nAppIDResourceID = context.getResources().getIdentifier("app_id", "string", context.getPackageName());
			
			if (0 != nAppIDResourceID)
			{
				strAppID = context.getResources().getString(nAppIDResourceID);
			}
			
			GPushBaseUtility.doPushServiceLogger("in boot receiver, context info is: the package name is: "
			                                   + context.getPackageName()
			                                   + " the class name is: "
			                                   + strClassName
			                                   + " the app id is: "
			                                   + strAppID
			                                   + " the app version is: "
			                                   + strAppVersion
			                                    );
			
			intentPushService.putExtra("packagename", context.getPackageName());
			intentPushService.putExtra("classname", strClassName);
			intentPushService.putExtra("appid", strAppID);
			intentPushService.putExtra("appversion", strAppVersion);
			intentPushService.setPackage(GPushInterface.getPushServicePackageName(context));
			
			context.startService(intentPushService);
		}
	}
}
