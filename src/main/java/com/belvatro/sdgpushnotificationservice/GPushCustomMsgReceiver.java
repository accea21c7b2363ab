/*
 * Base receiver for custom messages. It acts only when the broadcast carries a custom_msg_id other
 * than -1 and a package_name equal, ignoring case, to the receiving app. It then calls
 * onCustomMsgArrived, which subclasses override; the protected getters read the same extras.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GPushCustomMsgReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (null == context || null == intent)
		{
			return;
		}
		
		String strPackageName = context.getPackageName();
		// -1 marks a missing id, so a message actually numbered -1 is dropped.
		int nMsgId = intent.getIntExtra("custom_msg_id", -1);
		
		if (-1 != nMsgId)
		{
			String strCustomMsgPackageName = intent.getStringExtra("package_name");
			
			if (null != strCustomMsgPackageName && strCustomMsgPackageName.equalsIgnoreCase(strPackageName))
			{
				String strCustomMsgExtra = intent.getStringExtra("custom_msg_extra");
				
				if (null != strCustomMsgExtra && !strCustomMsgExtra.isEmpty())
				{
					GPushBaseUtility.doPushServiceLogger("current cusom msg extra is: " + strCustomMsgExtra);
				}
				
				onCustomMsgArrived(context, intent);
			}
		}
	}
	
	/**
	 * Empty by default; only called after filtering passes.
	 */
	public void onCustomMsgArrived(Context context, Intent intent) {}

	protected final String getMsgExtra(Intent intent)
	{
		return intent.getStringExtra("custom_msg_extra");
	}
	
	protected final int getMsgId(Intent intent)
	{
		// Returns -1 when the extra is missing.
		return intent.getIntExtra("custom_msg_id", -1);
	}
}
