/*
 * Drives the GHome SDK facade through its calls under Robolectric. setUp fixes the Android id,
 * resets the WeChat pay handler and destroys then re-creates the facade, so each test starts
 * uninitialized. call runs one API chosen by a selector: 0 initialize, 1 login, 2 logout, 3 pay,
 * and any other value doExtend with that command. It then drains the main looper so the answer has
 * arrived and returns the recorded code, message and map. Tests check the codes in each state, the
 * GamePlus fields the calls set, and the WeChat pay reply through its manifest alias.
 */
package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gshare.GShareTestBase;
import com.quararex.ghome.sdk.common.GHomeWXPayActivity;
import com.quararex.ghome.sdk.common.IGHomeApi;
import com.quararex.gsk.api.GskWebApi;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GHomeTest {

	/**
	 * A single instance from getInstance is shared by all tests, and setUp resets its state.
	 */
	private final GHome ghome = GHome.getInstance();
	private Activity activity;

	/** Records the last answer. */
	private static class Answer implements IGHomeApi.Callback {
		/**
		 * Stays 1 if the callback never runs, a value no test expects.
		 */
		int code = 1;
		String message;
		Map<String, String> result;

		@Override
		public void callback(int nCode, String szMessage, Map<String, String> result) {
			code = nCode;
			message = szMessage;
			this.result = result;
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The guest userid of login is checked for this fixed id.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// destroy before create clears whatever the previous test left.
		ghome.destroy(activity);
		GHomeWXPayHandler.getInstance().destroy();
		ghome.create(activity);
	}

	@After
	public void tearDown() {
		// GskWebApi.api is static and set by the pay test, so it is cleared after each test.
		GskWebApi.api = null;
	}

	private Answer call(int what, Object... args) {
		Answer a = new Answer();
		switch (what) {
			case 0: ghome.initialize(activity, "791000", a); break;
			case 1: ghome.login(activity, a); break;
			case 2: ghome.logout(activity, a); break;
			case 3: ghome.pay(activity, "o1", "12", "p1", (String) args[0], a); break;
			// args[0] is the params map, and may be null.
			default: ghome.doExtend(activity, what, (Map<String, String>) args[0], a);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void initializeThenLoginAndLogout() {
		// Before initialize, login answers the not-initialized code.
		assertEquals(-10869611, call(1).code);
		// offline, the configuration request fails and the SDK stays uninitialized
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The active network is kept for restoring below; null makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-10869610, call(0).code);
		assertEquals(-10869611, call(1).code);
		shadowOf(cm).setActiveNetworkInfo(online);

		Answer init = call(0);
		assertEquals(0, init.code);
		assertEquals("初始化成功", init.message);
		assertEquals(Version.VERSION, GamePlus.sdkVersion);
		assertEquals("791000", GamePlus.gameId);
		// A second initialize also answers 0.
		assertEquals(0, call(0).code);

		Answer login = call(1);
		assertEquals(0, login.code);
		assertTrue(login.result.get("userid").contains("9774d56d682e549c"));
		assertFalse(login.result.get("ticket").isEmpty());
		assertEquals("true", login.result.get("isGuest"));
		// the guard is cleared after 0, so a second login is allowed
		assertEquals(0, call(1).code);
		assertEquals(0, call(2).code);
	}

	@Test
	public void loginViewGuardUntilCreate() throws Exception {
		call(0);
		// hasLoginView is private, so it is set by reflection to act as if a login view were
		// already open.
		Field f = GHome.class.getDeclaredField("hasLoginView");
		f.setAccessible(true);
		f.setBoolean(ghome, true);
		Answer a = call(1);
		assertEquals(-10869643, a.code);
		assertEquals("正在登录，请稍后！", a.message);
		// create clears the guard, so login is allowed again.
		ghome.create(activity);
		assertEquals(0, call(1).code);
	}

	@Test
	public void payAnswersUnpaidAndSplitsTheCdkeyExtension() {
		call(0);
		// An extension holding GHOME_CODE_KEY is split: the key goes to payCdKey and GHOME_EXTEND
		// to payExtend.
		Answer a = call(3, "{\"GHOME_CODE_KEY\":\"K1\",\"GHOME_EXTEND\":\"x\"}");
		assertNotEquals(0, a.code);
		assertEquals(GamePlus.PAY_UNAVAILABLE, a.code);
		assertEquals("K1", GamePlus.payCdKey);
		assertEquals("x", GamePlus.payExtend);

		String plain = "{\"nServerID\":\"12\"}";
		// Without that key, payCdKey becomes empty and the whole string is kept as payExtend.
		call(3, plain);
		assertEquals("", GamePlus.payCdKey);
		assertEquals(plain, GamePlus.payExtend);
	}

	@Test
	public void doExtendBranches() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("marketCode", "M7");
		// Command 1006 with marketCode stores it in GamePlus and echoes the command in the result.
		Answer market = call(1006, params);
		assertEquals(0, market.code);
		assertEquals("M7", GamePlus.marketCode);
		assertEquals("1006", market.result.get("doExtendRequestCommand"));

		Answer noMarket = call(1006, new HashMap<String, String>());
		assertEquals(-10869612, noMarket.code);
		assertTrue(noMarket.result.isEmpty());
		// The cast keeps null as the single varargs element rather than a null array, so doExtend
		// receives a null map.
		assertEquals(-10869612, call(1006, (Object) null).code);

		// the upgrade view answers cancelled: no account service here
		assertEquals(-100, call(1009, (Object) null).code);

		Answer other = call(1004, (Object) null);
		// An unhandled command answers with the command echoed in its result.
		assertEquals(-10869613, other.code);
		assertEquals("暂不支持", other.message);
		assertEquals("1004", other.result.get("doExtendRequestCommand"));
	}

	@Test
	public void lifecycleThenDestroyNeedsInitializeAgain() {
		call(0);
		// These lifecycle calls, made between initialize and destroy, leave the SDK initialized.
		ghome.start(activity);
		ghome.resume(activity);
		ghome.onNewIntent(new Intent());
		ghome.onActivityResult(activity, 1, Activity.RESULT_OK, null);
		ghome.loginArea(activity, "12");
		ghome.showFloatIcon(activity, true, 0);
		ghome.pause(activity);
		ghome.stop(activity);
		assertEquals(0, call(1).code);

		ghome.destroy(activity);
		// destroy resets the SDK, so login again answers not-initialized.
		assertEquals(-10869611, call(1).code);
	}

	@Test
	public void wxPayReplyReachesGskHandlerAndFinishes() throws Exception {
		call(0);
		call(3, "");
		// Sets the static GskWebApi.api for the handler to reach; tearDown clears it.
		GskWebApi.api = WXAPIFactory.createWXAPI(activity, "wx1");
		// Cleared so that only logs from this reply are searched.
		ShadowLog.clear();
		Intent reply = new Intent()
				.putExtra(BaseResp.EXTRA_TYPE, 5)
				.putExtra(BaseResp.EXTRA_ERR_CODE, -1)
				.putExtra(BaseResp.EXTRA_ERR_STR, "余额不足");
		// A type-5 reply with error -1, started through the pay alias as the other app would start
		// it.
		Activity payActivity = GShareTestBase.startAlias("com.nornetia.bop.wxapi.WXPayEntryActivity", reply);
		assertTrue(payActivity instanceof GHomeWXPayActivity);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(payActivity.isFinishing());
		// The reply's errStr is shown as a toast.
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		boolean heard = false;
		// The GskWebApi tag must carry an INFO line ending in the error code.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GskWebApi"))
			heard |= item.type == Log.INFO && item.msg.endsWith(": -1");
		assertTrue(heard);
	}
}
