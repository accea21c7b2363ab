/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): its server error-code table, which is not here, so the default message is kept. */
package com.nornetia.gameplus.impl;

public class ErrorCodeUtil {
	public static String getMessageByErrorCode(String code, String defaultMessage) {
		return defaultMessage;
	}
}
