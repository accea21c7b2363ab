/*
 * Robolectric tests that pin the push manager's rules. Covered are day and hour push windows,
 * minute-exact silence windows, tag filtering, a capped notification id list, a save and load
 * round trip through the push info JSON file, the push files directory fallback, and how two
 * vendor receivers turn payloads into started service intents. Before each test a fresh manager is
 * initialised with the application, and a context is built whose package name is the key that
 * later calls use. Most tests call addContext before any setter touches that context.
 */
package com.belvatro.sdgpushnotificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;

import com.huawei.android.pushagent.PushReceiver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the GPush jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GPushRulesTest {
	private Application app;
	private GPushContextPushInfoMgr mgr;
	private GPushContextInfo context;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		mgr = new GPushContextPushInfoMgr();
		mgr.init(app);
		context = new GPushContextInfo();
		context.m_strPackageName = app.getPackageName();
		context.m_strClassName = "com.dorveno.fenshuajiang.client.GameClientActivity";
		context.m_strAppID = "7910001";
		context.m_strAppVersion = "1.0.0";
	}

	/**
	 * Only weekDay, hour and minute are set, and other Time fields keep their defaults, so these
	 * checks rely on just these three.
	 */
	private static Time at(int weekDay, int hour, int minute) {
		Time time = new Time();
		time.weekDay = weekDay;
		time.hour = hour;
		time.minute = minute;
		return time;
	}

	@Test
	public void pushTimeHoldsItsDaysAndWholeEndHour() {
		mgr.addContext(context);
		// Days 1 and 3 from 9 to 18: the end hour counts as a whole hour, so 18:59 is inside and
		// 19:00 is out; 8:59 is before the start and day 2 is not in the set.
		mgr.setPushTime(context, new HashSet<>(Arrays.asList(1, 3)), 9, 18);
		assertTrue(mgr.isInPushTime(context, at(1, 9, 0)));
		assertTrue(mgr.isInPushTime(context, at(3, 18, 59)));
		assertFalse(mgr.isInPushTime(context, at(1, 19, 0)));
		assertFalse(mgr.isInPushTime(context, at(1, 8, 59)));
		assertFalse(mgr.isInPushTime(context, at(2, 12, 0)));

		// An empty day set lets every day through, so day 2 now passes.
		mgr.setPushTime(context, new HashSet<Integer>(), 9, 18);
		assertTrue(mgr.isInPushTime(context, at(2, 12, 0)));
	}

	@Test
	public void silenceTimeComparesTheTimeOfDay() {
		mgr.addContext(context);
		// The window is 12:30 to 14:10, inclusive at both ends. 13:20 is inside even though its
		// minute 20 is below the start minute 30, so hour and minute are compared together as a
		// time of day, not field by field.
		mgr.setSilenceTime(context, 12, 30, 14, 10);
		assertTrue(mgr.isPushInSilenceTime(context, at(0, 13, 45)));
		assertTrue(mgr.isPushInSilenceTime(context, at(0, 13, 20)));
		assertTrue(mgr.isPushInSilenceTime(context, at(0, 12, 30)));
		assertTrue(mgr.isPushInSilenceTime(context, at(0, 14, 10)));
		assertFalse(mgr.isPushInSilenceTime(context, at(0, 12, 29)));
		assertFalse(mgr.isPushInSilenceTime(context, at(0, 14, 11)));
	}

	@Test
	public void tagFilterKeepsLettersDigitsUnderscoreAndChinese() {
		// Kept: "vip_2" and "公会"; dropped: tags holding a space, a hyphen or a comma.
		assertEquals(new HashSet<>(Arrays.asList("vip_2", "公会")),
				GPushInterface.filterValidTags(new HashSet<>(Arrays.asList("vip_2", "公会", "bad tag", "a-b", "x,y"))));
	}

	@Test
	public void notificationIdsAreCappedByEvictingTheOldest() {
		mgr.addContext(context);
		// With a cap of 3 the first three adds return -1 because nothing is evicted. The fourth
		// add returns 5, the oldest id, which it pushes out.
		mgr.setLatestNotificationNumber(context, 3);
		assertEquals(-1, mgr.addNotificationID(context.m_strPackageName, 5));
		assertEquals(-1, mgr.addNotificationID(context.m_strPackageName, 6));
		assertEquals(-1, mgr.addNotificationID(context.m_strPackageName, 7));
		assertEquals(5, mgr.addNotificationID(context.m_strPackageName, 8));
		// Deleting 7 leaves 6 and 8, so 9 fits without eviction and the list stays oldest first:
		// 6, 8, 9.
		mgr.deleteNotificationById(context.m_strPackageName, 7);
		assertEquals(-1, mgr.addNotificationID(context.m_strPackageName, 9));
		assertEquals(Arrays.asList(6, 8, 9), mgr.getContextPushInfo(context.m_strPackageName).m_listNotificationIDs);
	}

	@Test
	public void pushAppInfosSurviveSaveAndLoad() throws Exception {
		Map<String, String> vendor = new HashMap<>();
		vendor.put("mi_push_reg_id", "r1");
		mgr.addContext(context, vendor);
		mgr.setPushTime(context, new HashSet<>(Arrays.asList(1, 5)), 8, 22);
		mgr.setSilenceTime(context, 12, 30, 14, 10);
		mgr.setAliasAndTags(context, "hero", Arrays.asList("vip", "公会"));
		GPushBasicNotificationBuilder basic = new GPushBasicNotificationBuilder();
		basic.setStatusbarIcon(11);
		basic.setNotificationDefaults(0);
		basic.setNotificationFlags(4);
		mgr.setBasicNotificationBuilder(context, basic);
		GPushCustomNotificationBuilder custom = new GPushCustomNotificationBuilder();
		custom.setCustomLayout(21, 22, 23, 24);
		custom.setNotificationSound(25);
		custom.setLargeIcon(26);
		mgr.setCustomNotificationBuilder(context, 2, custom);

		File file = new File(GPushBaseUtility.getPushFilesDir(app), "push_app_infos.json");
		// written about 5 s after a change
		for (int i = 0; i < 300 && !String.valueOf(GPushBaseUtility.readTxtFile(file.getPath())).contains("custom_builder_sound_id"); i++) {
			// Polls up to 300 times 50 ms, about 15 s, until the key of the custom builder, the
			// last value set, shows up in the file.
			Thread.sleep(50);
		}
		// A second manager that never had addContext called, so every value checked below must
		// come from the file.
		GPushContextPushInfoMgr loader = new GPushContextPushInfoMgr();
		loader.init(app);
		List<GPushContextPushInfo> loaded = loader.laodAppPushInfos(app);
		assertEquals(1, loaded.size());
		GPushContextPushInfo info = loaded.get(0);
		assertEquals("7910001", info.m_strAppID);
		assertEquals(new HashSet<>(Arrays.asList(1, 5)), info.m_setPushDays);
		assertEquals(22, info.m_nPushEndHour);
		assertEquals(10, info.m_nSlienceTimeEndMinute);
		assertEquals("hero", info.m_strAlias);
		assertEquals(new HashSet<>(Arrays.asList("vip", "公会")), info.m_setTags);
		assertEquals(vendor, info.m_mapVendorPushsParams);
		assertEquals(11, info.m_basicBuilder.getStatusbarIcon());
		assertEquals(0, info.m_basicBuilder.getNotificationDefaults());
		assertEquals(4, info.m_basicBuilder.getNotificationFlags());
		GPushCustomNotificationBuilder back = info.m_mapCustomBuilder.get(2);
		assertEquals(24, back.getLayoutTextId());
		assertEquals(25, back.getNotificationSound());
		assertEquals(26, back.getLargeIcon());
		// 8:00 on day 5 passes: day 5 was saved and the start hour 8 is inclusive.
		assertTrue(loader.isInPushTime(context, at(5, 8, 0)));
	}

	@Test
	public void pushFilesDirIsFoundWithoutExternalFilesDir() {
		// storage is not mounted, so a device has no external files dir for the app
		assertTrue(GPushBaseUtility.getPushFilesDir(new ContextWrapper(app) {
			@Override
			public File getExternalFilesDir(String type) {
				return null;
			}
		}).endsWith("/com.belvatro.sdgpushnotificationservice"));
	}

	/**
	 * Each receiver call below starts one service; this takes them in start order.
	 */
	private Intent startedService() {
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void vendorPayloadsAreParsedIntoMsgIdAndExtra() {
		Bundle event = new Bundle();
		// The id 3 comes from the object holding gpush_msg_id, yet the extra's "a" is "2", so for
		// a key shared between array objects the later object's value is the one kept.
		event.putString("pushMsg", "[{\"gpush_msg_id\":\"3\",\"a\":\"1\"},{\"a\":\"2\"}]");
		new GPushHuaweiPushEventReceiver().onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, event);
		Intent clicked = startedService();
		assertEquals(3, clicked.getIntExtra("msg_id", -1));
		assertEquals("2", ((Map<?, ?>) clicked.getSerializableExtra("msg_extra")).get("a"));
		assertEquals("msg_clicked", clicked.getStringExtra("msg_state"));

		// An object under gpush_user_data is passed on as a JSON string, not as a map.
		new GPushHuaweiPushEventReceiver().onPushMsg(app, "{\"gpush_msg_id\":4,\"gpush_user_data\":{\"k\":\"v\"}}".getBytes(StandardCharsets.UTF_8), new Bundle());
		Intent passThrough = startedService();
		assertEquals(4, passThrough.getIntExtra("msg_id", -1));
		assertEquals("{\"k\":\"v\"}", passThrough.getStringExtra("msg_extra"));

		// Keys other than the id become the extra map, with the number 1 read back as the string
		// "1", and the source is tagged for this vendor.
		new GPushFlymePushMsgReceiver().onNotificationArrived(app, "t", "c", "{\"gpush_msg_id\":5,\"x\":1}");
		Intent arrived = startedService();
		assertEquals(5, arrived.getIntExtra("msg_id", -1));
		assertEquals("1", ((Map<?, ?>) arrived.getSerializableExtra("msg_extra")).get("x"));
		assertEquals("from_meizu_push", arrived.getStringExtra("msg_source"));

		new GPushFlymePushMsgReceiver().onMessage(app, "{\"gpush_msg_id\":6,\"gpush_user_data\":\"plain\"}");
		Intent message = startedService();
		assertEquals(6, message.getIntExtra("msg_id", -1));
		assertEquals("plain", message.getStringExtra("msg_extra"));

		// The Intent form reads the payload from its "message" extra; an Intent without one still
		// starts a service, but with no msg_id.
		new GPushFlymePushMsgReceiver().onMessage(app, new Intent().putExtra("message", "{\"gpush_msg_id\":7,\"gpush_user_data\":\"flyme3\"}"));
		Intent flyme3 = startedService();
		assertEquals(7, flyme3.getIntExtra("msg_id", -1));
		assertEquals("flyme3", flyme3.getStringExtra("msg_extra"));
		new GPushFlymePushMsgReceiver().onMessage(app, new Intent());
		assertFalse(startedService().hasExtra("msg_id"));
	}
}
