/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): its toast helper. */
package com.nornetia.gameplus.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {
	public static void showMessage(Activity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}
}
