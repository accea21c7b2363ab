/* Stand-in for the Xiaomi push SDK (the vendor's on-device push service): a message, read from the service's
 * broadcast extras (message_id, content, description, notify_id, and extra as a HashMap). */
package com.xiaomi.mipush.sdk;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
	private final Intent m_intent;

	MiPushMessage(Intent intent) {
		m_intent = intent;
	}

	public String getMessageId() {
		return m_intent.getStringExtra("message_id");
	}

	public String getContent() {
		return m_intent.getStringExtra("content");
	}

	public String getDescription() {
		return m_intent.getStringExtra("description");
	}

	public int getNotifyId() {
		return m_intent.getIntExtra("notify_id", 0);
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> getExtra() {
		return (HashMap<String, String>) m_intent.getSerializableExtra("extra");
	}
}
