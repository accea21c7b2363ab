/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service, not rebuilt):
 * the configuration request fails without a network, the device signs in as a guest, payments answer
 * unpaid, upgrades answer cancelled, and the QR confirm request answers as the service would without
 * any network. */
package com.nornetia.gameplus;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.nornetia.gameplus.callback.ErrorCallback;
import com.nornetia.gameplus.callback.HttpCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.ResultCallback;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GamePlus {
	/** The failure code of a payment: there is no billing service here, so nothing is paid. */
	public static final int PAY_UNAVAILABLE = -10869699;

	// What it was given, kept as the service would keep it.
	public static String sdkVersion;
	public static String gameId;
	public static String marketCode;
	public static String payCdKey;
	public static String payExtend;

	public static void my_setSdkVersion(String version) {
		sdkVersion = version;
	}

	public static void my_initGame(Activity activity, String id, boolean debug) {
		gameId = id;
	}

	public static void my_setMarketCode(String code) {
		marketCode = code;
	}

	public static void my_getAppConfiguration(Object caller, Activity activity, String channelCode, ErrorCallback callback) {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			callback.callback(-1, "网络不可用");
		else
			callback.callback(0, "");
	}

	public static void my_initErrorCodeList(Object caller, Activity activity, String id, String channelCode) {
	}

	public static void my_updateAgreement(Activity activity) {
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Signs the device in as a guest. */
	public static void my_loginView(Activity activity, LoginCallback callback, boolean debug, boolean portrait) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("userid", "guest_" + getDeviceId(activity));
		data.put("ticket", UUID.randomUUID().toString());
		data.put("isGuest", "true");
		callback.callback(0, "登录成功", data);
	}

	public static void my_logoutView(Object caller, Activity activity, ResultCallback callback) {
		callback.callback(0, "登出成功", new HashMap<String, String>());
	}

	public static void my_upgradeView(Object caller, Activity activity, LoginCallback callback) {
		callback.callback(-100, "账号服务不可用，无法升级", new HashMap<String, String>());
	}

	public static void my_payInGameProduct(Object caller, Activity activity, String orderId, String areaId,
			String productId, String cdKey, String extend, PayCallback callback) {
		payCdKey = cdKey;
		payExtend = extend;
		callback.callback(PAY_UNAVAILABLE, "支付服务不可用，未支付", new HashMap<String, String>());
	}

	public static void my_payInGameMoney(Object caller, Activity activity, String orderId, String areaId,
			String itemName, String money, String cdKey, String extend, PayCallback callback) {
		payCdKey = cdKey;
		payExtend = extend;
		callback.callback(PAY_UNAVAILABLE, "支付服务不可用，未支付", new HashMap<String, String>());
	}

	/** The QR confirm request: accepted when the body ("codeKey=K&...") carries a non-empty codeKey. */
	public static void my_doPostRequest(Object caller, Context context, String url, String body, HttpCallback callback) {
		String codeKey = "";
		for (String pair : body.split("&")) {
			if (pair.startsWith("codeKey="))
				codeKey = pair.substring("codeKey=".length());
		}
		Map<String, String> params = new HashMap<String, String>();
		if (codeKey.length() > 0) {
			params.put("data", "{}");
			callback.callback(0, "", params);
		} else {
			// The service's UTF-8 text as its bytes read one to a char, which the callers decode again.
			String msg = new String("codeKey为空".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
			params.put("data", "{\"resultMsg\":\"" + msg + "\"}");
			callback.callback(-1, "", params);
		}
	}
}
