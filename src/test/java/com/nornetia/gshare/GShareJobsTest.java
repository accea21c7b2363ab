/*
 * Runs each public GShare job end to end on the fixtures of GShareTestBase: the cloud config
 * download, a share through each vendor SDK, the system-share fallback and onActivityResult
 * dispatch. A test sets an app id, marks the target app installed and calls the share. It then
 * reads the intent the library started, from the shadow application or activity, and checks the
 * extras. Replies are fed back either by starting the library's callback activity with a crafted
 * intent or by calling onActivityResult. The outcome is read from the listener's recorded events.
 */
package com.nornetia.gshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nornetia.gshare.share_media.GShareTextMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKImageMedia;
import com.nornetia.gshare.sina.GShareSinaWBCallbackActivity;
import com.nornetia.gshare.weixin.GShareWXCallbackActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** One test per GShare job: the cloud config, the vendor shares (WeChat, QQ, Weibo), the system share, onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class GShareJobsTest extends GShareTestBase {

	@Test
	public void initChannelShareEnvSetsWeChatAppIdOfManifestChannel() throws Exception {
		// Config for the manifest's channel carries only platform id 0, and the asserts show that
		// this one entry sets both WeChat platforms.
		String url = serve("{\"channels_gshare_infos\":[{\"channel_id\":\"" + channel()
				+ "\",\"package_name\":\"com.nornetia.bop\",\"gshare_infos\":[{\"platform_id\":0,\"app_id\":\"wx123\"}]}]}");
		gshare.initChannelShareEnv(app, url);
		// initChannelShareEnv downloads on another thread, so the test polls until the id appears.
		await(() -> wxAppId(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM) != null);
		assertEquals("wx123", wxAppId(GSharePlatformType.WEIXIN_PLATFORM));
		assertEquals("wx123", wxAppId(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM));
	}

	@Test
	public void weChatShareReachesWeChatAndItsReplyCompletes() throws Exception {
		gshare.setWXAppID("wx123");
		install("com.tencent.mm");
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_PLATFORM, web(), listener);
		// nextStarted pops intents in start order, so each call sees the next one started.
		Intent sent = nextStarted();
		assertEquals("com.tencent.mm", sent.getPackage());
		// Scene 0 is for WEIXIN_PLATFORM; the circle platform sends 1, as GShareRulesTest checks.
		assertEquals(0, sent.getIntExtra("scene", -1));
		assertEquals("https://game.example/page", sent.getStringExtra("webpageUrl"));
		assertEquals("desc", sent.getStringExtra("description"));
		// The thumb bitmap from web() must reach the intent as bytes.
		assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
		// Builds a type-2 reply with ERR_OK that echoes the request's transaction, which the
		// library matches replies against.
		Intent reply = new Intent().putExtra(BaseResp.EXTRA_TYPE, 2)
				.putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
				.putExtra(BaseResp.EXTRA_TRANSACTION, sent.getStringExtra("transaction"));
		// Starts the reply under the manifest alias the other app targets, which must resolve to
		// GShareWXCallbackActivity.
		Activity callback = startAlias("com.nornetia.bop.wxapi.WXEntryActivity", reply);
		assertTrue(callback instanceof GShareWXCallbackActivity);
		assertEquals(Arrays.asList("complete WEIXIN_PLATFORM"), events);
		assertTrue(callback.isFinishing());
	}

	@Test
	public void qqImageShareHearsItsErrorThroughOnActivityResult() {
		gshare.setQQAppID("1105");
		install("com.tencent.mobileqq");
		GShareVendorSDKImageMedia image = new GShareVendorSDKImageMedia();
		image.setImage(bitmap());
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.QQ_PLATFORM, image, listener);
		// The QQ path uses startActivityForResult, so the request is read from the activity's
		// shadow and not the application's.
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		// onActivityResult must be given 10103 back for QQ; QZone uses 10104, as the last test
		// shows.
		assertEquals(10103, sent.requestCode);
		assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
		assertEquals(5, sent.intent.getIntExtra("req_type", 0));
		// The bitmap is written to a local file, and that file's path goes into the intent.
		assertTrue(new File(sent.intent.getStringExtra("imageLocalUrl")).isFile());
		// An error code in the result data turns RESULT_OK into onError, with the code, message
		// and detail in its text.
		gshare.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6)
				.putExtra(Tencent.EXTRA_ERROR_MSG, "bad").putExtra(Tencent.EXTRA_ERROR_DETAIL, "d"));
		assertEquals(Arrays.asList("error QQ_PLATFORM errcode=-6 errmsg=bad errdetail=d"), events);
	}

	@Test
	public void weiboShareReachesWeiboAndItsReplyCompletes() {
		gshare.setSinaWBAppKey("wb123");
		install("com.sina.weibo");
		GShareTextMedia text = new GShareTextMedia();
		text.setText("hello");
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.SINA_WB_PLATFORM, text, listener);
		Intent sent = nextStarted();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("hello", sent.getStringExtra("text"));
		// Weibo's reply goes straight to GShareSinaWBCallbackActivity, where error code 0 means
		// complete.
		Intent reply = new Intent(app, GShareSinaWBCallbackActivity.class).putExtra(BaseResponse.EXTRA_ERR_CODE, 0);
		Activity callback = Robolectric.buildActivity(GShareSinaWBCallbackActivity.class, reply).setup().get();
		assertEquals(Arrays.asList("complete SINA_WB_PLATFORM"), events);
		assertTrue(callback.isFinishing());
	}

	@Test
	public void withoutAppIdTheMediaGoesAsImageFileToTheSystemShare() {
		install("com.tencent.mm");
		// No app id is set, so the vendor-SDK call falls back to the system share.
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, web(), listener);
		Intent sent = nextStarted();
		// The circle platform targets this timeline activity by explicit component.
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
		assertEquals("image/*", sent.getType());
		assertEquals("desc", sent.getStringExtra("Kdescription"));
		// The web media is rendered to an image file and sent as EXTRA_STREAM; a length above 0
		// proves the file was written.
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(stream.getPath()).length() > 0);
		// The system share reports complete once the intent is started, with no reply awaited.
		assertEquals(Arrays.asList("complete WEIXIN_CIRCLE_PLATFORM"), events);
	}

	@Test
	public void onActivityResultReachesEveryEngine() {
		gshare.setQQAppID("1105");
		install("com.tencent.mobileqq");
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.QQ_PLATFORM, web(), listener);
		gshare.doShareWithVendorSDK(activity, GSharePlatformType.QZONE_PLATFORM, web(), listener);
		// Both engines start before either result arrives, so each request code must reach its own
		// engine: 10104 cancels QZone and 10103 with a result extra completes QQ.
		gshare.onActivityResult(10104, Activity.RESULT_CANCELED, null);
		gshare.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("result", "{}"));
		assertEquals(Arrays.asList("cancel QZONE_PLATFORM", "complete QQ_PLATFORM"), events);
	}
}
