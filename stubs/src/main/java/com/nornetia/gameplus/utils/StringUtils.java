/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): its string helper. */
package com.nornetia.gameplus.utils;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
