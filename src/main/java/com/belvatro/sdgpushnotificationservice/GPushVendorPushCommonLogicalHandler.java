/*
 * Turns a JSON pass-through message into a message ID and a user-data string, using the parameter
 * names defined in GPushInterface.
 */
package com.belvatro.sdgpushnotificationservice;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GPushVendorPushCommonLogicalHandler {
	protected static class GPushPassThroughMsg {
		int m_nMsgID = -1;
		String m_strMsgContents = "";
	}
	/**
	 * Returns null for null or empty input, or when the JSON fails to parse. A missing ID stays
	 * -1. Object user data becomes its JSON text, string data is kept as it is, and any other type
	 * leaves an empty string. A non-integer ID throws inside getInt, so the whole result becomes
	 * null.
	 */
	protected static GPushPassThroughMsg parsePassThroughMsg(String strMsgContents) {
		GPushPassThroughMsg msgInfo = null;
		if (strMsgContents != null && !TextUtils.isEmpty(strMsgContents)) {
			try {
				JSONObject jsonObj = new JSONObject(strMsgContents);
				msgInfo = new GPushPassThroughMsg();
				if (!jsonObj.isNull(GPushInterface.GPUSH_MSG_ID_PARAM)) {
					msgInfo.m_nMsgID = jsonObj.getInt(GPushInterface.GPUSH_MSG_ID_PARAM);
				}
				if (!jsonObj.isNull(GPushInterface.GPUSH_USER_DATA_PARAM)) {
						Object objUserData = jsonObj.get(GPushInterface.GPUSH_USER_DATA_PARAM);
					    if (objUserData instanceof JSONObject) {
						    msgInfo.m_strMsgContents = objUserData.toString();
					    } else if (objUserData instanceof String) {
					    	msgInfo.m_strMsgContents = (String)objUserData;
					    }
				}
			} catch (JSONException e){
				e.printStackTrace();
				msgInfo = null;
			}
		}
		return msgInfo;
	}
}
