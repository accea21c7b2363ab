/* Stand-in for the Meizu (Flyme) push SDK (the vendor's on-device push service): a status callback argument (no member is read). */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
