/*
 * Holds the fixtures the GShare tests share. Before each test it nulls the two singleton fields by
 * reflection and clears the three platform configs. GShareInterface.getInstance then builds a
 * fresh interface with no ids, and a plain Activity is built as the share host. The listener
 * records each callback as text in events, which tests compare with expected lists. Helpers mark
 * packages installed, pop started intents, start manifest aliases, build media, read the manifest
 * channel, serve a config over local HTTP, stopped after each test, and poll for the download.
 */
package com.nornetia.gshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.nornetia.gshare.listener.GShareListener;
import com.nornetia.gshare.share_media.GShareWebMedia;
import com.nornetia.gshare.system_primal.GShareSystemPrimalEngine;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up: fresh GShare singletons and app ids, a recording listener, the other apps as installed packages. */
public abstract class GShareTestBase {
	protected Application app;
	protected Activity activity;
	protected GShareInterface gshare;
	protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	/**
	 * Each event is recorded as "complete T", "error T msg" or "cancel T", with T the platform's
	 * name.
	 */
	protected final GShareListener listener = new GShareListener() {
		public void onComplete(GSharePlatformType t) { events.add("complete " + t); }
		public void onError(GSharePlatformType t, String msg) { events.add("error " + t + " " + msg); }
		public void onCancel(GSharePlatformType t) { events.add("cancel " + t); }
	};

	@Before
	public void setUpGShare() throws Exception {
		// The reset must come before getInstance below, or the previous test's instance and its
		// ids could be returned.
		for (Field f : new Field[] { GShareInterface.class.getDeclaredField("sm_shareInterface"),
				GShareSystemPrimalEngine.class.getDeclaredField("sm_systemPrimalEngine") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		// Null configs leave every platform without an id until a test sets one.
		GSharePlatformConfig.setWeixin(null);
		GSharePlatformConfig.setQQ(null);
		GSharePlatformConfig.setSinaWB(null);
		app = RuntimeEnvironment.getApplication();
		gshare = GShareInterface.getInstance(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	protected void install(String... packages) {
		for (String pkg : packages) {
			// A minimal PackageInfo with only the package name set, which the shadow package
			// manager then reports as installed.
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	protected Intent nextStarted() {
		// Pops the oldest intent the app started, or returns null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts the manifest's activity-alias with intent, as the other app would: at the alias's name in this package. */
	public static Activity startAlias(String alias, Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An alias has no class of its own, so its targetActivity names the class Robolectric must
		// build.
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, alias), 0);
		Class<? extends Activity> target = Class.forName(info.targetActivity).asSubclass(Activity.class);
		// The component stays the alias, so the activity sees itself started under that name.
		return Robolectric.buildActivity(target, intent.setComponent(new ComponentName(app, alias))).setup().get();
	}

	protected static Bitmap bitmap() {
		return Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
	}

	protected static GShareWebMedia web() {
		GShareWebMedia media = new GShareWebMedia();
		media.setWebPageUrl("https://game.example/page");
		media.setTitle("title");
		media.setDescription("desc");
		media.setThumb(bitmap());
		return media;
	}

	/** The manifest's APPLICATION_CHANNEL as the app reads it. */
	protected String channel() throws Exception {
		// Throws NullPointerException if the manifest lacks this meta-data.
		return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.get("APPLICATION_CHANNEL").toString();
	}

	/** Serves body on 127.0.0.1 and returns its URL. */
	protected String serve(String body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same body, so the /gshare.json suffix of the URL is arbitrary.
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gshare.json";
	}

	/** Waits, within 5 s, for the download thread of initChannelShareEnv to reach cond. */
	protected static void await(BooleanSupplier cond) throws InterruptedException {
		// Tries up to 100 times, 50 ms apart, about 5 s in all; on timeout it simply returns and
		// the caller's asserts fail.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	protected static String wxAppId(GSharePlatformType type) {
		return ((GSharePlatformConfig.GShareWeiXinPlatform) GSharePlatformConfig.getPlatform(type)).getAppID();
	}

	protected static String qqAppId(GSharePlatformType type) {
		return ((GSharePlatformConfig.GShareQQPlatform) GSharePlatformConfig.getPlatform(type)).getAppID();
	}
}
