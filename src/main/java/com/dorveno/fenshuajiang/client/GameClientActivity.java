/*
 * Connects the game shell (ShellClient) to the GHome account and payment SDK, the GShare sharing
 * SDK and GPush notifications. The shell calls the overridden hooks (login, logout, pay, share and
 * the reporting methods) with JSON strings. Each hook parses its string and calls an SDK, and the
 * SDK callbacks answer through onLoginSuccess, onLogoutSuccess, onLoginFailed, OnGuestUpgrade,
 * OnExitGmae and onShare. Sharing takes two steps: share starts a LoadImage thread, its message
 * reaches m_LoadHandler on the main thread, and OnImageLoaded builds the media for GShare with
 * this activity as listener. The lifecycle methods forward to GHome.
 */
package com.dorveno.fenshuajiang.client;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.jallevio.shellclient.ShellClient;
import com.belvatro.sdgpushnotificationservice.GPushBasicNotificationBuilder;
import com.belvatro.sdgpushnotificationservice.GPushCustomNotificationBuilder;
import com.belvatro.sdgpushnotificationservice.GPushInterface;
import com.nornetia.bop.R;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gshare.GShareInterface;
import com.nornetia.gshare.GSharePlatformType;
import com.nornetia.gshare.listener.GShareListener;
import com.nornetia.gshare.share_media.GShareVendorSDKImageMedia;
import com.nornetia.gshare.share_media.GShareWebMedia;
import com.quararex.ghome.sdk.GHome;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameClientActivity extends ShellClient implements GShareListener {


	/**
	 * Created in onCreate and stays null until then, so share depends on onCreate having run.
	 */
	Handler m_LoadHandler = null;
	/**
	 * Holds only the latest download thread; each share replaces it, and earlier threads still
	 * post their result.
	 */
	LoadImage m_LoadImage;
	/**
	 * Checked before sharing and requested at start-up; below Android M, CheckPermissions treats
	 * them as granted.
	 */
	String[] m_aryPermission =
					{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
					};
	/**
	 * Downloads m_Url on its own thread and posts exactly one message (what 0, obj the bitmap, data
	 * "info" m_Info) to m_Handle. All three fields must be set before start().
	 */
	public class LoadImage extends Thread
	{
		public Handler m_Handle;
		public String m_Url;
		public String m_Info;

		public void run()
		{
			URL imageURL = null;
			Bitmap bitmap = null;
			try {
				// For a malformed URL imageURL stays null, so openConnection below throws; that
				// exception is caught as well, and the handler still gets a message with a null
				// bitmap.
				imageURL = new URL(m_Url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			HttpURLConnection conn = null;
			try
			{
				conn = (HttpURLConnection)imageURL.openConnection();
				conn.setDoInput(true);
				conn.connect();
				try (InputStream is = conn.getInputStream())
				{
					// decodeStream returns null for bytes that are not a decodable image, which
					// also ends as a null bitmap in the message.
					bitmap = BitmapFactory.decodeStream(is);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (conn != null)
					conn.disconnect();
			}
			// Sent whether or not the download worked, so every started LoadImage leads to exactly
			// one OnImageLoaded call.
			Message msg = m_Handle.obtainMessage(0, bitmap);
			msg.getData().putString("info", m_Info);
			m_Handle.sendMessage(msg);
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		//初始化Ghome SDK
		GHome.getInstance().create(this);


		//全局初始化sdk
		GHome.getInstance().initialize(
				this,
				getResources().getString(R.string.ghomeappid),
				new IGHomeApi.Callback() {
					@Override
					public void callback(int nCode, String szMessage, Map<String, String> result) {
						// Codes 1 and 4 only clear the login state; code 3 clears it and then logs
						// in with the result map, so the shell sees a logout before the new login.
						// Code 0 and any other code do nothing.
						if (nCode == 0) {
							//初始化成功
						} else if (nCode == 1) {
							onLogoutSuccess();
						} else if (nCode == 3) {
							onLogoutSuccess();
							ExtendLoginSucc(result);
						} else if(nCode == 4){
							onLogoutSuccess();
						}
					}
		});

		// Handler() with no looper binds to the thread running onCreate, the main thread, so
		// OnImageLoaded and the share calls it makes run there.
		m_LoadHandler = new Handler()
		{
			//重载消息返回函数
			@Override
			public void handleMessage(Message msg)
			{
				// Each download carries the info of the share that started it.
				OnImageLoaded(msg.getData().getString("info"), (Bitmap) msg.obj);
			}
		};

		GShareInterface gshare = GShareInterface.getInstance(getApplicationContext());
		if (gshare != null)
		{
			gshare.initChannelShareEnv(this, getResources().getString(R.string.ShareInitUrl)); //初始化Gshare环境
		}

		InitPush();
		// Asks once at start-up; share checks again and asks again if the permission is still
		// missing.
		requestPermission(m_aryPermission);//分享用的图片的读取权限
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to both SDKs; nothing here filters by requestCode.
		GHome.getInstance().onActivityResult(this, requestCode, resultCode, data);

		GShareInterface gshare = GShareInterface.getInstance(getApplicationContext());
		if (gshare != null) {
			gshare.onActivityResult(requestCode, resultCode, data);
		}
	}





	@Override
    protected void onResume() {
        super.onResume();
        GHome.getInstance().resume(this);

		//延展事件调用
		GHome.getInstance().doExtend(this, 1004, null, new IGHomeApi.Callback() {
			@Override
			public void callback(int nCode, String szMessage, Map<String, String> result) {

			}
		});
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        GHome.getInstance().pause(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        GHome.getInstance().stop(this);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        GHome.getInstance().start(this);
    }
       
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        GHome.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("ghome", "main activity onSaveInstanceState");
    }

    @Override
    protected void onDestroy() {

		//销毁游戏的时候
		onLogoutSuccess();

        // Runs after onLogoutSuccess above, which hides the float icon through GHome, so that call
        // happens before the SDK is destroyed.
        GHome.getInstance().destroy(this);
        Log.d("ghome", "main activity onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void login(String strInfo)
	{
		//调用GHome登陆
		GHome.getInstance().login(this, new IGHomeApi.Callback() {
			@Override
			public void callback(int nCode, String szMessage, Map<String, String> result) {
				// Only 0 and -100 are handled; any other code reports nothing to the shell.
				if (nCode == 0) {
					//登录成功
					ExtendLoginSucc(result);
				}
				else if(nCode == -100)
				{
					//登录失败
					onLoginFailed("");

				}
			}

		});
	}

	@Override
	protected void logout(String strInfo)
	{
		GHome.getInstance().logout(this, new IGHomeApi.Callback() {
			@Override
			public void callback(int nCode, String szMessage, Map<String, String> result) {
				// Only code 0 clears the login state; other codes report nothing.
				if (nCode == 0) {
					//登出成功
					onLogoutSuccess();
				}
			}
		});
	}


	@Override
	protected void pay(String strInfo)
	{
		try
		{
			// All five keys must be present; a missing one throws JSONException, which is caught
			// below, and no payment starts.
			JSONObject json = new JSONObject(strInfo);
			String strServerID = json.getString("nServerID");
			String strAccountID = json.getString("szAccountID");
			String strOrderID = json.getString("szOrderID");
			String strProductID = json.getString("szProductID");
			String strChannel = json.getString("szChannel");

			// Example: nServerID "5", szChannel "c", szAccountID "a" and GetGID "g" give
			// {"nServerID":"5","szChannel":"c","nGameID":"g","strAccountID":"a"}; order and
			// product IDs go as separate arguments.
			String strExtend = ("{\"nServerID\":\"" + strServerID + "\",\"szChannel\":\""+ strChannel + "\",\"nGameID\":\"" + GetGID() + "\",\"strAccountID\":\"" + strAccountID + "\"}");
			// The result callback is empty, so nothing from here reports the payment outcome to
			// the shell.
			GHome.getInstance().pay(this, strOrderID, strServerID, strProductID,
					strExtend, new IGHomeApi.Callback() {
						@Override
						public void callback(int nCode, String szMessage, Map<String, String> result) {
						}
					});
		}
		catch (JSONException exp)
		{
			exp.printStackTrace();
		}
	}

	@Override
	protected void share(String strInfo)
	{

		// Without the permission the call only asks for it; the share itself is dropped and not
		// retried once permission is granted.
		if (CheckPermissions(m_aryPermission))
		{
			try
			{
				JSONObject ImageInfo = new JSONObject(strInfo);
				// Only strImgUrl is read here, and OnImageLoaded parses the rest later. A missing
				// key throws and is caught below, so no thread starts.
				String strImgUrl = ImageInfo.getString("strImgUrl");

				m_LoadImage = new LoadImage();
				m_LoadImage.m_Handle = m_LoadHandler;
				m_LoadImage.m_Url = strImgUrl;
				// Passed to OnImageLoaded, which reads strType, strChannel and the page fields from
				// it.
				m_LoadImage.m_Info = strInfo;
				// Downloads off the main thread; the result arrives later through m_LoadHandler.
				m_LoadImage.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			requestPermission(m_aryPermission);
		}
	}

	@Override
	protected void GuestUpgrade(String strInfo)
	{
		// -100 reports failure and 0 success; any other code leaves OnGuestUpgrade uncalled.
		GHome.getInstance().doExtend(this, 1009, null, new IGHomeApi.Callback() {
			@Override
			public void callback(int nCode, String szMessage, Map<String, String> result) {
				if(nCode == -100)
				{
					OnGuestUpgrade(false,"");
				}
				else if (nCode == 0)
				{
					OnGuestUpgrade(true,"");
				}
			}
		});

	}

	@Override
	protected void RoleData(String strInfo)
	{

		try {
			JSONObject json = new JSONObject(strInfo);
			String strServerID = json.getString("nServerID");
			String strCharID = json.getString("szCharID");
			String strCharName = json.getString("szCharName");
			String strCharCreateTime = json.getString("szCharCreateTime");
			String strServerName = json.getString("szServerName");
			String strBalance = json.getString("nGlod");
			String strSubmitType = json.getString("nSubmitType");


			// nSubmitType is used as an index: "0" gives createRole, "1" enterServer, "2" levelUp.
			// Any other value throws outside the inner JSONException catch, so the outer catch
			// ends the method and nothing is reported.
			String []arySubmitType = {"createRole", "enterServer","levelUp"};
			final JSONObject jsonData = new JSONObject();
			try
			{
				jsonData.put("roleId", strCharID);//角色的id
				jsonData.put("roleName", strCharName );//角色名称
				// Level and VIP level are always "1" and the party name is empty, whatever strInfo
				// holds; roleLevelUpdateTime reuses the creation time.
				jsonData.put("roleLevel", "1");//角色等级
				jsonData.put("roleCreateTime", strCharCreateTime);// 角色创建时间
				jsonData.put("roleLevelUpdateTime", strCharCreateTime);// 角色等级变化时间
				// A non-numeric server ID makes Integer.valueOf throw NumberFormatException, which
				// also escapes the inner catch and skips the report.
				jsonData.put("zoneId", Integer.valueOf(strServerID));//区服ID
				jsonData.put("zoneName", strServerName); // 区服名称
				jsonData.put("submitType", arySubmitType[Integer.valueOf(strSubmitType)]); // createRole:创建角色, enterServer:进入游戏, levelUp:角色升级
				jsonData.put("roleBalance", strBalance);// 游戏币
				jsonData.put("vipLevel", "1");//vip等级
				jsonData.put("partyName", "");//帮会名称
			}
			catch (JSONException exp)
			{

			}

			String szAction = "loginGameRole";
			Map<String, String> KVData = new HashMap<String, String>();
			KVData.put("ucAction", szAction);
			KVData.put("data", jsonData.toString());
			// The map carries the action name and the role object serialised as a JSON string
			// under "data".
			GHome.getInstance().doExtend(this, 1003, KVData, new IGHomeApi.Callback() {
				@Override
				public void callback(int nCode, String szMessage, Map<String, String> result) {

				}
			});
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	@Override
	protected void OnEnterGame(String strInfo)
	{
		try
		{
			//身份上报 loginArea
			JSONObject json = new JSONObject(strInfo);
			String strServerID = json.getString("nServerID");
			// The server ID goes first; the event below is sent even when parsing strInfo failed.
			GHome.getInstance().loginArea(this, strServerID);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}

		//进入游戏事件上报
		GHome.getInstance().doExtend(this, 1008, null, new IGHomeApi.Callback() {
			@Override
			public void callback(int nCode, String szMessage, Map<String, String> result) {

			}
		});
	}


	@Override
	protected void ExitGame(String strInfo)
	{
		//退出游戏
		GHome.getInstance().doExtend(this, 1005, null, new IGHomeApi.Callback() {
			@Override
			public void callback(int nCode, String szMessage, Map<String, String> result) {
				// OnExitGmae is called for every result code, not only for success.
				OnExitGmae();
			}
		});

	}

	//登陆成功
	@Override
	protected void onLoginSuccess(String strInfo)
	{
		super.onLoginSuccess(strInfo);
		// Shown here and hidden in onLogoutSuccess, so the float icon is visible only while logged
		// in.
		GHome.getInstance().showFloatIcon(this, true, 0);
	}

	@Override
	protected void onLogoutSuccess()
	{
		//隐藏客户端图标
		GHome.getInstance().showFloatIcon(this, false, 0);
		super.onLogoutSuccess();
	}


	/**
	 * Turns the GHome login map into the JSON the shell expects, e.g. userid "u1", ticket "t1",
	 * isGuest "true" give {"username":"u1","token":"t1",...,"isGuest":"1",...}. isGuest is "1"
	 * only for the exact string "true"; a missing key or any other value gives "0". StringBuilder
	 * appends a missing userid or ticket as the text null.
	 */
	private void ExtendLoginSucc(Map<String,String> result)
	{
		//是否为游客登录
		boolean fIsGuest = false;
		if (result.containsKey("isGuest"))
		{
			String szIsGuest = result.get("isGuest");
			fIsGuest = szIsGuest.equals("true");
		}

		StringBuilder SB = new StringBuilder();
		SB.append("{\"username\":\"");
		SB.append(result.get("userid"));
		SB.append("\",\"token\":\"");
		SB.append(result.get("ticket"));
		SB.append("\",\"gid\":\"");
		SB.append(GetGID());
		SB.append("\",\"pid\":\"");
		SB.append(GetPID());
		SB.append("\",\"isGuest\":\"");
		SB.append(fIsGuest?1:0);
		SB.append("\",\"szPushDeviceID\":\"");
		SB.append(GPushInterface.getDeviceID(this));
		SB.append("\",\"szGHomeDeviceID\":\"");
		SB.append(GamePlus.getDeviceId(this));
		SB.append("\"}");
		onLoginSuccess(SB.toString());
	}

	/**
	 * Runs on the main thread through m_LoadHandler with the share JSON that started the download.
	 * bitmap is null when the download failed, and it is passed on unchanged as thumb or image.
	 */
	protected void OnImageLoaded(String strInfo, Bitmap bitmap)
	{
		try
		{
			JSONObject json = new JSONObject(strInfo);
			String strType = json.getString("strType");
			String strChannel = json.getString("strChannel");
			// The value is unused; the call only makes a missing strImgUrl throw, which ends the
			// share through the catch below.
			json.getString("strImgUrl");

			GShareInterface gshare = GShareInterface.getInstance(getApplicationContext());
			if (gshare != null)
			{

				// The default for any channel not matched below, such as an empty or unknown one.
				GSharePlatformType nType = GSharePlatformType.WEIXIN_CIRCLE_PLATFORM;
				if (strChannel.equals("WeiXin"))
				{
					nType = GSharePlatformType.WEIXIN_PLATFORM;
				}
				else if (strChannel.equals("WeiXinTimeline"))
				{
					nType = GSharePlatformType.WEIXIN_CIRCLE_PLATFORM;
				}
				else if (strChannel.equals("QQ"))
				{
					nType = GSharePlatformType.QQ_PLATFORM;
				}
				else if (strChannel.equals("QQSpace"))
				{
					nType = GSharePlatformType.QZONE_PLATFORM;
				}


				// Only Page and Image are handled; any other strType shares nothing, and this
				// method sends no onShare result.
				if (strType.equals("Page"))
				{
					String strPageUrl = json.getString("strPageUrl");
					String strTitile = json.getString("strTitile");
					String strContent = json.getString("strContent");

					GShareWebMedia webMedia = new GShareWebMedia();
					webMedia.setTitle(strTitile);
					webMedia.setWebPageUrl(strPageUrl);
					webMedia.setDescription(strContent);
					webMedia.setThumb(bitmap);
					// This activity is the listener, so the outcome returns through onComplete,
					// onError or onCancel.
					gshare.doShareWithVendorSDK(this, nType, webMedia, this);
				}
				else if (strType.equals("Image"))
				{
					GShareVendorSDKImageMedia imageMedia = new GShareVendorSDKImageMedia();
					imageMedia.setImage(bitmap);
					gshare.doShareWithVendorSDK(this, nType, imageMedia, this);
				}
			}
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}


	/**
	 * Maps the platform back to the channel names OnImageLoaded accepts and reports success, with
	 * an empty channel for an unmapped platform. Example: QQ_PLATFORM yields {"szChannel":"QQ",
	 * "bSucc":1}.
	 */
	@Override
	public void onComplete(GSharePlatformType type) {
		String szChannel = "";
		if (type == GSharePlatformType.WEIXIN_PLATFORM)
		{
			szChannel = "WeiXin";
		}
		else if (type == GSharePlatformType.WEIXIN_CIRCLE_PLATFORM)
		{
			szChannel = "WeiXinTimeline";
		}
		else if (type == GSharePlatformType.QQ_PLATFORM)
		{
			szChannel = "QQ";
		}
		else if (type == GSharePlatformType.QZONE_PLATFORM)
		{
			szChannel = "QQSpace";
		}
		StringBuilder SB = new StringBuilder();
		SB.append("{");
		SB.append("\"szChannel\":");
		SB.append("\"");
		SB.append(szChannel);
		SB.append("\"");
		SB.append(", ");
		SB.append("\"bSucc\":");
		SB.append("1");
		SB.append("}");
		onShare(SB.toString());
	}

	@Override
	public void onError(GSharePlatformType type, String msg) {
		// Shows the platform and SDK message to the player, then reports failure to the shell with
		// bSucc 0.
		Toast.makeText(this, type + " share onError:" + msg, Toast.LENGTH_SHORT).show();
		String szChannel = "";
		if (type == GSharePlatformType.WEIXIN_PLATFORM)
		{
			szChannel = "WeiXin";
		}
		else if (type == GSharePlatformType.WEIXIN_CIRCLE_PLATFORM)
		{
			szChannel = "WeiXinTimeline";
		}
		else if (type == GSharePlatformType.QQ_PLATFORM)
		{
			szChannel = "QQ";
		}
		else if (type == GSharePlatformType.QZONE_PLATFORM)
		{
			szChannel = "QQSpace";
		}
		StringBuilder SB = new StringBuilder();
		SB.append("{");
		SB.append("\"szChannel\":");
		SB.append("\"");
		SB.append(szChannel);
		SB.append("\"");
		SB.append(", ");
		SB.append("\"bSucc\":");
		SB.append("0");
		SB.append("}");
		onShare(SB.toString());
	}

	@Override
	public void onCancel(GSharePlatformType type) {
		String szChannel = "";
		if (type == GSharePlatformType.WEIXIN_PLATFORM)
		{
			szChannel = "WeiXin";
		}
		else if (type == GSharePlatformType.WEIXIN_CIRCLE_PLATFORM)
		{
			szChannel = "WeiXinTimeline";
		}
		else if (type == GSharePlatformType.QQ_PLATFORM)
		{
			szChannel = "QQ";
		}
		else if (type == GSharePlatformType.QZONE_PLATFORM)
		{
			szChannel = "QQSpace";
		}
		StringBuilder SB = new StringBuilder();
		SB.append("{");
		SB.append("\"szChannel\":");
		SB.append("\"");
		SB.append(szChannel);
		SB.append("\"");
		SB.append(", ");
		SB.append("\"bSucc\":");
		SB.append("0");
		SB.append("}");
		onShare(SB.toString());
	}

	protected void InitPush()
	{
		String gPushAppID = getResources().getString(R.string.gpush_app_id);
		String gPushConfig = getResources().getString(R.string.gpush_config_path);

		// Initialises push from the app ID and config path resources; the notification builders
		// are registered afterwards.
		GPushInterface.initWithCloudConfig(this, gPushAppID, gPushConfig);

		GPushInterface.setLatestNotificationNumber(this, 6);

		// basic builder
		GPushBasicNotificationBuilder basicBuilder = new GPushBasicNotificationBuilder();
		basicBuilder.setNotificationDefaults(Notification.DEFAULT_LIGHTS);
		basicBuilder.setNotificationFlags(Notification.FLAG_SHOW_LIGHTS);
		basicBuilder.setStatusbarIcon(R.drawable.icon);
		GPushInterface.setBasicNotificationBuilder(this, basicBuilder);

		// iPhone Style
		GPushCustomNotificationBuilder iPhoneCustomBuilder = new GPushCustomNotificationBuilder();
		iPhoneCustomBuilder.setLargeIcon(R.drawable.icon);
		iPhoneCustomBuilder.setStatusbarIcon(R.drawable.icon);

		// The custom builder is registered under id 1, alongside the basic builder set above.
		GPushInterface.setCustomNotificationBuilder(this, 1, iPhoneCustomBuilder);

	}

	@Override
	protected String GetGID()
	{
		// Read from resources, so login's gid and pay's nGameID carry the same value.
		return getResources().getString(R.string.gid);
	}

	@Override
	protected String GetPID()
	{
		String szRet = "";
		try
		{
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none, and a missing APPLICATION_CHANNEL
			// entry makes get return null; either case throws here, and the method returns "".
			szRet = appInfo.metaData.get("APPLICATION_CHANNEL").toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("NDK_LOG", "Get PID Error!!!");
		}

		return szRet;
	}

	/**
	 * Does nothing when all permissions are granted or below Android M; otherwise requests only
	 * those that getDeniedPermissions returns.
	 */
	public void requestPermission(String[] permissions){
		if (!CheckPermissions(permissions))
		{
			List<String> needRequestPermissionList = getDeniedPermissions(permissions);

			ActivityCompat.requestPermissions(this, needRequestPermissionList.toArray(
					new String[needRequestPermissionList.size()]),0x999999);
		}
	}

	private boolean CheckPermissions(String[] permissions)
	{
		// Runtime permissions exist only from M on; earlier versions grant at install time, so the
		// method returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for(String permission : permissions)
			{
				if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
				{
					return false;
				}
			}
		}
		return true;
	}

	private List<String> getDeniedPermissions(String[] permissions){
		List<String> needRequestPermissionList = new ArrayList<String>();
		for(String permission : permissions){
			// A permission is added when it is not granted or when a rationale should be shown for
			// it.
			if(ContextCompat.checkSelfPermission(this,
					permission) != PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)){
				needRequestPermissionList.add(permission);
			}
		}
		return needRequestPermissionList;
	}
}
