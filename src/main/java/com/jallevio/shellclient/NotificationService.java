/*
 * A main-looper Handler is the only state the methods share. onStartCommand clears it, parses the
 * config through readCfg and calls schedule once per item; each scheduled Runnable shows its
 * notification and re-posts itself a day later. onDestroy clears the same Handler, so pending and
 * repeating posts all end with the service.
 */
package com.jallevio.shellclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 本地通知服务：读取 ShellClient.updateNotificationFile 写入的 NotificationCfg.txt，
 * 一个 JSON 数组，每项 {"title","content","hour","minute"} 每天在该时刻发出一条通知。
 * 服务运行期间按时发出，停止服务即丢弃尚未发出的通知。
 */
public class NotificationService extends Service {
	static final String CFG_FILE = "NotificationCfg.txt";
	static final String CHANNEL_ID = "game_notification";
	/**
	 * 86,400,000 ms, used both to move a time already passed to tomorrow and as the repeat
	 * interval.
	 */
	static final long ONE_DAY = 24L * 60 * 60 * 1000;

	private Handler m_Handler = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Tied to the main looper, so notifications are built on the UI thread and the posts
		// outlive each start command.
		m_Handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Earlier posts are cleared first, so a repeated start reschedules from the current file
		// instead of doubling up; if the file is now missing, nothing stays scheduled.
		m_Handler.removeCallbacksAndMessages(null);
		try {
			JSONArray items = new JSONArray(readCfg());
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// The index i serves as both the notification id and the PendingIntent request
				// code, so each item replaces its own earlier notification. A missing or
				// non-integer hour or minute throws and ends the loop, and the items before it
				// stay scheduled.
				schedule(i, item.optString("title"), item.optString("content"), item.getInt("hour"), item.getInt("minute"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The intent is never read, so a sticky restart rereads the file like any other start.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// 停止服务时丢弃尚未到点的通知
		m_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private String readCfg() throws Exception {
		InputStream is = openFileInput(CFG_FILE);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = 0;
		while ((length = is.read(buffer)) > 0) {
			bos.write(buffer, 0, length);
		}
		is.close();
		// The bytes are decoded with the platform default charset.
		return new String(bos.toByteArray());
	}

	// 到下一个 hour:minute 时发出，之后每天同一时刻再发
	private void schedule(final int id, final String title, final String content, int hour, int minute) {
		long now = System.currentTimeMillis();
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(now);
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, minute);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// Example: at 21:30, an item for 20:00 gets a delay of -1.5 h, a day is added, and the
		// delay becomes 22.5 h; at exactly 20:00:00.000 the delay is 0 and also moves to tomorrow.
		long delay = next.getTimeInMillis() - now;
		if (delay <= 0)
			delay += ONE_DAY;
		m_Handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNotification(id, title, content);
				// Later runs use a fixed 24-hour delay instead of recomputing the wall-clock time.
				m_Handler.postDelayed(this, ONE_DAY);
			}
		}, delay);
	}

	private void showNotification(int id, String title, String content) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes nothing, so doing it for every
			// notification is fine.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		// 点击通知打开游戏
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(this, id, launch, PendingIntent.FLAG_UPDATE_CURRENT));
		nm.notify(id, builder.build());
	}
}
