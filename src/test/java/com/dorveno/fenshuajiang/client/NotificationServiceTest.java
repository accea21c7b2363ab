/*
 * Tests the notification service under Robolectric's paused main looper. A test writes a one-entry
 * JSON schedule into the app's private NotificationCfg.txt and starts the service. It then
 * advances the looper's clock with idle and counts what is showing through the shadow
 * NotificationManager. cfgAt builds the entry from that same shadowed clock, so its hour and
 * minute sit a chosen offset from what the service sees as now.
 */
package com.dorveno.fenshuajiang.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jallevio.shellclient.NotificationService;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

/** NotificationCfg.txt's schedule: each entry daily at its hour:minute while the service runs. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jallevio.shellclient")
public class NotificationServiceTest {
	/** One entry at the minute the service's clock shows offsetMs from now. */
	static String cfgAt(long offsetMs) {
		Calendar at = Calendar.getInstance();
		// Reads ShadowSystem's clock, the one idleFor advances. At 10:30:20 with offsetMs -60 000,
		// the entry is 10:29, a minute that has already passed today.
		at.setTimeInMillis(ShadowSystem.currentTimeMillis() + offsetMs);
		// Only hour and minute go into the entry and seconds are dropped, so the next firing is at
		// the start of that minute, up to 59 s off the offset.
		return "[{\"title\":\"T\",\"content\":\"C\",\"hour\":" + at.get(Calendar.HOUR_OF_DAY)
				+ ",\"minute\":" + at.get(Calendar.MINUTE) + "}]";
	}

	static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The shadow keeps each notification posted and not cancelled, so size() counts what is
	 * showing.
	 */
	static ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	/**
	 * Runs the main-looper tasks due within d while moving the shadowed clock forward, so delayed
	 * posts fire in time order.
	 */
	static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** Runs the service as started and checks the entry shows only once the clock has moved that far. */
	static ServiceController<NotificationService> assertPostedWithin(Intent started, int minutes) {
		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
		assertEquals(0, notifications().size());
		idle(Duration.ofMinutes(minutes));
		// get(0) throws if nothing was posted, which fails the test.
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("C", n.extras.getString(Notification.EXTRA_TEXT));
		return service;
	}

	@Test
	public void passedTimeWaitsForTomorrowThenRepeatsDailyUntilStopped() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileOutputStream fos = context.openFileOutput("NotificationCfg.txt", Context.MODE_PRIVATE);
		fos.write(cfgAt(-60_000L).getBytes());
		fos.close();
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		// Traced from 10:30:20: the next firing is 10:29:00 tomorrow, and 23 h 58 min later the
		// clock reads 10:28:20, still short of it.
		idle(Duration.ofHours(24).minusMinutes(2));
		assertEquals(0, notifications().size());
		// One more minute reaches 10:29:20, just past the firing.
		idle(Duration.ofMinutes(1));
		assertEquals(1, notifications().size());
		// Cleared so that the next count sees only a new post.
		manager().cancelAll();
		idle(Duration.ofHours(24));
		assertEquals(1, notifications().size());
		manager().cancelAll();
		// Once destroyed, the service must post nothing, even over two more days.
		service.destroy();
		idle(Duration.ofDays(2));
		assertEquals(0, notifications().size());
	}
}
