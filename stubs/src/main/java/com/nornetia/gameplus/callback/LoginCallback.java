/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): the callback of a view it opens. */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface LoginCallback {
	void callback(int code, String message, Map<String, String> data);
}
