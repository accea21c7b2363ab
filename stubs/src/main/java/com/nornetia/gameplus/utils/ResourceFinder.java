/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): its resource lookup by name in the app's package. */
package com.nornetia.gameplus.utils;

import android.content.Context;

public class ResourceFinder {
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
