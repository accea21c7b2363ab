/* Stand-in for the GSK web pay kit (the vendor's web payment module, not rebuilt): it holds the WeChat API
 * and its handler hears the WeChat pay result code, which it only logs. */
package com.quararex.gsk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class GskWebApi {
	public static IWXAPI api;

	public static class wxHandler extends Handler {
		public wxHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i("GskWebApi", "WeChat pay result: " + msg.what);
		}
	}
}
