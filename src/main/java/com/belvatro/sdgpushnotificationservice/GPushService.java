/*
 * Hosts the push client as an Android service that keeps per-app push settings in a
 * GPushContextPushInfoMgr and talks to the push server through a GPushMqttInteractiveWrap. Binder
 * calls forward per-app settings to the manager, and alias, tag and unregister changes also go to
 * the wrapper. Start intents go to three handlers in a fixed order: vendor message, notification
 * click or cancel, then app registration. onCreate runs init first, so that the manager and
 * wrapper have a context and are linked, then goes foreground and re-registers the apps saved
 * earlier. Notification events are re-broadcast only to the target app's package.
 */
package com.belvatro.sdgpushnotificationservice;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GPushService extends Service {
	public static final String INTENT_PARAM_APP_ID = "appid";
	public static final String INTENT_PARAM_CLASS_NAME = "classname";
	public static final String INTENT_PARAM_PACKAGE_NAME = "packagename";
	public static final String INTENT_PARAM_APP_VERSION = "appversion";
	public static final String INTENT_PARAM_VENDOR_PUSHS_PARAMS = "vendor_pushs_params";
	/**
	 * Extra key that carries the foreground notification ID from onCreate to InnerService, which
	 * goes foreground with the same ID.
	 */
	private static String FOREGROUND_ID_PARAM = "foreground_id";
	/**
	 * Set in onCreate only on SDK 18 and above; on older releases it stays 0.
	 */
	private int m_nForegroundID = 0;
	/**
	 * The stub reads m_contextPushInfoMgr and m_mqttWrap only when a method is called, so being
	 * declared before those fields causes no null access.
	 */
	private final IGPushService.Stub m_binder = new IGPushService.Stub() {
		@Override
		public void setPushTime(GPushContextInfo contextInfo, List<String> listWeekDays, int nStartHour, int nEndHour) throws RemoteException {
			// Each weekday string goes through Integer.parseInt, so a non-numeric entry throws
			// before the manager is called; a null or empty list passes an empty set on.
			// Duplicates collapse, so ["1","3","3"] becomes {1,3}.
			Set<Integer> setWeekDays = new HashSet<Integer>();
			if (listWeekDays != null && !listWeekDays.isEmpty()) {
				for (String strWeekDay : listWeekDays) {
					setWeekDays.add(Integer.parseInt(strWeekDay));
				}
			}
			m_contextPushInfoMgr.setPushTime(contextInfo, setWeekDays, nStartHour, nEndHour);
		}
		@Override
		public void setSilenceTime(GPushContextInfo contextInfo, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) throws RemoteException {
			m_contextPushInfoMgr.setSilenceTime(contextInfo, nStartHour, nStartMinute, nEndHour, nEndMinute);
		}
		@Override
		public void stopPush(GPushContextInfo contextInfo) throws RemoteException {
			m_contextPushInfoMgr.stopPush(contextInfo);
		}
		@Override
		public void resumePush(GPushContextInfo contextInfo) throws RemoteException {
			m_contextPushInfoMgr.resumePush(contextInfo);
		}
		@Override
		public boolean isPushStopped(GPushContextInfo contextInfo) throws RemoteException {
			return m_contextPushInfoMgr.isPushStopped(contextInfo);
		}
		@Override
		public void setAliasAndTags(GPushContextInfo contextInfo, String strAlias, List<String> listTags) throws RemoteException {
			// The alias and tags are stored first and then synced to the server. A null alias or
			// null tag list leaves that server binding alone, an empty one unbinds, and a
			// non-empty one binds.
			m_contextPushInfoMgr.setAliasAndTags(contextInfo, strAlias, listTags);
			if (strAlias != null) {
				GPushBaseUtility.doPushServiceLogger("into setAliasAndTags.");
				if (strAlias.isEmpty()) {
					m_mqttWrap.unbindAlias(contextInfo);
				} else {
					GPushBaseUtility.doPushServiceLogger("do setAliasAndTags, alias is :" + strAlias);
					m_mqttWrap.bindAlias(contextInfo, strAlias);
				}
			}
			if (listTags != null) {
				if (listTags.isEmpty()) {
					m_mqttWrap.unbindTags(contextInfo);
				} else {
					m_mqttWrap.bindTags(contextInfo, listTags);
				}
			}
		}
		@Override
		public void setLatestNotificationNumber(GPushContextInfo contextInfo, int nMaxNum) throws RemoteException {
			m_contextPushInfoMgr.setLatestNotificationNumber(contextInfo, nMaxNum);
		}
		@Override
		public void clearAllNotifications(GPushContextInfo contextInfo) throws RemoteException {
			m_contextPushInfoMgr.clearAllNotifications(contextInfo);
		}
		@Override
		public void clearNotificationById(GPushContextInfo contextInfo, int nNotificationID) throws RemoteException {
			m_contextPushInfoMgr.clearNotificationById(contextInfo, nNotificationID);
		}
		@Override
		public void unregisterApp(String strPackageName) throws RemoteException {
			// An unknown package does nothing; for a known one the server side is unregistered
			// before the stored context is removed.
			GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strPackageName);
			if (contextInfo != null) {
				GPushBaseUtility.doPushServiceLogger("into unregisterApp.");
				m_mqttWrap.appUnregister(contextInfo);
				m_contextPushInfoMgr.removeContext(strPackageName);
			}
		}
		@Override
		public void setBasicNotificationBuilder(GPushContextInfo contextInfo, GPushBasicNotificationBuilder basicBuilder) throws RemoteException {
			m_contextPushInfoMgr.setBasicNotificationBuilder(contextInfo, basicBuilder);
		}
		@Override
		public void setCustomNotificationBuilder(GPushContextInfo contextInfo, int nBuilderId, GPushCustomNotificationBuilder customBuilder) throws RemoteException {
			m_contextPushInfoMgr.setCustomNotificationBuilder(contextInfo, nBuilderId, customBuilder);
		}
	};
	private GPushContextPushInfoMgr m_contextPushInfoMgr = new GPushContextPushInfoMgr();
	private GPushMqttInteractiveWrap m_mqttWrap = new GPushMqttInteractiveWrap();
	public GPushService() {
		GPushBaseUtility.doPushServiceLogger("new service obj created. obj is : " + this.toString());
	}
	@Override
	public IBinder onBind(Intent intent) { 
		GPushBaseUtility.doPushServiceLogger("current service object is: " + this.toString());
		GPushBaseUtility.doPushServiceLogger("into push service on bind.");
		return m_binder;
	}
	/**
	 * Rebuilds a context from each saved push info. Installed apps are registered again and get
	 * their alias and tags rebound; apps found uninstalled are unregistered instead. It depends on
	 * init having run, so it is called last in onCreate.
	 */
	private void recoveryLastPush() {
		GPushBaseUtility.doPushServiceLogger("into recover last app push env.");
		List<GPushContextPushInfo> listPushInfos =  m_contextPushInfoMgr.laodAppPushInfos(this);
		if (listPushInfos == null || listPushInfos.isEmpty()) {
			return; 
		}
		for (GPushContextPushInfo pushInfo : listPushInfos){
			GPushContextInfo contextInfo = new GPushContextInfo();
			contextInfo.m_strAppID = pushInfo.m_strAppID;
			contextInfo.m_strPackageName = pushInfo.m_strPackageName;
			contextInfo.m_strClassName = pushInfo.m_strClassName;
			contextInfo.m_strAppVersion = pushInfo.m_strAppVersion;
			if (!GPushBaseUtility.isAppUninstalled(this, pushInfo.m_strPackageName)) {
				m_mqttWrap.appRegister(contextInfo);
				m_mqttWrap.bindAliasAndTags(pushInfo);
			} else {
				m_mqttWrap.appUnregister(contextInfo);
				GPushBaseUtility.doPushServiceLogger("current unregister app id is: " + contextInfo.m_strAppID +
						                             ". app package name is " + contextInfo.m_strPackageName);
			}
		}
 	}
	@Override
	public void onDestroy() {
		GPushBaseUtility.doPushServiceLogger("into push service ondestroy.");
		// The server connection is closed before the base class tears the service down.
		m_mqttWrap.disconnectServer();
		super.onDestroy();
	}
	@Override
	public void onCreate() { 
		super.onCreate();
		// init must come before recoveryLastPush and before any binder call, because it hands the
		// manager its context and links the wrapper to it.
		init();
		GPushBaseUtility.doPushServiceLogger("into push service create.");
		// The remainder keeps the sign of hashCode, so the ID lies between -9999 and 9999; for
		// example, 123456789 gives 6789. It is used only below SDK 18.
		int nNotificationID = hashCode() % 10000;
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(nNotificationID, new Notification());
		} else {
			GPushBaseUtility.doPushServiceLogger("into inner service start.");
			// On SDK 18 and above this service goes foreground with a generated ID, then starts
			// InnerService with the same ID in its extras; InnerService also goes foreground with
			// that ID and stops itself at once.
			Intent intent = new Intent(GPushService.this, InnerService.class);
			m_nForegroundID = GPushBaseUtility.generateUniqueNotificationID(this);
			intent.putExtra(FOREGROUND_ID_PARAM, m_nForegroundID);
			startForeground(m_nForegroundID, new Notification());
			String strInfo = String.format("push service foreground id is: %d", m_nForegroundID);
			GPushBaseUtility.doPushServiceLogger(strInfo);
			startService(intent);
		}
		recoveryLastPush();
	}
	private void notifyNotificationMonitor(Intent intent) {
        // Copies real_intent, package_name, msg_id, notification_id and type into a monitor
        // broadcast limited to that package. Missing int extras become -1. Nothing is sent unless
        // both the package name and the type are non-empty.
        Intent intentNotificationMonitor = new Intent("android.intent.action.GPushNotificationMonitorReceiver");
		String strPackageName = intent.getStringExtra("package_name");
		if (strPackageName != null && !strPackageName.isEmpty()) {
	        Intent realIntent = intent.getParcelableExtra("real_intent");
	        int nMsgID = intent.getIntExtra("msg_id", -1);
	        intentNotificationMonitor.putExtra("real_intent", realIntent);
	        intentNotificationMonitor.putExtra("package_name", strPackageName);
	        intentNotificationMonitor.putExtra("msg_id", nMsgID);
	        int nNotificationID = intent.getIntExtra("notification_id", -1);
	        intentNotificationMonitor.putExtra("notification_id", nNotificationID);
			String strNotificationOperate = intent.getStringExtra("type");
			if (strNotificationOperate != null && !strNotificationOperate.isEmpty()) {
		        intentNotificationMonitor.putExtra("type", strNotificationOperate);
		        intentNotificationMonitor.setPackage(strPackageName);
				sendBroadcast(intentNotificationMonitor);
			}
		}
	}
	private void notifyVendorPushNotificationMonitor(Intent intent) {
        Intent intentNotificationMonitor = new Intent("android.intent.action.GPushNotificationMonitorReceiver");
		String strPackageName = intent.getStringExtra("package_name"); 
		if (strPackageName != null && !strPackageName.isEmpty()) {
			intentNotificationMonitor.putExtra("package_name", strPackageName);
			String strMsgSource = intent.getStringExtra("msg_source");
			intentNotificationMonitor.putExtra("msg_source", strMsgSource);
			int nMsgID = intent.getIntExtra("msg_id", -1);
			intentNotificationMonitor.putExtra("msg_id", nMsgID);
			int nNotificationID = intent.getIntExtra("notification_id", -1);
			intentNotificationMonitor.putExtra("notification_id", nNotificationID);
			// The extra is cast to HashMap, so a serializable of another type throws
			// ClassCastException; a missing extra passes through as null.
			intentNotificationMonitor.putExtra("notification_extra", 
					(HashMap<String, String>)intent.getSerializableExtra("msg_extra"));
			// The state comparison ignores case. msg_clicked becomes click, msg_removed becomes
			// cancel, and anything else, null included, becomes notification_received.
			String strMsgState = intent.getStringExtra("msg_state");
			String strNotificationStateType = "notification_received";
			if ("msg_clicked".equalsIgnoreCase(strMsgState)) {
				strNotificationStateType = "click";
			} else if ("msg_removed".equalsIgnoreCase(strMsgState)) {
				strNotificationStateType = "cancel";
			}
            intentNotificationMonitor.putExtra("type", strNotificationStateType);
            intentNotificationMonitor.setPackage(strPackageName);
			sendBroadcast(intentNotificationMonitor);
		}
	}
	private void notifyVendorPushCustomMsg(Intent intent) {
        Bundle bundle = new Bundle();
        // Builds a custom-message broadcast from msg_extra, msg_id (default -1) and package_name,
        // and sends it to that package.
        bundle.putString("custom_msg_extra", intent.getStringExtra("msg_extra"));
        bundle.putInt("custom_msg_id", intent.getIntExtra("msg_id", -1));
        bundle.putString("package_name", intent.getStringExtra("package_name"));
        Intent intentCustomMsg = new Intent("sdg.gpush.android.intent.CUSTOM_MSG_RECEIVED");
        intentCustomMsg.putExtras(bundle);
        intentCustomMsg.setPackage(intent.getStringExtra("package_name"));
		sendBroadcast(intentCustomMsg);
	}
	/**
	 * Returns true whenever msg_source is non-empty, whatever msg_type holds, so onStartCommand
	 * stops there. A msg_type of notification_msg, in any case, goes to the notification monitor,
	 * any other non-empty type goes to the custom-message broadcast, and a missing type only
	 * reaches the wrapper.
	 */
	private boolean handleVendorPushMsgCommand(Intent intent) {
		boolean bHandled = false;
		if (intent != null) {
			String strMsgSource = intent.getStringExtra("msg_source");
			if (strMsgSource != null && !TextUtils.isEmpty(strMsgSource)) {
				GPushBaseUtility.doPushServiceLogger(strMsgSource + "push msg is handled.");
				if (m_mqttWrap != null) {
					m_mqttWrap.handleVendorPushMsg(intent);
				}
				String strMsgType = intent.getStringExtra("msg_type");
				if (strMsgType != null && !TextUtils.isEmpty(strMsgType)) {
					 if (strMsgType.equalsIgnoreCase("notification_msg")) {
						 notifyVendorPushNotificationMonitor(intent);
					 } else {
						 notifyVendorPushCustomMsg(intent);
					 }
				}
				bHandled = true;
			}
		}
		return bHandled;
	}
	private boolean handlePrimalNotificationMsgCommand(Intent intent) {
		boolean bHandled = false;
		if (intent != null) {
			String strNotificationOperate = intent.getStringExtra("type");
			if (strNotificationOperate != null) {
				// The monitor broadcast is sent for any non-null type, but only click and cancel
				// return true. Any other type falls through, so onStartCommand goes on to try
				// registration.
				notifyNotificationMonitor(intent);
				if (strNotificationOperate.equalsIgnoreCase("click")) {
					if (m_mqttWrap != null) {
						GPushBaseUtility.doPushServiceLogger("click notification, current service object is: " + this.toString());
						m_mqttWrap.userClickedNotification(this, intent);
					}
					bHandled = true;
				} else if (strNotificationOperate.equalsIgnoreCase("cancel")) {
					if (m_mqttWrap != null) {
						GPushBaseUtility.doPushServiceLogger("cancel notification, current service object is: " + this.toString());
						m_mqttWrap.userCancelNotification(this, intent);
					}
					bHandled = true;
				}
			}
		}
		return bHandled;
	}
	private boolean handlePrimalPushRegisterCommand(Intent intent) {
		boolean bHandled = false;
		if (intent != null) {
			GPushContextInfo contextInfo = new GPushContextInfo();
			// Each of the four fields falls back when it is missing or empty. The package falls
			// back to this service's own package, the class to that package's launcher activity,
			// the app ID to this package's app_id string resource, and the version to
			// GPushBaseUtility.getAppVersion.
			contextInfo.m_strPackageName = intent.getStringExtra(INTENT_PARAM_PACKAGE_NAME); 
			if (contextInfo.m_strPackageName == null || contextInfo.m_strPackageName.isEmpty()) {
				contextInfo.m_strPackageName = getPackageName();
			}
			contextInfo.m_strClassName = intent.getStringExtra(INTENT_PARAM_CLASS_NAME); 
			if (contextInfo.m_strClassName == null || contextInfo.m_strClassName.isEmpty()) {
				PackageManager pkgMgr = getPackageManager();
				Intent mainIntent = pkgMgr.getLaunchIntentForPackage(contextInfo.m_strPackageName);
				if (mainIntent != null) {
					ComponentName componentName = mainIntent.getComponent();
					if (componentName != null) {
						contextInfo.m_strClassName = componentName.getClassName();
					}
				}
			}
			contextInfo.m_strAppID = intent.getStringExtra(INTENT_PARAM_APP_ID);
			if (contextInfo.m_strAppID == null || contextInfo.m_strAppID.isEmpty()) {
				// getIdentifier returns 0 when no app_id resource exists; the app ID then stays
				// empty and registration is skipped.
				int nAppIDResourceID = getResources().getIdentifier("app_id", "string", getPackageName());
				if (nAppIDResourceID != 0) {
					contextInfo.m_strAppID = getResources().getString(nAppIDResourceID);
				}
			}
			contextInfo.m_strAppVersion = intent.getStringExtra(INTENT_PARAM_APP_VERSION);
			if (contextInfo.m_strAppVersion == null || contextInfo.m_strAppVersion.isEmpty()) {
				contextInfo.m_strAppVersion = GPushBaseUtility.getAppVersion(this);
			}
			Map<String, String> mapVendorPushsParams = (HashMap<String, String>)intent.getSerializableExtra(INTENT_PARAM_VENDOR_PUSHS_PARAMS);
			// The app is stored and registered with the server only when all four fields are
			// non-empty. The vendor parameter map is kept only when it holds entries.
			if (contextInfo.m_strPackageName != null && !contextInfo.m_strPackageName.isEmpty() && 
				contextInfo.m_strClassName != null && !contextInfo.m_strClassName.isEmpty() && 
				contextInfo.m_strAppID != null && !contextInfo.m_strAppID.isEmpty() && 
				contextInfo.m_strAppVersion != null && !contextInfo.m_strAppVersion.isEmpty()){  
				if (mapVendorPushsParams != null && !mapVendorPushsParams.isEmpty()) {
					m_contextPushInfoMgr.addContext(contextInfo, mapVendorPushsParams);
				} else {
					m_contextPushInfoMgr.addContext(contextInfo);
				}
				m_mqttWrap.appRegister(contextInfo);
				bHandled = true;
			}
		}
		return bHandled;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handlers are tried in order and each one runs only if the one before it returned false.
		// START_STICKY lets the system recreate the service with a null intent, which dispatches
		// nothing but still runs onCreate and its recovery.
		super.onStartCommand(intent, flags, startId);
		GPushBaseUtility.doPushServiceLogger("into onStartCommand.");
		if (intent != null) {
			GPushBaseUtility.doPushServiceLogger("onStartCommand intent is not null.");
			if (!handleVendorPushMsgCommand(intent)) {
				if (!handlePrimalNotificationMsgCommand(intent)) {
					handlePrimalPushRegisterCommand(intent);
				}
			}
		}
		return START_STICKY;
	}
	@Override
	protected void finalize() {
		GPushBaseUtility.doPushServiceLogger("in service finalize.");
	}
	private void init() {
		m_contextPushInfoMgr.init(this);
		m_mqttWrap.SetContextPushInfoMgr(m_contextPushInfoMgr);
		m_mqttWrap.SetContext(this);
	}
	public static class InnerService extends Service {
		@Override
		public void onCreate() {
			super.onCreate();
		}
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			super.onStartCommand(intent, flags, startId);
			GPushBaseUtility.doPushServiceLogger("into inner service onStartCommand.");
			if (intent != null) {
				// A missing extra gives ID 0. The service goes foreground only when an intent
				// arrives, and it stops itself either way.
				int nForegroundID = intent.getIntExtra(FOREGROUND_ID_PARAM, 0);
				startForeground(nForegroundID, new Notification());
				String strInfo = String.format("inner service foreground id is: %d", nForegroundID);
				GPushBaseUtility.doPushServiceLogger(strInfo);
			}
			stopSelf();
			return START_STICKY;
		}
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
	}
}
