/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): its logger, passing each line to the added adapters. */
package com.nornetia.gameplus.utils.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Log {
	private static final List<ConsoleAdapter> adapters = new CopyOnWriteArrayList<ConsoleAdapter>();

	public static void addAdapter(ConsoleAdapter adapter) {
		adapters.add(adapter);
	}

	public static void debug(String tag, String message) {
		for (ConsoleAdapter a : adapters)
			a.debug(tag, message);
	}

	public static void error(String tag, String message) {
		for (ConsoleAdapter a : adapters)
			a.error(tag, message);
	}
}
