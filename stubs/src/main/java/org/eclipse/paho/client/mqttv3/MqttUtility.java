/* Stand-in for the MqttUtility class of the modified Paho MQTT client GPush was written against (absent from
 * Paho 1.2.5): it keeps the Android context for the client. */
package org.eclipse.paho.client.mqttv3;

import android.content.Context;

public class MqttUtility {
	private static Context s_context;

	public static void SetMqttContext(Context context) {
		s_context = context;
	}
}
