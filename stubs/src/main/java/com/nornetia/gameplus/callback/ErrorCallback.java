/* Stand-in for the GamePlus sign-in/billing SDK (the vendor's account and payment service): the callback of a configuration or error-code request. */
package com.nornetia.gameplus.callback;

public interface ErrorCallback {
	void callback(int code, String message);
}
