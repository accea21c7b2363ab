/* Stand-in for the Huawei push SDK (the vendor's on-device push service): the receiver apps extend. */
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
