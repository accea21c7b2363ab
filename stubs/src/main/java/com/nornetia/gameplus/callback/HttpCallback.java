/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): the reply of its HTTP request. */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface HttpCallback {
	void callback(int statusCode, String responseMsg, Map<?, ?> responseParams);
}
