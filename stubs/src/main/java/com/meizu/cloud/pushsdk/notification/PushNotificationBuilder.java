/* Stand-in for the Meizu (Flyme) push SDK (the vendor's on-device push service): the notification builder
 * passed to onUpdateNotificationBuilder (no member is used). */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
