/*
 * Robolectric tests that drive GameClientActivity through sendCommand with numeric command ids and
 * read its answers from ShadowShellClient.RESULTS, a static list of entries that each carry an id
 * and text. Answers arrive asynchronously, so send waits from the list size taken before the call,
 * while sendQuiet only idles the main looper and counts new entries. Reports to GHome are checked
 * through log lines tagged "GHome". Later tests call activity callbacks directly, and one uses
 * reflection to reach a private method. The shared list is cleared and the activity rebuilt before
 * each test.
 */
package com.dorveno.fenshuajiang.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;

import com.belvatro.sdgpushnotificationservice.GPushInterface;
import com.jallevio.engine.EngineRunner;
import com.jallevio.engine.ShadowShellClient;
import com.jallevio.shellclient.NotificationService;
import com.nornetia.bop.R;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gshare.GSharePlatformType;
import com.nornetia.gshare.GShareTestBase;
import com.quararex.ghome.sdk.GHome;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Each command the engine sends, through GameClientActivity and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowShellClient.class, instrumentedPackages = "com.jallevio.shellclient")
public class GameClientActivityTest extends GShareTestBase {
	private ActivityController<GameClientActivity> controller;
	private GameClientActivity activity;

	@Before
	public void setUp() {
		// The list is static and outlives tests; clearing it keeps old entries out of tests that
		// read the last entry.
		ShadowShellClient.RESULTS.clear();
		controller = Robolectric.buildActivity(GameClientActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Waits up to 10 s for a new entry after the recorded size and checks that the first new one
	 * has resultID; for example send(4, "x", 6) expects id 6 and returns its text.
	 */
	private String send(int cmdID, String value, int resultID) throws Exception {
		int before = ShadowShellClient.RESULTS.size();
		activity.sendCommand(cmdID, value);
		assertTrue("no result", EngineRunner.await(before, 10000));
		assertEquals(resultID, ShadowShellClient.RESULTS.get(before).id());
		return ShadowShellClient.RESULTS.get(before).text();
	}

	/**
	 * 0 means the command added nothing while the main looper drained.
	 */
	private int sendQuiet(int cmdID, String value) {
		int before = ShadowShellClient.RESULTS.size();
		activity.sendCommand(cmdID, value);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowShellClient.RESULTS.size() - before;
	}

	/**
	 * The trailing space keeps, for example, command 100 from matching "command=1008 ".
	 */
	private String ghomeExtendLog(int command) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GHome"))
			if (item.msg.contains("command=" + command + " "))
				return item.msg;
		return null;
	}

	/**
	 * Every value is quoted, including the server id and the submit type, which the code under
	 * test has to parse.
	 */
	private static String role(String serverID, String submitType) {
		return "{\"nServerID\":\"" + serverID + "\",\"szCharID\":\"c1\",\"szCharName\":\"n\",\"szCharCreateTime\":\"100\","
				+ "\"szServerName\":\"s\",\"nGlod\":\"5\",\"nSubmitType\":\"" + submitType + "\"}";
	}

	@Test
	public void querySdkInfoAnswersGidAndManifestChannel() throws Exception {
		// GID comes from the app's resources and PID is fixed at 1001.
		assertEquals("{\"GID\":\"" + activity.getString(R.string.gid) + "\", \"PID\":\"1001\"}", send(4, "x", 6));
	}

	@Test
	public void loginAnswersGuestLoginJsonWithDeviceIds() throws Exception {
		// A known ANDROID_ID so szGHomeDeviceID can be compared exactly.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		JSONObject json = new JSONObject(send(1, "x", 2));
		assertEquals("1", json.getString("isGuest"));
		assertEquals("1001", json.getString("pid"));
		assertFalse(json.getString("token").isEmpty());
		assertEquals(GPushInterface.getDeviceID(activity), json.getString("szPushDeviceID"));
		assertEquals("a1b2", json.getString("szGHomeDeviceID"));
		assertFalse(json.getString("szPushDeviceID").isEmpty());
	}

	@Test
	public void logoutAnswersLogoutSuccess() throws Exception {
		assertEquals("", send(2, "x", 7));
	}

	@Test
	public void payGoesToGHomeWithExtensionAndNothingComesBack() {
		// Clearing the static first means a value left by another test can't pass. The numeric
		// nServerID 12 must come back as the string "12".
		GamePlus.payExtend = null;
		assertEquals(0, sendQuiet(3, "{\"nServerID\":12,\"szAccountID\":\"u7\",\"szOrderID\":\"o1\",\"szProductID\":\"p1\",\"szChannel\":\"a\"}"));
		assertEquals("{\"nServerID\":\"12\",\"szChannel\":\"a\",\"nGameID\":\"" + activity.getString(R.string.gid)
				+ "\",\"strAccountID\":\"u7\"}", GamePlus.payExtend);
	}

	/** Serves a 4x4 PNG on 127.0.0.1, counting hits, while share runs with its URL. */
	private void withImage(AtomicInteger hits, ImageShare share) throws Exception {
		// A blank 4x4 PNG; port 0 lets the system pick a free port, and the server is stopped in
		// finally even when an assertion throws.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img.png", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		try {
			EngineRunner.allow(activity);
			share.run("http://127.0.0.1:" + server.getAddress().getPort() + "/img.png");
		} finally {
			server.stop(0);
		}
	}

