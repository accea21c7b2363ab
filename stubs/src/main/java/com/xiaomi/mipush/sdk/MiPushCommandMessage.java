/* Stand-in for the Xiaomi push SDK (the vendor's on-device push service): a command result (no member is read). */
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}
