/*
 * Runs GPushInterface and GPushService end to end under Robolectric, against the server object
 * created in setUp. setUp resets GPushInterface's statics by reflection and writes the server's
 * dispatcher URL. Each test creates services through createService, delivers by hand the starts
 * that GPushInterface issues, and waits on the publishes the server records, matched by their JSON
 * type and data. The helpers poll in 50 ms steps for up to about 15 s and idle the main looper
 * between checks, because posts from the service code only run when the test idles the looper.
 */
package com.belvatro.sdgpushnotificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.dorveno.fenshuajiang.client.GameClientActivity;
import com.jallevio.engine.ShadowShellClient;

import com.nornetia.bop.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Each job of GPush, run against the push server stand-in, with the test playing Android's part for the service. */
@RunWith(RobolectricTestRunner.class)
public class GPushJobsTest {
	private Application app;
	private String appId;
	private GPushServerStandIn server;
	/**
	 * Every service controller that is created, so tearDown can destroy each one.
	 */
	private final List<ServiceController<GPushService>> services = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		appId = app.getString(R.string.gpush_app_id);
		// GPushInterface keeps its state in statics, which outlive a test
		for (Field f : GPushInterface.class.getDeclaredFields()) {
			f.setAccessible(true);
			// Booleans are reset to false, except m_bIsAdaptCurrentRom, which is set to true;
			// fields not named here keep their values.
			if (f.getType() == boolean.class) f.setBoolean(null, f.getName().equals("m_bIsAdaptCurrentRom"));
			else if (f.getName().equals("m_pushInfo")) f.set(null, new GPushContextPushInfo());
			else if (f.getName().equals("m_pushServiceBinder")) f.set(null, null);
			else if (f.getName().equals("m_nRomType")) f.setInt(null, 0);
		}
		server = new GPushServerStandIn();
		// Writes server.dispatcherUrl() into GPushDispatcherInfo.dat under the app's files dir
		// before any test body runs.
		GPushBaseUtility.writeTxtFile(new File(app.getFilesDir(), "GPushDispatcherInfo.dat").getPath(), server.dispatcherUrl(), false);
	}

	@After
	public void tearDown() throws Exception {
		for (ServiceController<GPushService> svc : services) {
			if (server.clientCount() > 0) svc.destroy(); // disconnects from the server (it can only once connected)
		}
		server.close();
	}

	/** Creates the push service and answers GPushInterface's bind with its binder, as Android would. */
	private GPushService createService() {
		Intent intent = new Intent(GPushInterface.GPUSH_SERVICE_ACTION_NAME).setPackage(app.getPackageName());
		ServiceController<GPushService> svc = Robolectric.buildService(GPushService.class, intent).create();
		// Registers onBind's binder for this intent, so a bindService with an equal intent
		// connects to this controller's service instead of failing to resolve.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, GPushService.class), svc.get().onBind(intent));
		services.add(svc);
		return svc.get();
	}

	/** The next start of the push service with that extra (it may come from a thread of GPushInterface). */
	private Intent startedPushService(String extra) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			// Each pass drains every queued start, and starts that do not match are consumed and
			// lost; a null extra accepts any start with the push action.
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
				if (GPushInterface.GPUSH_SERVICE_ACTION_NAME.equals(intent.getAction()) && (extra == null || intent.hasExtra(extra))) return intent;
			// Idling lets main-looper posts issue further starts; 300 passes of 50 ms give up
			// after about 15 s.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		throw new AssertionError("push service not started");
	}

	private static JSONObject json(String str) {
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			// Rethrown as an unchecked error, so json can be used inside lambda predicates.
			throw new AssertionError(e);
		}
	}

	private static int type(GPushServerStandIn.Publish p) {
		// Gives -1 when the payload has no type, so that publish matches no type check.
		return json(p.payload).optInt("type", -1);
	}

	private static String data(GPushServerStandIn.Publish p) {
		return json(p.payload).optString("data");
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** init, with the service created, started and bound as Android would; returns once the server has the register. */
	private GPushService registeredService() throws Exception {
		GPushService service = createService();
		GPushInterface.init(app, appId);
		// The start carrying "appid" is passed to onStartCommand by hand with startId 1, and then
		// the looper is idled.
		service.onStartCommand(startedPushService("appid"), 0, 1);
		idle();
		server.await(p -> type(p) == 1, 15000);
		return service;
	}

	/** Pushes a message and waits for its receipt (a type 100 publish with its msgId). */
	private void push(int msgId, String json) throws Exception {
		// Receipts already counted for this msgId serve as the baseline, so pushing the same id
		// twice waits for a new receipt; the second push(7) starts at 1 and waits for 2.
		long acks = receipts(msgId);
		server.push(app.getPackageName(), json);
		for (int i = 0; i < 300 && receipts(msgId) == acks; i++) {
			Thread.sleep(50);
		}
		assertTrue("no receipt of " + msgId, receipts(msgId) > acks);
		// Idles so that the notification and broadcasts posted after the receipt are in place
		// before the caller asserts.
		idle();
	}

	/** The app's entry in push_app_infos.json once its text holds every mark (it is written about 5 s after the last change). */
	private JSONObject savedAppInfo(String... marks) throws Exception {
		File file = new File(GPushBaseUtility.getPushFilesDir(app), "push_app_infos.json");
		String saved = "";
		// Marks are matched as substrings of the whole file text, not as field checks. The file is
		// reread every 50 ms for about 15 s, and only the first app_infos entry is returned.
		for (int i = 0; i < 300 && !Arrays.stream(marks).allMatch(saved::contains); i++) {
			Thread.sleep(50);
			idle();
			saved = String.valueOf(GPushBaseUtility.readTxtFile(file.getPath()));
		}
		return json(saved).getJSONArray("app_infos").getJSONObject(0);
	}

	private long receipts(int msgId) {
		// The receipt data holds the id as text, hence the "" + msgId comparison.
		return server.publishes.stream().filter(p -> type(p) == 100 && data(p).equals("" + msgId)).count();
	}

	private List<Notification> notificationsTitled(String title) {
		List<Notification> list = new ArrayList<>();
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			// A missing title becomes "null" instead of throwing.
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) list.add(n);
		}
		return list;
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> list = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) list.add(intent);
		}
		return list;
	}

	@Test
	public void initRegistersAppWithPushServer() throws Exception {
		registeredService();

		// A timeout of 0 here, since registeredService already awaited the register.
		GPushServerStandIn.Publish register = server.await(p -> type(p) == 1, 0);
		assertEquals(appId, json(register.payload).getString("appId"));
		assertEquals("appVersion=1.0.0", data(register));
		assertEquals("com.nornetia.bop", register.topic);
		assertEquals(GPushInterface.getDeviceID(app), register.clientId);
	}

	@Test
	public void settingsGoThroughBoundServiceIntoPushAppInfosAndAreRestored() throws Exception {
		GPushService service = createService();
		GPushInterface.init(app, appId);
		// made before the bind: held, and applied when it binds
		GPushInterface.setAliasAndTags(app, "hero", new HashSet<>(Arrays.asList("vip", "bad tag")));
		service.onStartCommand(startedPushService("appid"), 0, 1);
		idle();
		// Both publishes carry the values set before the bind: type 5 carries the alias and type 3
		// carries the tag.
		server.await(p -> type(p) == 5 && data(p).equals("hero"), 15000);
		server.await(p -> type(p) == 3 && data(p).equals("vip"), 15000);

		// Stop and resume only flip the reported state here; no publish is awaited for them.
		GPushInterface.stopPush(app);
		assertTrue(GPushInterface.isPushStopped(app));
		GPushInterface.resumePush(app);
		assertFalse(GPushInterface.isPushStopped(app));
		GPushInterface.setAliasAndTags(app, "", new HashSet<String>());
		// An empty alias and an empty tag set produce a type 6 and a type 4 publish.
		server.await(p -> type(p) == 6, 15000);
		server.await(p -> type(p) == 4, 15000);
		GPushInterface.setAliasAndTags(app, "hero", Collections.singleton("vip"));
		GPushInterface.setPushTime(app, new HashSet<>(Arrays.asList(1, 2)), 8, 22);
		GPushInterface.setSilenceTime(app, 12, 30, 14, 10);
		GPushInterface.setLatestNotificationNumber(app, 6);
		GPushBasicNotificationBuilder basic = new GPushBasicNotificationBuilder();
		basic.setStatusbarIcon(R.drawable.icon);
		GPushInterface.setBasicNotificationBuilder(app, basic);
		GPushCustomNotificationBuilder custom = new GPushCustomNotificationBuilder();
		custom.setLargeIcon(R.drawable.icon);
		GPushInterface.setCustomNotificationBuilder(app, 1, custom);

		// Waits for both marks, the alias and the custom builder set last, before reading any
		// value; the keys below are matched exactly as they are written to the file.
		JSONObject info = savedAppInfo("hero", "custom_builder_infos");
		assertEquals("hero", info.getString("alias"));
		assertEquals("vip", info.getString("tags"));
		assertEquals(22, info.getInt("push_time_end_hour"));
		assertEquals(30, info.getInt("slience_time_start_minute"));
		assertEquals(6, info.getInt("max_reserved_notifications"));
		assertEquals(R.drawable.icon, info.getJSONObject("bacis_builder_info").getInt("bacis_builder_status_bar_icon"));
		assertEquals(1, info.getJSONArray("custom_builder_infos").getJSONObject(0).getInt("custom_builder_id"));

		// a service created again restores the app from it: registers it and binds its alias and tags
		server.publishes.clear();
		createService();
		server.await(p -> type(p) == 1, 15000);
		server.await(p -> type(p) == 5 && data(p).equals("hero"), 15000);
		server.await(p -> type(p) == 3 && data(p).equals("vip"), 15000);
	}

	@Test
	public void notificationMessageIsShownAcknowledgedAndItsClickReported() throws Exception {
		GPushService service = registeredService();

		// A type 0 message with title T and description D; push returns only after its type 100
		// receipt.
		push(7, "{\"msgId\":7,\"type\":0,\"msg\":{\"title\":\"T\",\"description\":\"D\"}}");
		List<Notification> shown = notificationsTitled("T");
		assertEquals(1, shown.size());
		assertEquals("D", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(R.drawable.icon, shown.get(0).getSmallIcon().getResId());
		// The first monitor broadcast is the received notice; the click below adds a second one.
		assertEquals("notification_received", broadcasts(GPushInterface.NOTIFICATION_MONITOR_RECEIVER_ACTION_NAME).get(0).getStringExtra("type"));

		// the click goes to the service, which opens the message's intent and reports it
		service.onStartCommand(shadowOf(shown.get(0).contentIntent).getSavedIntent(), 0, 2);
		// The click is reported as a type 101 publish carrying "7".
		server.await(p -> type(p) == 101 && data(p).equals("7"), 15000);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(GameClientActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("T", opened.getStringExtra(GPushInterface.NOTIFICATION_CONTENT_TITLE));
		assertEquals("click", broadcasts(GPushInterface.NOTIFICATION_MONITOR_RECEIVER_ACTION_NAME).get(1).getStringExtra("type"));
		// No broadcast leaves the app: every sent intent names this package.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) assertEquals(app.getPackageName(), sent.getPackage());
	}

	@Test
	public void notificationsShowTheirTextAndReportTheirOwnClickAndDelete() {
		// custom layout ids of which one is not in the app: title and text are set as plain
		Intent shown = new Intent().putExtra("package_name", app.getPackageName()).putExtra("notification_title", "T")
				.putExtra("layout_id", R.layout.gl_qrcode_login_confirm).putExtra("layout_icon_id", R.id.login_confirm)
				.putExtra("layout_title_id", R.id.login_cancel).putExtra("layout_text_id", 1);
		// Both notifications share the same extras except notification_id and msg_id.
		new GPushNotificationReceiver().onReceive(app, new Intent(shown).putExtra("notification_id", 20).putExtra("msg_id", 1));
		new GPushNotificationReceiver().onReceive(app, new Intent(shown).putExtra("notification_id", 21).putExtra("msg_id", 2));
		assertEquals(2, notificationsTitled("T").size());
		// Reading notification 20 after 21 was posted checks that its delete intent kept msg_id 1
		// rather than taking the later msg_id 2.
		Intent delete = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(20).deleteIntent).getSavedIntent();
		assertEquals("cancel", delete.getStringExtra("type"));
		assertEquals(1, delete.getIntExtra("msg_id", -1));
	}

	@Test
	public void customMessageIsBroadcastToTheApp() throws Exception {
		registeredService();

		// A type 1 message whose msg is the plain string "hello".
		push(8, "{\"msgId\":8,\"type\":1,\"msg\":\"hello\"}");
		Intent custom = broadcasts(GPushInterface.CUSTOM_MSG_RECEIVED_RECEIVER_NAME).get(0);
		assertEquals("hello", custom.getStringExtra(GPushInterface.CUSTOM_MSG_EXTRA));
		assertEquals(8, custom.getIntExtra(GPushInterface.CUSTOM_MSG_ID, -1));
		assertEquals(app.getPackageName(), custom.getStringExtra(GPushInterface.CUSTOM_MSG_APP_PACKAGE_NAME));
		assertEquals(app.getPackageName(), custom.getPackage());
	}

	@Test
	public void registerForAnotherAppWithoutClassTakesThatAppsLauncher() throws Exception {
		ComponentName other = new ComponentName("com.other.game", "com.other.game.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
		// Only packagename and appid are given, with no class name; the launcher registered above
		// must be recorded as class_name.
		createService().onStartCommand(new Intent().putExtra("packagename", "com.other.game").putExtra("appid", "7"), 0, 1);
		assertEquals("com.other.game.Main", savedAppInfo("com.other.game").getString("class_name"));
	}

	@Test
	public void repeatedOutOfPushTimeAndStoppedNotificationsAreNotShown() throws Exception {
		registeredService();

		push(7, "{\"msgId\":7,\"type\":0,\"msg\":{\"title\":\"once\"}}");
		// The same msgId 7 again: push still waits for the second receipt, but only one
		// notification is shown.
		push(7, "{\"msgId\":7,\"type\":0,\"msg\":{\"title\":\"once\"}}");
		assertEquals(1, notificationsTitled("once").size());

		Time now = new Time();
		now.setToNow();
		// Start and end are both now + 12 h mod 24, e.g. at 9 the window is 21 to 21, so the
		// current hour falls outside it; the week days are null.
		GPushInterface.setPushTime(app, null, (now.hour + 12) % 24, (now.hour + 12) % 24);
		push(9, "{\"msgId\":9,\"type\":0,\"msg\":{\"title\":\"late\"}}");
		assertEquals(0, notificationsTitled("late").size());

		// Reopens the whole day, so that only stopPush can explain the missing notification.
		GPushInterface.setPushTime(app, null, 0, 23);
		GPushInterface.stopPush(app);
		push(10, "{\"msgId\":10,\"type\":0,\"msg\":{\"title\":\"stopped\"}}");
		assertEquals(0, notificationsTitled("stopped").size());
	}

	@Test
	public void xiaomiPushRegistersWithItsRegIdAndForwardsClicks() throws Exception {
		ShadowBuild.setManufacturer("Xiaomi");
		// Serves the config at /gpush.json and passes the returned string to initWithCloudConfig;
		// its rom_id 1 is the code GPushDeviceInfoMgr.getROMType gives for the Xiaomi manufacturer
		// set above.
		String config = server.put("/gpush.json", "{\"channels_gpush_infos\":[{\"channel_id\":\"1001\","
				+ "\"gpush_infos\":[{\"rom_id\":1,\"app_id\":\"mi-app\",\"app_key\":\"mi-key\"}]}]}");
		GPushService service = createService();
		GPushInterface.initWithCloudConfig(app, appId, config);
		// the service starts once the Xiaomi service has delivered the registration id
		service.onStartCommand(startedPushService("appid"), 0, 1);
		idle();
		String register = data(server.await(p -> type(p) == 1, 15000));
		// The register data must carry the Xiaomi registration id and the app id from the config.
		assertTrue(register, register.contains("mi_push_reg_id=" + MiPushClient.getRegId(app)));
		assertTrue(register, register.contains("mi_push_app_id=mi-app"));

		// the Xiaomi service reports a click on its notification of GPush message 12
		HashMap<String, String> extra = new HashMap<>();
		extra.put("gpush_msg_id", "12");
		extra.put("openType", "0");
		// A clicked broadcast as the Xiaomi SDK receiver gets it, with GPush msg id 12 and open
		// type 0 in the extra map; it leads to a start carrying "msg_source".
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_CLICKED).putExtra("extra", extra));
		service.onStartCommand(startedPushService("msg_source"), 0, 2);
		server.await(p -> type(p) == 101 && data(p).equals("12"), 15000);
		Intent monitor = broadcasts(GPushInterface.NOTIFICATION_MONITOR_RECEIVER_ACTION_NAME).get(0);
		assertEquals("click", monitor.getStringExtra("type"));
		// The monitor broadcast names the source as from_mi_push.
		assertEquals("from_mi_push", monitor.getStringExtra("msg_source"));

		// a click whose extras hold no open type is reported too
		extra.remove("openType");
		extra.put("gpush_msg_id", "13");
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_CLICKED).putExtra("extra", extra));
		service.onStartCommand(startedPushService("msg_source"), 0, 3);
		// Message 13, which has no openType, must also produce a type 101 publish.
		server.await(p -> type(p) == 101 && data(p).equals("13"), 15000);
		// one without a state counts as received
		service.onStartCommand(new Intent().putExtra("msg_source", "from_mi_push").putExtra("msg_type", "notification_msg")
				.putExtra("package_name", app.getPackageName()).putExtra("msg_id", 14), 0, 4);
		// Message 14 arrives as a notification_msg with no state and gets a type 100 receipt.
		server.await(p -> type(p) == 100 && data(p).equals("14"), 15000);
		assertEquals("notification_received", broadcasts(GPushInterface.NOTIFICATION_MONITOR_RECEIVER_ACTION_NAME).get(2).getStringExtra("type"));
		// The msg_extra "hi" of a transparent_transmission_msg is forwarded in the custom-message
		// broadcast.
		service.onStartCommand(new Intent().putExtra("msg_source", "from_mi_push").putExtra("msg_type", "transparent_transmission_msg")
				.putExtra("package_name", app.getPackageName()).putExtra("msg_id", 15).putExtra("msg_extra", "hi"), 0, 5);
		assertEquals("hi", broadcasts(GPushInterface.CUSTOM_MSG_RECEIVED_RECEIVER_NAME).get(0).getStringExtra(GPushInterface.CUSTOM_MSG_EXTRA));
		for (Intent sent : shadowOf(app).getBroadcastIntents()) assertEquals(app.getPackageName(), sent.getPackage());
	}

	@Test
	@Config(shadows = ShadowShellClient.class, instrumentedPackages = "com.jallevio.shellclient")
	public void xiaomiWithoutVendorConfigRunsEverySettingOnGPush() throws Exception {
		ShadowBuild.setManufacturer("Xiaomi");
		GPushService service = createService();
		// InitPush: the shipped placeholder config can't be fetched, so no vendor params
		GameClientActivity activity = Robolectric.buildActivity(GameClientActivity.class).create().get();
		// Android runs the start before it connects the bind: wait for it without running the main looper
		Intent start = null;
		for (int i = 0; i < 300 && (start == null || !start.hasExtra("appid")); i++) {
			// Takes one started intent per pass, sleeping 50 ms only when the queue is empty, and
			// stops at the first start holding "appid".
			if ((start = shadowOf(app).getNextStartedService()) == null) Thread.sleep(50);
		}
		service.onStartCommand(start, 0, 1);
		idle();
		server.await(p -> type(p) == 1, 15000);

		JSONObject info = savedAppInfo("custom_builder_id");
		// 6 and the icon are the values expected from the settings the activity applies during
		// create.
		assertEquals(6, info.getInt("max_reserved_notifications"));
		assertEquals(R.drawable.icon, info.getJSONObject("bacis_builder_info").getInt("bacis_builder_status_bar_icon"));

		GPushInterface.stopPush(activity);
		assertTrue(GPushInterface.isPushStopped(activity));
		// With push stopped through the activity context, message 13 is still acknowledged but
		// shows no notification.
		push(13, "{\"msgId\":13,\"type\":0,\"msg\":{\"title\":\"stopped\"}}");
		assertEquals(0, notificationsTitled("stopped").size());
	}

	@Test
	public void bootAndTimeTickStartTheServiceAgain() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast alone leads to a push service start carrying appid.
		Intent boot = startedPushService("appid");
		createService().onStartCommand(boot, 0, 1);
		assertEquals(appId, json(server.await(p -> type(p) == 1, 15000).payload).getString("appId"));

		while (shadowOf(app).getNextStartedService() != null) ;
		// Starts left over from boot were drained above, so the next start found comes from the
		// time tick.
		new GPushTimeTickReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(app.getPackageName(), startedPushService(null).getPackage());

		// also for a host app without a launcher activity
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, GameClientActivity.class));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With the launcher activity removed, boot still starts the service with the app id.
		assertEquals(appId, startedPushService("appid").getStringExtra("appid"));
	}

	@Test
	public void deviceIdIsMadeFromImeiAndAndroidId() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		assertEquals("a1", GPushInterface.getAndroidID(app));
		// Without READ_PHONE_STATE the IMEI is empty, and the device ID stays the same across
		// calls.
		assertEquals("", GPushInterface.getImei(app));
		String id = GPushInterface.getDeviceID(app);
		assertEquals(id, GPushInterface.getDeviceID(app));

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("8654");
		assertEquals("8654", GPushInterface.getImei(app));
		// Once the permission is granted and IMEI 8654 is set, the device ID changes.
		assertNotEquals(id, GPushInterface.getDeviceID(app));
	}
}
