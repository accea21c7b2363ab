/*
 * Bridges a native game layer to platform hooks for accounts, payment, sharing and notifications.
 * Native code calls sendCommand with a command ID. SDK-info queries are answered at once; other
 * commands are posted to a Handler created in onCreate, so sendCommand needs onCreate to have run
 * first. That Handler dispatches to overridable hooks whose defaults either do nothing or report
 * success. Every reply goes back through onResult to the native postResult. Separately,
 * copyShellLib and loadShellLib stage and load a native module, and rebootByUpdated installs a
 * downloaded APK or relaunches the app.
 */
package com.jallevio.shellclient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.WindowManager;

import com.jallevio.gammacommon.GammaActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShellClient extends GammaActivity {
 	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);

        try {
			// Any Throwable, including UnsatisfiedLinkError, is swallowed, so the activity still
			// starts when this library is absent.
			System.loadLibrary("breakpad");
		} catch (Throwable e) {
		}

        // 创建全局消息处理句柄
        m_cmdHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ShellClient.this.handleMessage(msg);
			}
		};

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // 拷贝ShellClient到程序目录中
    public String copyShellLib() {
    	// A copy under files/bin is preferred, falling back to the installed native library
    	// directory. The result always goes to files/modules, overwriting any earlier copy, and
    	// its path is returned for loadShellLib. Any failure, including a missing source, is
    	// rethrown as a RuntimeException.
    	try {
			ActivityInfo ai = getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);
			File destPath = new File(getFilesDir(), "modules");
			File sourcePath = new File(getFilesDir(), "bin");
			if (!destPath.exists())
				destPath.mkdir();
			// Yields the platform file name, for example libShellClient.so on Android.
			String strShellLibName = System.mapLibraryName("ShellClient");
			File destFile = new File(destPath, strShellLibName);
			File sourceFile = new File(sourcePath, strShellLibName);
			if (!(sourcePath.exists() && sourceFile.exists())) {
				sourceFile = new File(ai.applicationInfo.nativeLibraryDir, strShellLibName);
			}

			if (!sourceFile.exists())
				throw new Exception("source shell lib not exist!!!");
			try (InputStream is = new FileInputStream(sourceFile);
					FileOutputStream fos = new FileOutputStream(destFile)) {
				byte[] buffer = new byte[1024];
				int length = 0;
				while((length = is.read(buffer)) > 0) {
					fos.write(buffer, 0, length);
				}
			}

			return destFile.getPath();
		} catch (Exception e) {
			throw new RuntimeException("Error getting activity info", e);
		}
    }
    
    // 动态加载ShellClient
    public void loadShellLib(String strLibName) {
    	// System.load needs an absolute file path, such as the one copyShellLib returns.
    	System.load(strLibName);
    }
    
    // 更新模块后进行重启
    public void rebootByUpdated(String apkPath) {
		// A path containing ".apk" anywhere takes the install branch; null or any other value
		// relaunches the app through its own launch intent.
		if (apkPath != null && apkPath.indexOf(".apk") >= 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(apkPath);

			Uri uri;

			//Android 7.0以下, 不包含7.0
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				uri = Uri.fromFile(file);
			}
			else {
				// From N on, a content URI is built from the authority of the first provider the
				// package declares, and read permission is granted to the activity that handles
				// the install intent.
				try {
					String strPackageName = getPackageName();
					PackageInfo pi = getPackageManager().getPackageInfo(strPackageName, PackageManager.GET_PROVIDERS);
					if(pi.providers == null || pi.providers.length == 0) {
						throw new RuntimeException("Error getting providers info");
					}
					String strAuth = pi.providers[0].authority;
					uri = FileProvider.getUriForFile(ShellClient.this, strAuth, file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				} catch (PackageManager.NameNotFoundException e) {
					throw new RuntimeException("Error getting activity info", e);
				}
			}

			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
		} else {
			Intent i = getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			// CLEAR_TOP makes the launch reuse the existing task, clearing activities above the
			// launcher activity.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		ShellClient.this.exit();
	}

	private Handler m_cmdHandler = null;
	/**
	 * Receives a result ID from the result constants below and a zero-terminated char array built
	 * by onResult.
	 */
	private native void postResult(int resultID, char[] cmdResult);

	/**
	 * msg.what is the command ID and msg.obj the cmdValue string. IDs not listed, including
	 * QuerySDKInfo, which sendCommand answers itself, fall through and are ignored.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
		case LOGIN: login((String) msg.obj); break;
		case LOGOUT: logout((String) msg.obj); break;
		case PAY: pay((String) msg.obj); break;
		case SUBMITROLEINFO: submitRoleInfo((String) msg.obj); break;
		case SWITCHACCOUNT: switchAccount(); break;
		case UPDATENOTIFICATIONFILE: updateNotificationFile((String) msg.obj); break;
		case CREATEROLE: createRole((String) msg.obj); break;
		case SHARE: share((String) msg.obj); break;
		case GUEST_UPGRADE: GuestUpgrade((String) msg.obj); break;
		case ENTER_GAME: OnEnterGame((String) msg.obj); break;
		case EXIT_GAME: ExitGame((String) msg.obj); break;
		case ROLE_DATA: RoleData((String) msg.obj); break;
		}
	}

	protected boolean IsHavaExitWnd() {
		return false;
	}

	/**
	 * Returns true for SDK-info queries. Otherwise it returns IsHavaExitWnd, which is false by
	 * default, and the hook runs later on the Handler's thread, so its result arrives
	 * asynchronously via onResult. With the default empty IDs, the SDK info is {"GID":"",
	 * "PID":""}.
	 */
	public boolean sendCommand(int cmdID, String cmdValue) {
		if (cmdID == QuerySDKInfo) {
			String result = "{\"GID\":\"" + GetGID() + "\", \"PID\":\"" + GetPID() + "\"}";
			onResult(SDK_INFO, result);
			return true;
		}
		else {
			m_cmdHandler.sendMessage(m_cmdHandler.obtainMessage(cmdID, cmdValue));
			return IsHavaExitWnd();
		}
	}

	protected void onResult(int resultID, String resultValue) {
		// The array gets one extra slot for a terminating zero: "abc" becomes {'a','b','c',0}, and
		// null becomes {0}.
		char[] cmdResult = new char[((resultValue != null ? resultValue.length() : 0) + 1)];
		if (resultValue != null)
			resultValue.getChars(0, resultValue.length(), cmdResult, 0);
		cmdResult[(resultValue != null ? resultValue.length() : 0)] = 0;
		postResult(resultID, cmdResult);
	}

	/**
	 * Default hooks like this one report success and echo the input back; subclasses override them
	 * to call a real platform.
	 */
	protected void login(String loginInfo) {
		onLoginSuccess(loginInfo);
	}

	protected void setCurServer(String serverInfo) {

	}

	// 分享
	protected void share(String info) {

	}

	protected void logout(String logoutInfo) {
		onLogoutSuccess();
	}

	protected void pay(String payInfo) {
		onPaySuccess(payInfo);
	}

	protected void submitRoleInfo(String roleInfo) {

	}

	protected void switchAccount() {

	}

	protected void createRole(String createInfo) { 

	}

	protected Intent getNotifyServiceIntent() {
		return new Intent(this, NotificationService.class);
	}

	/**
	 * The service is stopped before the file is rewritten and started again afterwards. Write
	 * errors are only printed, and the service is still restarted. getBytes uses the platform
	 * default charset.
	 */
	protected void updateNotificationFile(String fileContent) {
		Intent serviceIntent = getNotifyServiceIntent();
		stopService(serviceIntent);
		try (FileOutputStream fos = openFileOutput("NotificationCfg.txt", Activity.MODE_PRIVATE)) {
			fos.write(fileContent.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startService(serviceIntent);
	}

	protected void onSwitchAccountSuccess(String result) {
		onResult(SWITH_ACCOUNT_SUCCESS, result);
	}

	protected void onSwitchAccountFailed(String result) {
		onResult(SWITH_ACCOUNT_FAILED, result);
	}

	protected void onLoginSuccess(String result) {
		onResult(LOGIN_SUCCESS, result);
	}

	protected void onLoginFailed(String result) {
		onResult(LOGIN_FAILED, result);
	}

	protected void onPaySuccess(String result) {
		onResult(PAY_SUCCESS, result);
	}

	protected void onPayFailed(String result) {
		onResult(PAY_FAILED, result);
	}
	
	protected void onLogoutSuccess() {
		onResult(LOGOUT_SUCCESS, null);
	}

	protected String GetGID() {
		return "";
	}

	protected String GetPID() {
		return "";
	}
	// 分享
	protected void onShare(String strInfo) {
		onResult(ON_SHARE, strInfo);
	}
	// 游客升级
	protected void GuestUpgrade(String strInfo) {
		// The default ignores strInfo and reports success with empty info.
		OnGuestUpgrade(true, "");
	}
	protected void OnGuestUpgrade(boolean bSuccess, String strInfo) {
		onResult(bSuccess ? GUEST_UPGRADE_SUCCESS : GUEST_UPGRADE_FAILED, strInfo);
	}
	protected void OnEnterGame(String strInfo) {

	}

	public void OnExitGmae() {
		// The empty string reaches native code as a single zero char.
		onResult(ON_EXIT_GAME, "");
	}

	protected void ExitGame(String strInfo) {
		// 退出游戏
		OnExitGmae();
	}

	protected void RoleData(String strInfo) {

	}


	/**
	 * Result IDs sent to native code through postResult.
	 */
	static final int SWITH_ACCOUNT_SUCCESS = 0;
	static final int SWITH_ACCOUNT_FAILED = 1;
	static final int LOGIN_SUCCESS = 2;
	static final int LOGIN_FAILED = 3;
	static final int PAY_SUCCESS = 4;
	static final int PAY_FAILED = 5;
	static final int SDK_INFO = 6;
	static final int LOGOUT_SUCCESS = 7;
	static final int ON_SHARE = 8; //分享
	static final int GUEST_UPGRADE_SUCCESS = 9; //游客账号升级
	static final int GUEST_UPGRADE_FAILED = 10; //游客账号升级
	static final int ON_EXIT_GAME = 11; //退出游戏

	/**
	 * Command IDs accepted by sendCommand. Their values overlap the result IDs (LOGIN and
	 * LOGIN_SUCCESS are both 2), so the two sets must never be mixed.
	 */
	static final int LOGIN = 1;
	static final int LOGOUT = 2;
	static final int PAY = 3;
	static final int QuerySDKInfo = 4;
	static final int SUBMITROLEINFO = 5;
	static final int SWITCHACCOUNT = 6;
	static final int UPDATENOTIFICATIONFILE = 7;
	static final int CREATEROLE = 8;
	static final int SHARE = 9; //分享
	static final int GUEST_UPGRADE = 10; //游客账号升级
	static final int ENTER_GAME = 11; //进入游戏
	static final int EXIT_GAME = 12; //退出游戏
	static final int ROLE_DATA = 13;
}