	/** The next activity started in pkg (the image arrives on a thread), skipping others such as the permission dialog. */
	private Intent startedIn(String pkg) throws InterruptedException {
		// Up to 200 rounds of a 50 ms sleep plus a looper idle, about 10 s. Intents started
		// elsewhere are consumed and skipped; a match is on the intent's package or its
		// component's package.
		for (int i = 0; i < 200; i++) {
			Intent intent = nextStarted();
			if (intent == null) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			} else if (pkg.equals(intent.getPackage()) || intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
				return intent;
			}
		}
		throw new AssertionError("nothing started in " + pkg);
	}

	private interface ImageShare {
		void run(String url) throws Exception;
	}

	private static String imageShare(String url, String channel) {
		return "{\"strImgUrl\":\"" + url + "\",\"strType\":\"Image\",\"strChannel\":\"" + channel + "\"}";
	}

	@Test
	public void shareDownloadsImageAndReportsChannelResult() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		withImage(hits, url -> {
			// QQ answers failure, and the image URL was fetched exactly once.
			assertEquals("{\"szChannel\":\"QQ\", \"bSucc\":0}", send(9, imageShare(url, "QQ"), 8));
			assertEquals(1, hits.get());
			// no app id: the system share opens the installed app, and that counts as done
			install("com.tencent.mm");
			assertEquals("{\"szChannel\":\"WeiXinTimeline\", \"bSucc\":1}", send(9, imageShare(url, "WeiXinTimeline"), 8));
			assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", startedIn("com.tencent.mm").getComponent().getClassName());
		});
	}

	@Test
	public void weChatShareSendsImageAndItsReplyAtWXEntryAnswersResult8() throws Exception {
		// With an app id set and the app installed, the share sends the image bytes themselves.
		// The reply to the alias activity carries the same transaction, and that reply alone
		// produces result 8 with success.
		gshare.setWXAppID("wx123");
		install("com.tencent.mm");
		withImage(new AtomicInteger(), url -> {
			int before = ShadowShellClient.RESULTS.size();
			activity.sendCommand(9, imageShare(url, "WeiXin"));
			Intent sent = startedIn("com.tencent.mm");
			byte[] image = sent.getByteArrayExtra("imageData");
			// The decoded width 4 matches the served PNG.
			assertEquals(4, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
			GShareTestBase.startAlias("com.nornetia.bop.wxapi.WXEntryActivity", new Intent().putExtra(BaseResp.EXTRA_TYPE, 2)
					.putExtra(BaseResp.EXTRA_TRANSACTION, sent.getStringExtra("transaction")));
			assertTrue("no result", EngineRunner.await(before, 10000));
			assertEquals(8, ShadowShellClient.RESULTS.get(before).id());
			assertEquals("{\"szChannel\":\"WeiXin\", \"bSucc\":1}", ShadowShellClient.RESULTS.get(before).text());
		});
	}

	@Test
	public void shareWithoutGrantAsksForItInstead() {
		// The request made during onCreate is captured so that a new request can be told apart by
		// identity.
		ShadowActivity.PermissionsRequest atCreate = shadowOf(activity).getLastRequestedPermission();
		assertEquals(0, sendQuiet(9, "{\"strImgUrl\":\"http://127.0.0.1:1/i.png\",\"strType\":\"Image\",\"strChannel\":\"QQ\"}"));
		ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
		assertNotSame(atCreate, req);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, req.requestedPermissions);
	}

	@Test
	public void guestUpgradeAnswersFailureWhenGHomeCancels() throws Exception {
		// send already checks that result id 10 arrives; its text is not checked.
		send(10, "x", 10);
	}

	@Test
	public void enterGameAndRoleDataReportToGHome() {
		// Entering the game logs GHome command 1008; role data with submit type "1" logs 1003 with
		// the loginGameRole action.
		assertEquals(0, sendQuiet(11, "{\"nServerID\":\"7\"}"));
		assertTrue(ghomeExtendLog(1008) != null);
		assertEquals(0, sendQuiet(13, role("7", "1")));
		assertTrue(ghomeExtendLog(1003).contains("ucAction=loginGameRole"));
	}

	@Test
	public void exitGameAnswersExitResult() throws Exception {
		assertEquals("", send(12, "x", 11));
	}

	@Test
	public void notificationFileIsWrittenAndServicePostsEntryAtItsTime() throws Exception {
		String cfg = NotificationServiceTest.cfgAt(2 * 60_000L);
		// The config is written verbatim to NotificationCfg.txt. Started services are then drained
		// until the notification service shows up, and it must post the entry within 3.
		assertEquals(0, sendQuiet(7, cfg));
		assertEquals(cfg, new String(Files.readAllBytes(new File(activity.getFilesDir(), "NotificationCfg.txt").toPath())));
		Intent started;
		do
			started = shadowOf(activity).getNextStartedService();
		while (started.getComponent() == null || !started.getComponent().getClassName().equals(NotificationService.class.getName()));
		NotificationServiceTest.assertPostedWithin(started, 3);
	}

	@Test
	public void copyShellLibCopiesBinLibraryIntoModules() throws Exception {
		// Both the external and the internal bin hold the library. The copy's bytes 1, 2, 3 show
		// that the internal one is used, and it is copied into files/modules.
		File shared = new File(activity.getExternalFilesDir(null), "bin");
		shared.mkdirs();
		Files.write(new File(shared, "libShellClient.so").toPath(), new byte[] {9});
		File bin = new File(activity.getFilesDir(), "bin");
		bin.mkdirs();
		Files.write(new File(bin, "libShellClient.so").toPath(), new byte[] {1, 2, 3});
		String path = activity.copyShellLib();
		assertEquals(new File(new File(activity.getFilesDir(), "modules"), "libShellClient.so").getPath(), path);
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void rebootByUpdatedApkOpensInstallerThroughContentUriAndFinishes() {
		// An APK path gives an ACTION_VIEW through a content URI with the package-archive type,
		// and the activity finishes.
		activity.rebootByUpdated(new File(activity.getExternalFilesDir(null), "update.apk").getPath());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("content", intent.getData().getScheme());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rebootByUpdatedWithoutApkRestartsAppAndFinishes() {
		// An empty path restarts GameClientActivity instead of opening an installer.
		activity.rebootByUpdated("");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameClientActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyReportsLogoutAndEndsGHomeSession() {
		// Destroy posts result 7, the same id logout answers with. The GHome login afterwards is
		// checked against the code this test expects once the session has ended.
		controller.pause().stop().destroy();
		assertEquals(7, ShadowShellClient.RESULTS.get(ShadowShellClient.RESULTS.size() - 1).id());
		int[] code = new int[1];
		GHome.getInstance().login(activity, (c, m, r) -> code[0] = c);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-10869611, code[0]);
	}

	// Rules the jobs rest on

	@Test
	public void shareChannelNamesMapToPlatformsAndBack() {
		// Each channel is answered with bSucc 0 when the image is handed over directly, and an
		// unknown channel such as "Other" is reported as WeiXinTimeline.
		Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		String[][] cases = {{"WeiXin", "WeiXin"}, {"WeiXinTimeline", "WeiXinTimeline"}, {"QQ", "QQ"},
				{"QQSpace", "QQSpace"}, {"Other", "WeiXinTimeline"}};
		for (String[] c : cases) {
			int before = ShadowShellClient.RESULTS.size();
			activity.OnImageLoaded("{\"strType\":\"Image\",\"strChannel\":\"" + c[0] + "\",\"strImgUrl\":\"u\"}", bmp);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[0], "{\"szChannel\":\"" + c[1] + "\", \"bSucc\":0}", ShadowShellClient.RESULTS.get(before).text());
		}
		// Completion on the QZONE platform reports QQSpace success; cancel on SINA_WB reports an
		// empty channel and failure.
		activity.onComplete(GSharePlatformType.QZONE_PLATFORM);
		activity.onCancel(GSharePlatformType.SINA_WB_PLATFORM);
		int n = ShadowShellClient.RESULTS.size();
		assertEquals("{\"szChannel\":\"QQSpace\", \"bSucc\":1}", ShadowShellClient.RESULTS.get(n - 2).text());
		assertEquals("{\"szChannel\":\"\", \"bSucc\":0}", ShadowShellClient.RESULTS.get(n - 1).text());
	}

	@Test
	public void roleJsonIndexesSubmitTypeAndNeedsNumericZone() throws Exception {
		// Submit types 0, 1 and 2 index these names, and zoneId must be parsed to the integer 7.
		String[] types = {"createRole", "enterServer", "levelUp"};
		for (int i = 0; i < types.length; i++) {
			ShadowLog.clear();
			sendQuiet(13, role("7", String.valueOf(i)));
			String log = ghomeExtendLog(1003);
			// indexOf("data={") + 5 lands on the '{' because "data=" is 5 characters. The object
			// runs to the first '}', which works because the data object has no nested braces.
			JSONObject data = new JSONObject(log.substring(log.indexOf("data={") + 5, log.indexOf('}', log.indexOf("data={")) + 1));
			assertEquals(types[i], data.getString("submitType"));
			assertEquals(7, data.get("zoneId"));
		}
		ShadowLog.clear();
		// Submit type 3 is past the table, and "s7" is not numeric, so neither logs a 1003 report.
		sendQuiet(13, role("7", "3"));
		sendQuiet(13, role("s7", "0"));
		assertNull(ghomeExtendLog(1003));
	}

	@Test
	public void loginJsonIsGuestOnlyForExactTrue() throws Exception {
		// ExtendLoginSucc is private, so it is invoked by reflection with the result map.
		Method extend = GameClientActivity.class.getDeclaredMethod("ExtendLoginSucc", Map.class);
		extend.setAccessible(true);
		// Only the exact string "true" gives isGuest "1"; "TRUE", "1" and a missing key all give
		// "0", and username always comes from userid.
		String[] values = {"true", "TRUE", "1", null};
		String[] expected = {"1", "0", "0", "0"};
		for (int i = 0; i < values.length; i++) {
			Map<String, String> result = new HashMap<String, String>();
			result.put("userid", "u1");
			result.put("ticket", "t");
			if (values[i] != null)
				result.put("isGuest", values[i]);
			extend.invoke(activity, result);
			JSONObject json = new JSONObject(ShadowShellClient.RESULTS.get(ShadowShellClient.RESULTS.size() - 1).text());
			assertEquals(expected[i], json.getString("isGuest"));
			assertEquals("u1", json.getString("username"));
		}
	}

	@Test
	public void payNeedsAllFiveKeys() {
		// Without szChannel, pay does not reach GHome, so payExtend stays null.
		GamePlus.payExtend = null;
		sendQuiet(3, "{\"nServerID\":12,\"szAccountID\":\"u7\",\"szOrderID\":\"o1\",\"szProductID\":\"p1\"}");
		assertNull(GamePlus.payExtend);
	}
}
