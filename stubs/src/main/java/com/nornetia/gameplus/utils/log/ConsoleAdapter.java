/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): its log adapter writing to android.util.Log. */
package com.nornetia.gameplus.utils.log;

public class ConsoleAdapter {
	private final int level;

	public ConsoleAdapter(int level) {
		this.level = level;
	}

	void debug(String tag, String message) {
		if (level <= android.util.Log.DEBUG)
			android.util.Log.d(tag, message);
	}

	void error(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
