/* Stand-in for the Meizu (Flyme) push SDK (the vendor's on-device push service): the register status, "200" on success. */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
	public String code;
}
