/*
 * Pins down the rules the GShare jobs rest on. These cover which cloud config entries are taken
 * and when a vendor SDK is used rather than the system share. They also cover which media each
 * system platform accepts, how WeChat replies are matched, how callback activities read replies
 * delivered through onNewIntent, and the error text for each failing input. GShareTestBase resets
 * the singletons and platform configs before each test, so each test starts with no app id and no
 * app installed. Outcomes are read from the events the recording listener appends and from the
 * intents the shadow application saw started.
 */
package com.nornetia.gshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nornetia.gshare.share_media.GShareBaseMedia;
import com.nornetia.gshare.share_media.GShareSystemPrimalImageMedia;
import com.nornetia.gshare.share_media.GShareSystemPrimalMedia;
import com.nornetia.gshare.share_media.GShareSystemPrimalMusicMedia;
import com.nornetia.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.nornetia.gshare.share_media.GShareTextMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKImageMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKVideoMedia;
import com.nornetia.gshare.sina.GShareSinaWBCallbackActivity;
import com.nornetia.gshare.weixin.GShareWXCallbackActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules the GShare jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GShareRulesTest extends GShareTestBase {

	@Test
	public void cloudConfigMapsPlatformIdsOfTheAppChannelOnly() throws Exception {
		// Entries of another channel must be skipped. Within this channel, an entry with no
		// platform_id counts as WeChat and an empty app_id does not overwrite it. Id 7 matches no
		// platform, 1 feeds both QQ and QZone, and 2 feeds Weibo.
		String url = serve("{\"channels_gshare_infos\":["
				+ "{\"channel_id\":\"other\",\"gshare_infos\":[{\"platform_id\":1,\"app_id\":\"qq-other\"}]},"
				+ "{\"channel_id\":\"" + channel() + "\",\"gshare_infos\":["
				+ "{\"app_id\":\"wx-default\"},{\"platform_id\":0,\"app_id\":\"\"},{\"platform_id\":7,\"app_id\":\"x\"},"
				+ "{\"platform_id\":1,\"app_id\":\"qq1\"},{\"platform_id\":2,\"app_id\":\"wb1\"}]}]}");
		gshare.initChannelShareEnv(app, url);
		GSharePlatformConfig.GShareSinaWBPlatform sina =
				(GSharePlatformConfig.GShareSinaWBPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.SINA_WB_PLATFORM);
		// Waits for the download thread to set Weibo's key before any value is read.
		await(() -> sina.getAppKey() != null);
		assertEquals("wb1", sina.getAppKey());
		assertEquals("qq1", qqAppId(GSharePlatformType.QQ_PLATFORM));
		assertEquals("qq1", qqAppId(GSharePlatformType.QZONE_PLATFORM));
		assertEquals("wx-default", wxAppId(GSharePlatformType.WEIXIN_PLATFORM));
	}

	@Test
	public void vendorSdkOnlyWithAppIdElseSystemShare() {
		install("com.tencent.mm");
		for (GSharePlatformType type : GSharePlatformType.values()) {
			// With no ids set, no platform counts as vendor-SDK ready, even with the WeChat app
			// installed.
			assertFalse(type.name(), gshare.isSupportedShareWithVendorSDK(type));
		}
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, web(), listener);
		// Without an id the share goes through the system path, to the explicit ShareImgUI
		// component.
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", nextStarted().getComponent().getClassName());

		gshare.setWXAppID("wx1");
		gshare.setQQAppID("qq1");
		gshare.setSinaWBAppKey("wb1");
		// One setter per vendor is enough for every platform: the WeChat id covers both WeChat
		// platforms and the QQ id covers QZone.
		for (GSharePlatformType type : GSharePlatformType.values()) {
			assertTrue(type.name(), gshare.isSupportedShareWithVendorSDK(type));
		}
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, web(), listener);
		Intent sent = nextStarted();
		// With an id set, the vendor SDK addresses WeChat by package only, with no component.
		assertNull(sent.getComponent());
		assertEquals("com.tencent.mm", sent.getPackage());
	}

	@Test
	public void eachSystemPlatformAcceptsItsMedia() throws Exception {
		install("com.tencent.mm", "com.tencent.mobileqq", "com.qzone", "com.sina.weibo");
		File file = new File(app.getExternalFilesDir(null), "m.bin");
		file.createNewFile();
		GShareTextMedia text = new GShareTextMedia();
		text.setText("t");
		// Index 0 is the text media and 1 to 3 are the system image, music and video media, so
		// subList(1, 4) gives the three that take the file path.
		List<GShareBaseMedia> medias = new ArrayList<GShareBaseMedia>(Arrays.asList(text,
				new GShareSystemPrimalImageMedia(), new GShareSystemPrimalMusicMedia(), new GShareSystemPrimalVideoMedia()));
		for (GShareBaseMedia media : medias.subList(1, 4)) {
			((GShareSystemPrimalMedia) media).addMediaPath(file.getPath());
		}
		// per platform: text, image, music, video accepted (1) or not (0)
		String expected = "WEIXIN_PLATFORM 1101 WEIXIN_CIRCLE_PLATFORM 0100 QQ_PLATFORM 1111 QZONE_PLATFORM 1100 SINA_WB_PLATFORM 1100 ";
		// Each digit of expected stands for one media in medias order. For example,
		// WEIXIN_CIRCLE_PLATFORM 0100 accepts only the image.
		StringBuilder actual = new StringBuilder();
		for (GSharePlatformType type : GSharePlatformType.values()) {
			actual.append(type).append(' ');
			for (GShareBaseMedia media : medias) {
				// Cleared so that only this share's outcome decides the digit.
				events.clear();
				gshare.doShareWithSystemPrimal(activity, type, media, listener);
				// A share counts as accepted only when its sole event is complete; any other
				// outcome gives 0.
				boolean sent = events.equals(Arrays.asList("complete " + type));
				// Accepted shares must start an intent and refused ones none, and the call also
				// drains the queue for the next round.
				assertEquals(sent, nextStarted() != null);
				actual.append(sent ? '1' : '0');
			}
			actual.append(' ');
		}
		assertEquals(expected, actual.toString());
		events.clear();
		// medias.get(3) is the video, which the circle refuses with its own message.
		gshare.doShareWithSystemPrimal(activity, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, medias.get(3), listener);
		assertEquals(Arrays.asList("error WEIXIN_CIRCLE_PLATFORM 微信朋友圈不支持分享视频"), events);
	}

	@Test
	public void weChatRepliesMatchTheLastTransactionOnly() {
		gshare.setWXAppID("wx1");
		install("com.tencent.mm");
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, web(), listener);
		Intent sent = nextStarted();
		// Scene 1 marks the circle share.
		assertEquals(1, sent.getIntExtra("scene", -1));
		String transaction = sent.getStringExtra("transaction");
		// A transaction that does not match, and a type other than 2, both produce no event.
		reply(2, "stale" + transaction, 0, null);
		reply(5, transaction, 0, null);
		assertEquals(Arrays.asList(), events);
		// Both replies carrying the right transaction are heard, so a match does not clear it.
		// ERR_USER_CANCEL maps to cancel, and -1 to an error that carries errStr.
		reply(2, transaction, BaseResp.ErrCode.ERR_USER_CANCEL, null);
		reply(2, transaction, -1, "boom");
		assertEquals(Arrays.asList("cancel WEIXIN_CIRCLE_PLATFORM",
				"error WEIXIN_CIRCLE_PLATFORM weixin share error (-1):boom"), events);
	}

	/**
	 * Starts the WeChat callback activity directly with a crafted reply and checks that it
	 * finishes, whatever the reply holds.
	 */
	private void reply(int type, String transaction, int errCode, String errStr) {
		Intent intent = new Intent(app, GShareWXCallbackActivity.class).putExtra(BaseResp.EXTRA_TYPE, type)
				.putExtra(BaseResp.EXTRA_TRANSACTION, transaction).putExtra(BaseResp.EXTRA_ERR_CODE, errCode)
				.putExtra(BaseResp.EXTRA_ERR_STR, errStr);
		assertTrue(Robolectric.buildActivity(GShareWXCallbackActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void callbackActivitiesReadARepliesDeliveredAsNewIntent() {
		gshare.setWXAppID("wx1");
		gshare.setSinaWBAppKey("wb1");
		install("com.tencent.mm", "com.sina.weibo");
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, web(), listener);
		String transaction = nextStarted().getStringExtra("transaction");
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.SINA_WB_PLATFORM, web(), listener);
		// each callback activity is up already, started without a reply, when the reply arrives
		ActivityController<GShareWXCallbackActivity> wx = Robolectric.buildActivity(GShareWXCallbackActivity.class,
				new Intent(app, GShareWXCallbackActivity.class)).setup();
		// The reply arrives through onNewIntent and has no EXTRA_ERR_CODE, yet it completes.
		wx.newIntent(new Intent(app, GShareWXCallbackActivity.class).putExtra(BaseResp.EXTRA_TYPE, 2)
				.putExtra(BaseResp.EXTRA_TRANSACTION, transaction));
		ActivityController<GShareSinaWBCallbackActivity> wb = Robolectric.buildActivity(GShareSinaWBCallbackActivity.class,
				new Intent(app, GShareSinaWBCallbackActivity.class)).setup();
		// Weibo error code 1 answers cancel.
		wb.newIntent(new Intent(app, GShareSinaWBCallbackActivity.class).putExtra(BaseResponse.EXTRA_ERR_CODE, 1));
		assertEquals(Arrays.asList("complete WEIXIN_PLATFORM", "cancel SINA_WB_PLATFORM"), events);
		assertTrue(wx.get().isFinishing() && wb.get().isFinishing());
	}

	@Test
	public void qzoneTakesWebMediaOnly() {
		gshare.setQQAppID("qq1");
		install("com.tencent.mobileqq");
		GShareVendorSDKImageMedia image = new GShareVendorSDKImageMedia();
		image.setImage(bitmap());
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.QZONE_PLATFORM, image, listener);
		// QZone refuses image media before it starts anything.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("error QZONE_PLATFORM shareMedia error"), events);
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.QZONE_PLATFORM, web(), listener);
		Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Web media goes through, with the page URL as targetUrl and exactly one imageUrl entry.
		assertEquals("https://game.example/page", sent.getStringExtra("targetUrl"));
		assertEquals(1, sent.getStringArrayListExtra("imageUrl").size());
	}

	@Test
	public void errorPaths() {
		// no media
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, null, listener);
		gshare.doShareWithSystemPrimal(activity, GSharePlatformType.QQ_PLATFORM, null, listener);
		// no app id, QQ missing: the system share has no QQ to send to
		GShareVendorSDKImageMedia image = new GShareVendorSDKImageMedia();
		image.setImage(bitmap());
		// With no QQ id the call falls back to the system share, which reports QQ as not
		// installed.
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.QQ_PLATFORM, image, listener);
		// no app id given to an engine
		GShareBaseEngine engine = gshare.getShareEngine(GSharePlatformType.WEIXIN_PLATFORM);
		engine.onCreate(app, GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_PLATFORM));
		engine.share(activity, web(), listener);
		// app ids set, apps missing
		gshare.setWXAppID("wx1");
		gshare.setQQAppID("qq1");
		gshare.setSinaWBAppKey("wb1");
		// With the ids set but no apps installed, each vendor reports its own app-missing message.
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, web(), listener);
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.QQ_PLATFORM, web(), listener);
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.SINA_WB_PLATFORM, web(), listener);
		// app present, media it cannot take
		install("com.tencent.mobileqq");
		// The QQ vendor SDK refuses video media, and a system image media with no paths added is
		// refused for having no resource.
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.QQ_PLATFORM, new GShareVendorSDKVideoMedia(), listener);
		gshare.doShareWithSystemPrimal(activity, GSharePlatformType.QQ_PLATFORM, new GShareSystemPrimalImageMedia(), listener);
		// One event per failing call, in call order.
		assertEquals(Arrays.asList("error WEIXIN_PLATFORM 分享出错,因传入的Media为空.",
				"error QQ_PLATFORM 分享出错,因传入的Media为空.",
				"error QQ_PLATFORM 腾讯QQ未安装。",
				"error WEIXIN_PLATFORM 微信平台暂未设置其APPID相关信息，导致分享失败。",
				"error WEIXIN_PLATFORM 微信APP未安装。",
				"error QQ_PLATFORM 腾讯QQ未安装。",
				"error SINA_WB_PLATFORM 新浪微博APP未安装。",
				"error QQ_PLATFORM shareMedia error",
				"error QQ_PLATFORM 未传入媒体资源。"), events);
	}

	@Test
	public void aShareWithoutListenerEndsQuietly() {
		gshare.setWXAppID("wx1");
		gshare.setQQAppID("qq1");
		gshare.setSinaWBAppKey("wb1");
		// apps missing
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, web(), null);
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.SINA_WB_PLATFORM, web(), null);
		// QQ answers complete, error, cancel
		install("com.tencent.mobileqq");
		for (Intent answer : Arrays.asList(new Intent(), new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6), null)) {
			gshare.doShareWithVendorSDK(activity, GSharePlatformType.QQ_PLATFORM, web(), null);
			// Each round must start a new QQ request before its result is handed back.
			assertEquals(10103, shadowOf(activity).getNextStartedActivityForResult().requestCode);
			gshare.onActivityResult(10103, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
		}
	}
}
