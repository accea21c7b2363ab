/*
 * On each system minute tick, checks the running services for GPushService by class name. If it is
 * not found, starts it with the ISDGPushService action, limited to the package that GPushInterface
 * reports.
 */
package com.belvatro.sdgpushnotificationservice;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class GPushTimeTickReceiver extends BroadcastReceiver { 
	@Override 
	public void onReceive(Context context, Intent intent) {
		if (context != null && intent != null && intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			boolean bIsPushServiceRunning = false;
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE requests every running service, so no match is cut off by the list
			// size.
			List<ActivityManager.RunningServiceInfo> listRunningServicesInfo = am.getRunningServices(Integer.MAX_VALUE);
			for (ActivityManager.RunningServiceInfo service : listRunningServicesInfo) { 
				if (GPushService.class.getName().equals(service.service.getClassName())) {
					bIsPushServiceRunning = true;
					break;
				}
		    }
			if (!bIsPushServiceRunning) {
		    	GPushBaseUtility.doPushServiceLogger("push service is killed, start it.");
				Intent intentPushService = new Intent("com.belvatro.sdgpushnotificationservice.ISDGPushService");
				intentPushService.setPackage(GPushInterface.getPushServicePackageName(context));
		    	context.startService(intentPushService);
	    	}
		}
	} 
	
}
