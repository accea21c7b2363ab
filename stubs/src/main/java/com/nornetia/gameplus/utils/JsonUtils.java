/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): its JSON helper. */
package com.nornetia.gameplus.utils;

import org.json.JSONObject;

public class JsonUtils {
	/** The key's string, "" when absent or when json is not JSON. */
	public static String getValue(String json, String key) {
		try {
			return new JSONObject(json).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}
}
