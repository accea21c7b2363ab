/*
 * Drives a remote push service through static calls: init records the app identity, picks which
 * package's push service to bind, and either starts it at once or first waits on a background
 * thread for a ROM vendor wrapper's registration ID or token, which is folded into the start
 * intent. Settings made before the binder connects are stored in m_pushInfo with pending flags and
 * replayed by effectivePushSettings from onServiceConnected. With m_bIsAdaptCurrentRom on and
 * m_nRomType 1, 2 or 3, most calls go to a vendor wrapper or return early. initWithCloudConfig
 * fetches per-channel vendor credentials as JSON, then calls init. All state is static and
 * process-wide.
 */
package com.belvatro.sdgpushnotificationservice;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances; m_nRomType, fixed by init,
 * decides on each call whether a request goes to a vendor wrapper, returns early, or reaches the
 * binder.
 */
public class GPushInterface {

	public static final String GPUSH_SDK_VERSION_NO = "2.0.2.0";
	
	//通知接收广播的名称
    public static final String NOTIFICATION_RECEIVED_RECEIVER_NAME = "sdg.gpush.android.intent.NOTIFICATION_RECEIVED";
    
    //通知被用户点击接收广播的名称
    public static final String USER_CLICKED_NOTIFICATION_RECEIVER_NAME = "sdg.gpush.android.intent.USER_CLICKED_NOTIFICATION";
    
    //自定义消息接收广播的名称
    public static final String CUSTOM_MSG_RECEIVED_RECEIVER_NAME = "sdg.gpush.android.intent.CUSTOM_MSG_RECEIVED";
    
    public static final String NOTIFICATION_RECEIVER_ACTION_NAME = "android.intent.action.GPushNotificationReceiver";
    
    public static final String NOTIFICATION_MONITOR_RECEIVER_ACTION_NAME = "android.intent.action.GPushNotificationMonitorReceiver";
    
    /**
     * Used as the action of every intent that starts, binds or stops the push service; the target
     * package is set separately on each intent.
     */
    public static final String GPUSH_SERVICE_ACTION_NAME = "com.belvatro.sdgpushnotificationservice.ISDGPushService"; 

    //来自推送消息Intent中Extra Data中的key值
    public static final String NOTIFICATION_ID = "notification_id"; 
    public static final String CUSTOM_MSG_EXTRA = "custom_msg_extra"; 
    public static final String NOTIFICATION_EXTRA = "notification_extra"; 
    public static final String NOTIFICATION_CONTENT_TITLE = "notification_content_title"; 
    public static final String NOTIFICATION_CONTENT_TEXT = "notification_content_text"; 
    public static final String CUSTOM_MSG_APP_PACKAGE_NAME = "package_name"; 
    public static final String CUSTOM_MSG_ID = "custom_msg_id"; 
    public static final String NOTIFICATION_MSG_ID = "notification_msg_id"; 

    //厂商平台的push Token
    protected static String MI_PUSH_REG_ID_PARAM = "mi_push_reg_id";
    /**
     * Keys under which the wait methods put the vendor registration result into the
     * vendor_pushs_params map handed to the push service.
     */
    protected static String HUAWEI_PUSH_DEVICE_TOKEN_PARAM = "huawei_push_device_token";
    protected static String FLYME_PUSH_APP_PUSH_ID_PARAM = "flyme_push_id";
    
    //GPush消息id和用户数据的参数名
    protected static String GPUSH_MSG_ID_PARAM = "gpush_msg_id";
    protected static String GPUSH_USER_DATA_PARAM = "gpush_user_data";
    
    //小米推送的应用注册信息
    public static String MI_PUSH_APP_ID_PARAM = "mi_push_app_id";
    /**
     * Keys a caller uses in the map given to init; initWithCloudConfig fills the same keys from
     * the downloaded config, and the wait methods copy the non-empty ones into the map sent to the
     * service.
     */
    public static String MI_PUSH_APP_KEY_PARAM = "mi_push_app_key";
    public static String MI_PUSH_APP_SECRET_PARAM = "mi_push_app_secret";
    
    //华为推送的应用注册信息
    public static String HUAWEI_PUSH_APP_ID_PARAM = "huawei_push_app_id";
    public static String HUAWEI_PUSH_APP_SECRET_PARAM = "huawei_push_app_secret";
    
    //魅族推送的应用注册信息
    public static String FLYME_PUSH_APP_ID_PARAM = "flyme_push_app_id";
    public static String FLYME_PUSH_APP_KEY_PARAM = "flyme_push_app_key";
    public static String FLYME_PUSH_APP_SECRET_PARAM = "flyme_push_app_secret";
    
    /**
     * Bridges bind results into static state: a connected binder triggers replay of settings
     * queued while it was absent, and a disconnect puts all setters back into queuing mode.
     */
    private static ServiceConnection m_pushServiceConnection = new ServiceConnection() {
    	 
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	// With the binder null, the setters below store their values in m_pushInfo again, and
        	// isPushStopped, outside the ROM type 1 route, reports true.
        	m_pushServiceBinder = null;
        }
 
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	m_pushServiceBinder = IGPushService.Stub.asInterface(service);
        	// asInterface gives null for a null binder, so replay runs only on a usable proxy; it
        	// must come after the assignment because each replayed setter checks
        	// m_pushServiceBinder to choose between sending and queuing.
        	if(null != m_pushServiceBinder)
        	{
        		GPushBaseUtility.doPushServiceLogger("bind remote push service succeed.");
        		effectivePushSettings();
        	}
        }        	
    };
    
    /**
     * Set by a successful init and read by the replay, the restart watchdog and the ROM type 2
     * retry; it stays null until init gets a non-null context.
     */
    private static Context m_context = null;
    
    /**
     * Null until onServiceConnected and again after a disconnect; every setter tests it to decide
     * between a remote call and caching.
     */
    private static IGPushService m_pushServiceBinder = null;
    
    /**
     * Copied with m_strAppVersion into each GPushContextInfo that identifies the caller to the
     * service.
     */
    private static String m_strAppID = null;
    
    private static String m_strAppVersion = null;
    
    /**
     * Holds the last values of settings made while no binder was connected, read back by
     * effectivePushSettings.
     */
    private static GPushContextPushInfo m_pushInfo = new GPushContextPushInfo();
    
    /**
     * Each pending flag is set by its setter when it caches into m_pushInfo and cleared by
     * effectivePushSettings after the replay call.
     */
    private static boolean m_bIsPushTimePending = false;
    
    private static boolean m_bIsMaxReservedNotificationsPending = false;
    
    private static boolean m_bIsSlienceTimePending = false;
    
    private static boolean m_bIsAliasAndTagsPending = false;
    
    private static boolean m_bIsBasicBuilderPending = false;
    
    private static boolean m_bIsCustomBuilderPending = false;
    
    /**
     * init reads it once to decide on the vendor route; the setters read it on every call, so
     * changing it after init changes only their routing.
     */
    private static boolean m_bIsAdaptCurrentRom = true;
    
    //ROM类型：1为小米，2为华为，3为魅族
    private static int m_nRomType = 0;
    
    /**
     * One vendor credential entry from the cloud config; m_nRomID uses the same 1, 2, 3 codes as
     * m_nRomType.
     */
    private static class GPushChannelRomPushInfo
    {
    	public int m_nRomID;
    	public String m_strAppID;
    	public String m_strAppKey;
    	public String m_strAppSecret;
    }
    
    /**
     * One channel's entries, stored by parseChannelsCloudConfig under m_strChannelID.
     */
    private static class GPushChannelRomsPushInfo
    {
    	public String m_strChannelID;
    	public String m_strPackageName;
    	public List<GPushChannelRomPushInfo> m_lstRomsPushInfos = new ArrayList<GPushChannelRomPushInfo>();
    }
    
    /**
     * Each volatile flag is written by a registration callback and polled by a wait loop on
     * another thread; the ID string is assigned before its flag, so a poller that sees true also
     * sees the ID.
     */
    private static volatile boolean m_bIsReceivedHuaweiPushDeviceToken = false;
    
    private static String m_strHuaweiPushDeviceToken = "";
    
    /**
     * Built by init and reused later: the wait methods swap its vendor_pushs_params extra,
     * startPushService starts and binds with it, and the watchdog may retarget its package.
     */
    private static Intent m_intentPushService = null;
    
    private static volatile boolean m_bIsReceivedMiPushRegisterResult = false;
    
    private static String m_strMiPushRegID = "";
    
    private static volatile boolean m_bIsReceivedFlymePushRegisterResult = false;
    
    private static String m_strFlymePushID = "";
    
    /**
     * Non-null after the first registration, which keeps registerTimeTick from registering a
     * second receiver.
     */
    private static GPushTimeTickReceiver m_timeTickReceiver = null;
    
    /**
     * Identity sent with each binder call; a null context yields an object with these fields
     * unset.
     */
    private static GPushContextInfo generateGPushContextInfo(Context context)
    {
    	GPushContextInfo contextInfo = new GPushContextInfo();
    	if(null != context)
    	{
    		contextInfo.m_strPackageName = context.getPackageName();
    		contextInfo.m_strClassName = context.getClass().getName();
    		contextInfo.m_strAppID = m_strAppID;
    		contextInfo.m_strAppVersion = m_strAppVersion;
    	}
    	
    	return contextInfo;
    } 
    
    /**
     * With adaptation on and ROM type 1 only the vendor wrapper is told and m_pushInfo is left
     * alone; with no binder or context the wish is cached; otherwise the service is called.
     * m_bIsPushStoped has no pending flag: replay always calls stopPush or resumePush from its
     * value.
     */
    public static void stopPush(Context context)
    {
    	if(m_bIsAdaptCurrentRom && 1 == m_nRomType )
    		GPushMiPushClientWrap.stopPush(context);    	
    	else if(null == m_pushServiceBinder || null == context)
    	{    		
    		m_pushInfo.m_bIsPushStoped = true;
    	}
    	else
    	{   
    		try {
				m_pushServiceBinder.stopPush(generateGPushContextInfo(context));
			} catch (RemoteException e) {		
				// A failed remote call is only printed; nothing is cached for replay.
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Mirrors stopPush, clearing the cached stop flag when no binder is present.
     */
    public static void resumePush(Context context)
    {    	
    	if(m_bIsAdaptCurrentRom && 1 == m_nRomType )
    		GPushMiPushClientWrap.resumePush(context);
    	else if(null == m_pushServiceBinder || null == context)
    	{    	
    		m_pushInfo.m_bIsPushStoped = false;
    	}
    	else
    	{    		
    		try {
				m_pushServiceBinder.resumePush(generateGPushContextInfo(context));
			} catch (RemoteException e) {			
				e.printStackTrace();
			}    		
    	}
    }
    
    /**
     * Returns true both when push is stopped and when the state cannot be read: no binder, no
     * context, or a RemoteException.
     */
    public static boolean isPushStopped(Context context)
    {
    	if(m_bIsAdaptCurrentRom && 1 == m_nRomType )
    	{
    		return GPushMiPushClientWrap.isPushStopped(context);
    	}
    	else
    	{
    		if(null == m_pushServiceBinder || null == context)
    		{    		
    			return true;    		
    		}
    		else
    		{           
    			try {
    				return m_pushServiceBinder.isPushStopped(generateGPushContextInfo(context));
    			} catch (RemoteException e) {			
    				e.printStackTrace();
    				return true;
    			}  
    		}
    	}
    }
    
    /**
     * Replays queued settings once the binder is set. Stop or resume always runs first, then each
     * group whose flag is set, in this fixed order; each goes through the public setter, which now
     * sees a binder and sends, after which the flag is cleared. Because the setters keep their ROM
     * checks, with adaptation on and m_nRomType 1 to 3 most replayed groups return early and only
     * their flags are cleared.
     */
    private static void effectivePushSettings()
    {
    	if(m_pushInfo.m_bIsPushStoped)
    	{
    		stopPush(m_context);
    	}
    	else
    	{
    		resumePush(m_context);
    	}
    	
    	if(m_bIsAliasAndTagsPending)
    	{
    		// m_context is passed, not the context of the original call, so the class name sent is
    		// that of the object given to init.
    		setAliasAndTags(m_context, m_pushInfo.m_strAlias, m_pushInfo.m_setTags );
    		m_bIsAliasAndTagsPending = false;
    	}	 
    	
    	if(m_bIsPushTimePending)
    	{
    		setPushTime(m_context, m_pushInfo.m_setPushDays, m_pushInfo.m_nPushStartHour, m_pushInfo.m_nPushEndHour);
    		m_bIsPushTimePending = false;
    	}
    	
    	if(m_bIsMaxReservedNotificationsPending)
    	{
    		setLatestNotificationNumber(m_context, m_pushInfo.m_nMaxReservedNotifications);
    		m_bIsMaxReservedNotificationsPending = false;
    	}
    	
    	if(m_bIsSlienceTimePending)
    	{
    		setSilenceTime(m_context, m_pushInfo.m_nSlienceTimeStartHour, m_pushInfo.m_nSlienceTimeStartMinute, m_pushInfo.m_nSlienceTimeEndHour, m_pushInfo.m_nSlienceTimeEndMinute);
    		m_bIsSlienceTimePending = false;
    	}
    	
    	if(m_bIsBasicBuilderPending)
    	{
    		setBasicNotificationBuilder(m_context, m_pushInfo.m_basicBuilder);
    		m_bIsBasicBuilderPending = false;
    	}
    	
    	if(m_bIsCustomBuilderPending)
    	{
    		// Replays every builder ever cached; the map is not emptied, so entries stay in
    		// m_pushInfo after replay.
    		for(Map.Entry<Integer,GPushCustomNotificationBuilder> entry : m_pushInfo.m_mapCustomBuilder.entrySet())
    		{
    			setCustomNotificationBuilder(m_context, entry.getKey(), entry.getValue());
    		}
    		m_bIsCustomBuilderPending = false;
    	}
    }
    
    /**
     * 获取推送服务版本号
     * 
     * @return 推送服务版本号
     */
    private static int getPushServiceVersionCode(Context context, ComponentName componentNameOfPush)
    {
    	// Yields the int meta-data "versionCode" of the given service component, or 0 when the
    	// context is null, the component is not found, or there is no meta-data; Bundle.getInt
    	// also gives 0 when the key is absent.
    	int nPushServiceVersionCode = 0;
    	if(null == context)
    		return nPushServiceVersionCode;
    	
    	PackageManager pkgMgr = context.getPackageManager();       		
		if(null != pkgMgr)
    	{
    		try {
				
				ServiceInfo serviceInfoOfPush = pkgMgr.getServiceInfo(componentNameOfPush, PackageManager.GET_META_DATA);  		
	    		if(null != serviceInfoOfPush && null != serviceInfoOfPush.metaData)
	    		{
	    			nPushServiceVersionCode = serviceInfoOfPush.metaData.getInt("versionCode");
	    		}  				 		
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}    		
    	}
		
		return nPushServiceVersionCode;
    }
    
    private static boolean getServiceExportedAttri(Context context, ComponentName componentNameOfPush)
    {
    	// False unless the component is found and declared exported, so a lookup failure counts as
    	// not exported.
    	boolean bIsExported = false;
    	if(null != context)
    	{
    		PackageManager pkgMgr = context.getPackageManager();
    		if(null != pkgMgr)
	    	{
    			try {
    				ServiceInfo serviceInfo = pkgMgr.getServiceInfo(componentNameOfPush, 0);
    				if(null != serviceInfo)
    				{
    					bIsExported = serviceInfo.exported;
    				}
    			} catch (PackageManager.NameNotFoundException e) {
    				
    				e.printStackTrace();
    			}
	    	}
    	}
    	
    	return bIsExported;
    }
    
    protected static String getPushServicePackageName(Context context)
    {
    	// Chooses which package's GPushService to bind: the first running instance of that class
    	// in any package is kept if its version is at least this package's and it is exported,
    	// otherwise it is stopped and this package is used. Example: own versionCode 5, running 3,
    	// so the running one is stopped and the own package returned; own 3, running 5 and
    	// exported, so the running package is returned. A null context gives null.
    	if(null != context)
    	{
    		// 获取当前应用的pushservice的componentname和versioncode
        	String strPkgName = context.getPackageName();
        	ComponentName componentNameOfPush = new ComponentName(strPkgName, GPushService.class.getName());
        	int nVersionCodeOfCurPkg = getPushServiceVersionCode(context, componentNameOfPush);        	
        	
        	// 获取已经安装的推送服务pushservice的componentname和versioncode        	
        	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        	// Matching is by class name only, so this app's own running service also matches; its
        	// version then equals the own one and, if exported, the own package is returned
        	// anyway.
        	List<ActivityManager.RunningServiceInfo> listRunningServicesInfo = am.getRunningServices(Integer.MAX_VALUE);
        	for (ActivityManager.RunningServiceInfo service : listRunningServicesInfo) 
        	{
        		if(GPushService.class.getName().equals(service.service.getClassName()))
        		{
        			int nVersionCodeOfRunningPush = getPushServiceVersionCode(context, service.service);
        			ComponentName componentNameOfRunningPush =new ComponentName(service.service.getPackageName(), service.service.getClassName());
        			boolean bIsRunningPushServiceExported = getServiceExportedAttri(context, componentNameOfRunningPush);
        			
        			// 当前应用的pushservice版本号更高，或手机上运行的推送服务的exported属性为false时，停止手机上运行的推送服务。
        			if(nVersionCodeOfCurPkg > nVersionCodeOfRunningPush || !bIsRunningPushServiceExported)
        			{
        				GPushBaseUtility.doPushServiceLogger("the push service is running now, its package name is: " + strPkgName + ", but and its version code is lower than current package. it will be stopped.");
        				// Stops by action plus package rather than by component.
        				Intent intent = new Intent(GPUSH_SERVICE_ACTION_NAME);
        				intent.setPackage(service.service.getPackageName());
        				context.stopService(intent);
        			}
        			else
        			{        				
        				strPkgName = service.service.getPackageName();
        				GPushBaseUtility.doPushServiceLogger("the push service is running now, its package name is: " + strPkgName + ", and its version code is higher than current package.");        				
        			}
        			
        			// Only the first matching running service is considered.
        			break;
        		}
        	}
        	
        	return strPkgName;
    	}
    	else
    		return null;    	
    }
    
    public static void setAdaptCurrentRom(boolean bIsAdaptCurrentRom)
    {
    	m_bIsAdaptCurrentRom = bIsAdaptCurrentRom;
    }
    
    /**
     * Runs the download on a new thread, so init here executes off the caller's thread and this
     * method returns before any service starts. A failed download, a missing channel ID, or a
     * channel absent from the config all end in init without vendor parameters.
     */
    public static void initWithCloudConfig(Context context, String strAppId, String strRomPushCloudConfigUrl)
    {
    	final Context contextNow = context;
    	final String strAppIdNow = strAppId;
    	final String strRomPushCloudConfigUrlNow = strRomPushCloudConfigUrl;
    	Thread initThread = new Thread(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				
				Context context = contextNow;
				String strAppId = strAppIdNow;
				String strRomPushCloudConfigUrl = strRomPushCloudConfigUrlNow;
				
				Map<String,String> mapVendorPushsParams = new HashMap<String, String>();
								
				String strChannelsRomPushInfos = GPushBaseUtility.downloadTxtFile(strRomPushCloudConfigUrl);
				if(null != strChannelsRomPushInfos && !TextUtils.isEmpty(strChannelsRomPushInfos))
				{
					Map<String, GPushChannelRomsPushInfo> mapChannelsRomsPushInfo = parseChannelsCloudConfig(strChannelsRomPushInfos);
					
					String strAppChannelID = GPushBaseUtility.getChannelID(context);
					if(null != strAppChannelID && !TextUtils.isEmpty(strAppChannelID) && mapChannelsRomsPushInfo.containsKey(strAppChannelID))
					{		
						GPushChannelRomsPushInfo curChannelRomsPushInfo = mapChannelsRomsPushInfo.get(strAppChannelID);
						// Entries are applied in list order, so a later entry with the same ROM ID
						// overwrites the keys of an earlier one.
						Iterator iter = curChannelRomsPushInfo.m_lstRomsPushInfos.iterator();	
						while(iter.hasNext())
						{
							GPushChannelRomPushInfo romPushInfo = (GPushChannelRomPushInfo)iter.next();
							switch(romPushInfo.m_nRomID)
							{
								case 1:
								{
									mapVendorPushsParams.put(MI_PUSH_APP_ID_PARAM, romPushInfo.m_strAppID);
									mapVendorPushsParams.put(MI_PUSH_APP_KEY_PARAM, romPushInfo.m_strAppKey);
									mapVendorPushsParams.put(MI_PUSH_APP_SECRET_PARAM, romPushInfo.m_strAppSecret);
									break;
								}
								case 2:
								{
									// ROM type 2 entries supply no app key; only ID and secret are
									// copied.
									mapVendorPushsParams.put(HUAWEI_PUSH_APP_ID_PARAM, romPushInfo.m_strAppID);
									mapVendorPushsParams.put(HUAWEI_PUSH_APP_SECRET_PARAM, romPushInfo.m_strAppSecret);
									break;
								}
								case 3:
								{
									mapVendorPushsParams.put(FLYME_PUSH_APP_ID_PARAM, romPushInfo.m_strAppID);
									mapVendorPushsParams.put(FLYME_PUSH_APP_KEY_PARAM, romPushInfo.m_strAppKey);
									mapVendorPushsParams.put(FLYME_PUSH_APP_SECRET_PARAM, romPushInfo.m_strAppSecret);
									break;
								}
								// ROM IDs other than 1, 2 and 3 are ignored.
								default:
								{
									break;
								}
							}
						}
					}
				}			
				
				// An empty map sends init down the plain route; a non-empty one can still fall
				// back inside init if the current ROM's ID or key is missing.
				if(mapVendorPushsParams.isEmpty())
					GPushInterface.init(context, strAppId);
				else
					GPushInterface.init(context, strAppId, mapVendorPushsParams);				

			}    		
    	});    	
    	
    	initThread.start();
    }
    
	/**
	 * Expects
	 * {"channels_gpush_infos":[{"channel_id":..,"package_name":..,"gpush_infos":[{"rom_id":..,"app_id":..,"app_key":..,"app_secret":..}]}]}.
	 * Absent or null keys leave fields null or 0. A non-array value under either array key is
	 * skipped silently, while a JSONException ends parsing but keeps the channels already stored.
	 */
	private static Map<String, GPushChannelRomsPushInfo> parseChannelsCloudConfig(String strChannelsRomPushInfos)
    {   
    	Map<String, GPushChannelRomsPushInfo> mapChannelsRomsPushInfos = new HashMap<String, GPushChannelRomsPushInfo>();
    	
    	try {
			JSONObject jsonChannelsRomsPushInfos = new JSONObject(strChannelsRomPushInfos);
			if(!jsonChannelsRomsPushInfos.isNull("channels_gpush_infos"))
			{	
				Object objChannelsRomsPushInfos = jsonChannelsRomsPushInfos.get("channels_gpush_infos");
				if( objChannelsRomsPushInfos instanceof JSONArray)
				{						  
					JSONArray jsonArrayChannelsRomsPushInfo = (JSONArray)objChannelsRomsPushInfos;
					for(int nChannelIndex = 0; nChannelIndex < jsonArrayChannelsRomsPushInfo.length(); nChannelIndex++)
					{							
						GPushChannelRomsPushInfo channelRomsPushInfo = new GPushChannelRomsPushInfo();
						
						// getJSONObject throws JSONException for a non-object element, which ends
						// the whole parse at the outer catch.
						JSONObject jsonChannelRomsPushInfos = jsonArrayChannelsRomsPushInfo.getJSONObject(nChannelIndex);
						
						if(jsonChannelRomsPushInfos.isNull("channel_id") == false)
							channelRomsPushInfo.m_strChannelID = jsonChannelRomsPushInfos.getString("channel_id");
						
						if(jsonChannelRomsPushInfos.isNull("package_name") == false)
							channelRomsPushInfo.m_strPackageName = jsonChannelRomsPushInfos.getString("package_name");	
						
						if(jsonChannelRomsPushInfos.isNull("gpush_infos") == false)
						{
							Object objRomsPushInfo = jsonChannelRomsPushInfos.get("gpush_infos");
							if( objRomsPushInfo instanceof JSONArray)
							{
								JSONArray jsonArrayRomsPushInfo = (JSONArray)objRomsPushInfo;
								for(int nRomIndex = 0; nRomIndex < jsonArrayRomsPushInfo.length(); nRomIndex++)
								{
									JSONObject jsonPlatformInfo = jsonArrayRomsPushInfo.getJSONObject(nRomIndex);
									
									GPushChannelRomPushInfo channelRomPushInfo = new GPushChannelRomPushInfo();
									
									if(jsonPlatformInfo.isNull("rom_id") == false)
										channelRomPushInfo.m_nRomID = jsonPlatformInfo.getInt("rom_id");
									
									if(jsonPlatformInfo.isNull("app_id") == false)
										channelRomPushInfo.m_strAppID = jsonPlatformInfo.getString("app_id");
									
									if(jsonPlatformInfo.isNull("app_key") == false)
										channelRomPushInfo.m_strAppKey = jsonPlatformInfo.getString("app_key");
									
									if(jsonPlatformInfo.isNull("app_secret") == false)
										channelRomPushInfo.m_strAppSecret = jsonPlatformInfo.getString("app_secret");
									
									channelRomsPushInfo.m_lstRomsPushInfos.add(channelRomPushInfo);
								}
							}
						}
						
						// A channel without channel_id is stored under the null key, and a
						// repeated channel_id replaces the earlier channel.
						mapChannelsRomsPushInfos.put(channelRomsPushInfo.m_strChannelID, channelRomsPushInfo);
					}
				} 
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		} 
    	
    	return mapChannelsRomsPushInfos;
    }
    
    /**
     * 初始化，启动并绑定push service
     * 
     * @param context 接收消息的activity
     * @param strAppId 开发者由GPush合作方指定的应用ID
     * @param mapVendorPushsParams 厂商推送平台的应用注册信息
     */
    public static void init(Context context, String strAppId, Map<String,String> mapVendorPushsParams)
    {
    	// The ROM type is read before the context check, so it is updated even when init fails. On
    	// the vendor route the method returns after handing the intent to handleVendorPushInit;
    	// otherwise m_nRomType is reset to 0 and the service is started at once.
    	GPushBaseUtility.doPushServiceLogger("into init.");
    	
    	m_nRomType = GPushDeviceInfoMgr.getROMType();

    	if(null == context)
    	{
    		GPushBaseUtility.doPushServiceLogger("context is not valid, init failed");
    		return;
    	}
    	else
    	{
    		m_context = context;
    	}
    	
    	Intent intent = new Intent(GPUSH_SERVICE_ACTION_NAME);
    	
    	// May stop another package's running push service as a side effect before returning the
    	// package to target.
    	String strPushServicePkgName = getPushServicePackageName(context);
    	
    	intent.setPackage(strPushServicePkgName);
    	// These extras tell the service which app and class started it, along with the app ID and
    	// version.
    	intent.putExtra("packagename", context.getPackageName());
    	intent.putExtra("classname", context.getClass().getName());
    	intent.putExtra("appid", strAppId);    	
    	String strAppVersion = GPushBaseUtility.getAppVersion(context);
    	intent.putExtra("appversion", strAppVersion);
    	m_strAppID = strAppId;
    	m_strAppVersion = strAppVersion;
    	
    	// Kept so the wait methods and startPushService, which run later on other threads, use
    	// this same intent.
    	m_intentPushService = intent;
    	
    	// The vendor route needs adaptation on and a non-null map; ROM types 1 and 3 also need a
    	// non-empty app ID and key, otherwise they fall through to the plain route, while type 2
    	// goes ahead without checking.
    	if(m_bIsAdaptCurrentRom && null != mapVendorPushsParams )
    	{
    		GPushBaseUtility.doPushServiceLogger("user set to auto adapt current rom.");
    		if(1 == m_nRomType )
    		{    			
    			String strMiAppID = mapVendorPushsParams.get(MI_PUSH_APP_ID_PARAM);
    			String strMiAppKey = mapVendorPushsParams.get(MI_PUSH_APP_KEY_PARAM);
    			if(null != strMiAppID && !TextUtils.isEmpty(strMiAppID) && null != strMiAppKey && !TextUtils.isEmpty(strMiAppKey))
    			{
    				GPushMiPushClientWrap.init(context, strMiAppID, strMiAppKey);
        			// The caller's whole map is attached now; the wait method reads it back from
        			// the intent and replaces it with a trimmed map plus the registration result.
        			intent.putExtra("vendor_pushs_params", (Serializable)mapVendorPushsParams);	
        			handleVendorPushInit(intent);
        			return;
    			}    			
    		}
    		else if(2 == m_nRomType)
    		{
    			GPushHuaweiPushManagerWrap.init(context);    			
    			intent.putExtra("vendor_pushs_params", (Serializable)mapVendorPushsParams);
    			handleVendorPushInit(intent);
                return;
    		}
    		else if(3 == m_nRomType)
    		{
    			String strFlymePushAppID = mapVendorPushsParams.get(FLYME_PUSH_APP_ID_PARAM);
    			String strFlymePushAppKey = mapVendorPushsParams.get(FLYME_PUSH_APP_KEY_PARAM);
    			if(null != strFlymePushAppID && !TextUtils.isEmpty(strFlymePushAppID) && null != strFlymePushAppKey && !TextUtils.isEmpty(strFlymePushAppKey))
    			{
    				GPushFlymePushManagerWrap.init(context, strFlymePushAppID, strFlymePushAppKey);
    				intent.putExtra("vendor_pushs_params", (Serializable)mapVendorPushsParams);
    				handleVendorPushInit(intent);
                    return;
    			}    			
    		}
    	}
    	
    	// Resetting to 0 makes every ROM check in the setters fail, so all later calls use the
    	// binder path.
    	m_nRomType = 0;
    	startPushService();
    }
    
    /**
     * Starts then binds with BIND_AUTO_CREATE, so the service is both running and connected;
     * relies on m_context and m_intentPushService set by init.
     */
    private static void startPushService()
    {
    	m_context.startService(m_intentPushService);    
    	m_context.bindService(m_intentPushService, m_pushServiceConnection, Context.BIND_AUTO_CREATE);
    	// Registers at most once per process, since registerTimeTick returns when a receiver
    	// exists.
    	registerTimeTick(m_context); 
    	
    	// If no binder arrived within 10 seconds (10 * 1000 ms), the service is stopped and
    	// restarted from this app's own package.
    	Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				try {
					Thread.sleep(10 * 1000);
					
					if(null == m_pushServiceBinder)
					{
						GPushBaseUtility.doPushServiceLogger("bind remote push service failed, stop the remote servie, and reboot it.");
						
						m_context.stopService(m_intentPushService);
						
						// Retargets the shared intent, so later uses of m_intentPushService also
						// point at this package.
						m_intentPushService.setPackage(m_context.getPackageName());
						m_context.startService(m_intentPushService);    
				    	m_context.bindService(m_intentPushService, m_pushServiceConnection, Context.BIND_AUTO_CREATE);					
					}
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
			}	    		
    	});
    	
    	thread.start(); 
    }
    
    /**
     * Waits for the vendor result on a new thread so init returns at once, then always calls
     * startPushService, even when the wait ended without an ID.
     */
    private static void handleVendorPushInit(Intent intent)
    {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				if( 1 == m_nRomType)
	    		{
					waitMiPushRegister();		
	    		}
	    		else if(2 == m_nRomType)
	    		{
	    			waitHuaweiPushRequestToken();
	    		}
				else if(3 == m_nRomType)
				{
					waitFlymePushRegister();
				}

				startPushService();
			}
			
		});
		
		thread.start();
    }
    
    /**
     * Polls every second with no time limit until recievedMiPushRegisterResult sets the flag; an
     * interrupt is printed and the loop goes on. With a non-empty registration ID the intent's map
     * is replaced by one holding the non-empty app ID, key and secret plus mi_push_reg_id; with an
     * empty ID the caller's full map stays in the intent.
     */
    private static void waitMiPushRegister()
    {
    	while(!m_bIsReceivedMiPushRegisterResult)
		{
			try {
				Thread.sleep(1000);
				
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}					
		}					
		
		if(null != m_intentPushService)
		{
			Map<String,String> mapCurRomPushParams = new HashMap<String, String>();
			if(!TextUtils.isEmpty(m_strMiPushRegID))
    		{
				Map<String,String> mapVendorPushsParams = (HashMap<String,String>)m_intentPushService.getSerializableExtra("vendor_pushs_params");
    			
    			String strMiAppID = mapVendorPushsParams.get(MI_PUSH_APP_ID_PARAM);
    			if(null != strMiAppID && !TextUtils.isEmpty(strMiAppID))
    				mapCurRomPushParams.put(MI_PUSH_APP_ID_PARAM, strMiAppID);
    			
    			String strMiAppKey = mapVendorPushsParams.get(MI_PUSH_APP_KEY_PARAM);
    			if(null != strMiAppKey && !TextUtils.isEmpty(strMiAppKey))
    				mapCurRomPushParams.put(MI_PUSH_APP_KEY_PARAM, strMiAppKey);
    			
    			String strMiAppSecret = mapVendorPushsParams.get(MI_PUSH_APP_SECRET_PARAM);
    			if(null != strMiAppSecret && !TextUtils.isEmpty(strMiAppSecret))
    				mapCurRomPushParams.put(MI_PUSH_APP_SECRET_PARAM, strMiAppSecret);
    			
    			mapCurRomPushParams.put(MI_PUSH_REG_ID_PARAM, m_strMiPushRegID);   
    			
    			m_intentPushService.putExtra("vendor_pushs_params", (Serializable)mapCurRomPushParams);     			
    		}
		}
    }
    
    /**
     * Polls once per second; every 10 ticks without a token it calls the wrapper's init again, up
     * to 3 times, then gives up. Trace: retries at ticks 10, 20 and 30, and at tick 40 nRetryCount
     * is 3 so the loop breaks, about 40 seconds in all. An interrupted sleep skips the tick
     * increment, stretching the wait.
     */
    private static void waitHuaweiPushRequestToken()
	{
		int nTickCount = 0;
		int nMaxTickCount = 10;
		int nRetryCount = 0;
		int nMaxRetryCount = 3;
		
		while(!m_bIsReceivedHuaweiPushDeviceToken)
		{
			try {
				Thread.sleep(1000);
				
				nTickCount++;
				if(nTickCount == nMaxTickCount)
				{
					if(nRetryCount < nMaxRetryCount)
					{
						GPushHuaweiPushManagerWrap.init(m_context);
						nRetryCount ++;
						nTickCount = 0;
					}
					else
					{
						break;						
					}
				}
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}					
		}				
		
		// 实例化要传递给推送服务的param map
		Map<String,String> mapCurRomPushParams = new HashMap<String, String>();
    	// After a timeout the token is still empty, so the intent keeps the caller's full map and
    	// the service starts without a device token.
    	if(!TextUtils.isEmpty(m_strHuaweiPushDeviceToken))
    	{
    		Map<String,String> mapVendorPushsParams = (HashMap<String,String>)m_intentPushService.getSerializableExtra("vendor_pushs_params");
    		
    		String strHuaweiAppID = mapVendorPushsParams.get(HUAWEI_PUSH_APP_ID_PARAM);
    		if(null != strHuaweiAppID && !TextUtils.isEmpty(strHuaweiAppID))
				mapCurRomPushParams.put(HUAWEI_PUSH_APP_ID_PARAM, strHuaweiAppID);
			
			String strHuaweiAppSecret = mapVendorPushsParams.get(HUAWEI_PUSH_APP_SECRET_PARAM);
			if(null != strHuaweiAppSecret && !TextUtils.isEmpty(strHuaweiAppSecret))
				mapCurRomPushParams.put(HUAWEI_PUSH_APP_SECRET_PARAM, strHuaweiAppSecret);  
    		
    		mapCurRomPushParams.put(HUAWEI_PUSH_DEVICE_TOKEN_PARAM, m_strHuaweiPushDeviceToken);  
    		
    		m_intentPushService.putExtra("vendor_pushs_params", (Serializable)mapCurRomPushParams);  
    	}			
	}
    
    /**
     * Same unbounded polling as waitMiPushRegister; in addition, the vendor wrapper's startPush is
     * called only when a non-empty push ID arrived.
     */
    private static void waitFlymePushRegister()
    {
    	while(!m_bIsReceivedFlymePushRegisterResult)
		{
			try {
				Thread.sleep(1000);
				
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}					
		}					
		
		if(null != m_intentPushService)
		{
			Map<String,String> mapCurRomPushParams = new HashMap<String, String>();
			if(!TextUtils.isEmpty(m_strFlymePushID))
    		{
				Map<String,String> mapVendorPushsParams = (HashMap<String,String>)m_intentPushService.getSerializableExtra("vendor_pushs_params");
    			
    			String strFlymeAppID = mapVendorPushsParams.get(FLYME_PUSH_APP_ID_PARAM);
    			if(null != strFlymeAppID && !TextUtils.isEmpty(strFlymeAppID))
    				mapCurRomPushParams.put(FLYME_PUSH_APP_ID_PARAM, strFlymeAppID);
    			
    			String strFlymeAppKey = mapVendorPushsParams.get(FLYME_PUSH_APP_KEY_PARAM);
    			if(null != strFlymeAppKey && !TextUtils.isEmpty(strFlymeAppKey))
    				mapCurRomPushParams.put(FLYME_PUSH_APP_KEY_PARAM, strFlymeAppKey);
    			
    			String strFlymeAppSecret = mapVendorPushsParams.get(FLYME_PUSH_APP_SECRET_PARAM);
    			if(null != strFlymeAppSecret && !TextUtils.isEmpty(strFlymeAppSecret))
    				mapCurRomPushParams.put(FLYME_PUSH_APP_SECRET_PARAM, strFlymeAppSecret);
    			
    			mapCurRomPushParams.put(FLYME_PUSH_APP_PUSH_ID_PARAM, m_strFlymePushID);   
    			
    			m_intentPushService.putExtra("vendor_pushs_params", (Serializable)mapCurRomPushParams);  
    			
    			GPushFlymePushManagerWrap.startPush(m_context);
    		}
		}
    }
    
    /**
     * Called when the vendor registration finishes; setting the flag releases waitMiPushRegister
     * whatever the ID, including an empty one.
     */
    protected static void recievedMiPushRegisterResult(String strMiPushRegID)
    {
    	m_strMiPushRegID = strMiPushRegID;
    	m_bIsReceivedMiPushRegisterResult = true;
    }
    
    /**
     * Releases waitHuaweiPushRequestToken before its retry budget runs out.
     */
    protected static void receivedHuaweiPushDeviceToken(String strHuaweiPushDeviceToken)
    {
    	m_strHuaweiPushDeviceToken = strHuaweiPushDeviceToken;
    	m_bIsReceivedHuaweiPushDeviceToken = true;
    }
    
    /**
     * Releases waitFlymePushRegister in the same way.
     */
    protected static void recievedFlymePushRegisterResult(String strFlymePushID)
    {
    	m_strFlymePushID = strFlymePushID;
    	m_bIsReceivedFlymePushRegisterResult = true;
    }
    
    /**
     * Without vendor parameters init always takes the plain route and leaves m_nRomType at 0.
     */
    public static void init(Context context, String strAppId)
    {
    	init(context, strAppId, null);
    }

    /**
     * Registers on the application context so the receiver is not tied to the context passed in.
     */
    private static void registerTimeTick(Context context) {
		if(null != m_timeTickReceiver)
			return;
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		m_timeTickReceiver = new GPushTimeTickReceiver();
		context.getApplicationContext().registerReceiver(m_timeTickReceiver, filter);
	}
    
    /**
     * Does nothing without a binder, and the request is not cached.
     */
    protected static void appUnregister(String strPackageName)
    {    
    	if(null != m_pushServiceBinder)
    	{    	
    		try {
				m_pushServiceBinder.unregisterApp(strPackageName);
			} catch (RemoteException e) {			
				e.printStackTrace();
			}    	
    	}
    }
    
    /**
     * 设置Alias和tags
     * 
     * @param context 接收消息的activity
     * @param strAlias 要设置的Alias
     * @param setTags 要设置的tags集
     */
    public static void setAliasAndTags(Context context, String strAlias, Set<String> setTags)
    {
    	// Unlike the other setters, vendor forwarding does not return, so the same alias and tags
    	// also go to the binder or the cache. The cache keeps the raw set; filtering happens when
    	// sending. Example: tags {"news", "a-b", ""} give listTags ["news"]: "a-b" fails
    	// isTagValid on '-', and "" passes it but is dropped by the isEmpty check. A null set
    	// sends a null list.
    	if(m_bIsAdaptCurrentRom)
    	{
    		if(1 == m_nRomType)
    		{
    			GPushMiPushClientWrap.setAliasAndTags(context, strAlias, setTags);
    		}
    		else if(2 == m_nRomType)
    		{
    			GPushHuaweiPushManagerWrap.setAliasAndTags(context, strAlias, setTags);
    		}
    		else if(3 == m_nRomType)
    		{
    			GPushFlymePushManagerWrap.setAliasAndTags(context, strAlias, setTags);
    		}
    	}
    	
    	if( null == m_pushServiceBinder || null == context )
    	{
    		m_pushInfo.m_strAlias = strAlias;
    		m_pushInfo.m_setTags = setTags;
    		
    		m_bIsAliasAndTagsPending = true;    		
    	}
    	else
    	{
    		List<String> listTags = null;
    		if(null != setTags)
    		{
    			listTags = new ArrayList<String>();
    			Set<String> setValidTags = filterValidTags(setTags);
    			
    			Iterator<String> iter = setValidTags.iterator();
			 
    			while(iter.hasNext())  
    			{  
    				String strTag = iter.next();
    				if(null != setTags && !strTag.isEmpty())
    				{
    					if(null == listTags)
    						listTags = new ArrayList<String>();
    					listTags.add(strTag);
    				}
    				
    			}			 
    		}   	       	
			try {
				m_pushServiceBinder.setAliasAndTags(generateGPushContextInfo(context), strAlias, listTags);
			} catch (RemoteException e) {				
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * 判断标签是否合法
     * 
     * @param strTag 要判断的标签
     * @return 合法返回true,否则返回false
     */
    private static boolean isTagValid(String strTag)
    {
		// Accepts only letters, Chinese characters, digits and underscore as judged by the
		// GPushBaseUtility checks; an empty string returns true because the loop never runs.
		boolean isValid = true;
		int nIndex = 0;		
		for(nIndex = 0; nIndex < strTag.length(); nIndex++)
		{
			char ch = strTag.charAt(nIndex);
		    if(!GPushBaseUtility.isAlpha(ch) && !GPushBaseUtility.isChineseChar(ch) && !GPushBaseUtility.isDigit(ch) && '_' != ch)
		    {
		    	isValid = false;
		    	break;
		    }
		}
		
		return isValid;
    }
    
    /**
     * 过滤非法的标签，只保留有效的标签
     * @param setTags 所有的要被设置的tag集合
     * 
     * @return 被过滤后返回的有效标签集合 
     */
    public static Set<String> filterValidTags(Set<String> setTags)
    {
		// Returns null for null input, otherwise a new HashSet, so the original iteration order is
		// not kept.
		if(null == setTags)
			return null;
		
		Set<String> setValidTags = new HashSet<String>();
		Iterator<String> iter = setTags.iterator();
		 
        while (iter.hasNext()) {  
        	String strTag = iter.next();
        	if(isTagValid(strTag))
        		setValidTags.add(strTag);
        }
        
        return setValidTags;
    }
    
    /**
	 * 清除所有前端通知
     * @param context 接收消息的activity
	 */
    public static void clearAllNotifications(Context context)
    {   
    	// A null context does nothing. With adaptation on, ROM type 1 clears through its wrapper
    	// and types 2 and 3 return without clearing anything. Otherwise every notification this
    	// app posted through NotificationManager is cancelled, and then the service is told, or,
    	// with no binder, the cached ID list is emptied.
    	if(null != context)
    	{
    		if(m_bIsAdaptCurrentRom)
        	{
        		if(1 == m_nRomType)
        		{
        			GPushMiPushClientWrap.clearAllNotifications(context);
        			return;        			
        		}
        		else if(2 == m_nRomType)
        		{
        			return;        			
        		}
        		else if(3 == m_nRomType)
        		{
        			return;        			
        		}
        	}
    		
    		NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        	if(null != notifyMgr)
        	{
        		notifyMgr.cancelAll();
        	}
        	
        	if(null == m_pushServiceBinder || null == context )
        	{    	      		
        		m_pushInfo.m_listNotificationIDs.clear();    		
        	}
        	else
        	{    		     		
        		try {
					m_pushServiceBinder.clearAllNotifications(generateGPushContextInfo(context));
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
        	}
    	}
    }
    
    /**
	 * 清除指定id的前端通知
	 *
     * @param context 接收消息的activity
	 * @param nNotificationId 要被清除的id
	 */
    public static void clearNotificationById(Context context, int nNotificationId)
    { 
    	// Follows clearAllNotifications, except that with no binder nothing is cached, so the
    	// service is not told about this ID.
    	if(null != context)
    	{
    		if(m_bIsAdaptCurrentRom)
        	{
        		if(1 == m_nRomType)
        		{
        			GPushMiPushClientWrap.clearNotificationById(context, nNotificationId);
        			return;        			
        		}
        		else if(2 == m_nRomType)
        		{
        			return;        			
        		}
        		else if(3 == m_nRomType)
        		{
        			return;        			
        		}
        	}
    		
    		NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        	if(null != notifyMgr)
        	{
        		notifyMgr.cancel(nNotificationId);
        	}
        	
        	if(null != m_pushServiceBinder && null != context )
        	{    	      		
        		try {
					m_pushServiceBinder.clearNotificationById(generateGPushContextInfo(context), nNotificationId);
				} catch (RemoteException e) {
					
					e.printStackTrace();
				}
        	}
    	}
    }
    
    /**
     * 设置允许接收通知的时段
     * 
     * @param context 接收消息的activity
     * @param setWeekDays 一周中的天的集合
     * @param nStartHour 每天接收通知起始时刻
     * @param nEndHour 每天接收通知的终止时刻
     */
    public static void setPushTime(Context context, Set<Integer> setWeekDays, int nStartHour, int nEndHour)
    {
    	// With adaptation on, ROM type 1 forwards to its wrapper and types 2 and 3 return early.
    	// Days are sent as strings in set iteration order, for example {1, 3} gives ["1", "3"]; a
    	// null or empty set sends null.
    	if(m_bIsAdaptCurrentRom)
    	{
    		if(1 == m_nRomType)
    		{
    			GPushMiPushClientWrap.setPushTime(context, setWeekDays, nStartHour, nEndHour);
    			return;        			
    		}
    		else if(2 == m_nRomType)
    		{
    			return;        			
    		}
    		else if(3 == m_nRomType)
    		{
    			return;        			
    		}
    	}
    	
    	if(null == m_pushServiceBinder || null == context )
    	{    		
    		m_pushInfo.m_setPushDays = setWeekDays;
    		m_pushInfo.m_nPushStartHour = nStartHour;
    		m_pushInfo.m_nPushEndHour = nEndHour;
    		
    		m_bIsPushTimePending = true;
    	}
    	else
    	{ 
    		List<String> listWeekDayStrings = null;
    		if(null != setWeekDays && !setWeekDays.isEmpty())
    		{
    			Iterator iter = setWeekDays.iterator();
    			
    			while(iter.hasNext())
    			{
    				if(null == listWeekDayStrings)
    					listWeekDayStrings = new ArrayList<String>();
    				listWeekDayStrings.add(Integer.toString((Integer)iter.next()));
    			}
    		}
    		
    		try {
				m_pushServiceBinder.setPushTime(generateGPushContextInfo(context), listWeekDayStrings, nStartHour, nEndHour);
			} catch (RemoteException e) {				
				e.printStackTrace();
			}
    	}
    }
    
    /**
	 * 设置静默时间
     * @param context 接收消息的activity
	 */
    public static void setSilenceTime(Context context, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute)
    {
    	// Returns early for every vendor ROM type when adaptation is on; only the binder path or
    	// the cache takes it.
    	if(m_bIsAdaptCurrentRom)
    	{
    		if(1 == m_nRomType)
    		{
    			return;        			
    		}
    		else if(2 == m_nRomType)
    		{
    			return;        			
    		}
    		else if(3 == m_nRomType)
    		{
    			return;        			
    		}
    	}
    	
    	if(null == m_pushServiceBinder || null == context )
    	{    		
    		m_pushInfo.m_nSlienceTimeStartHour = nStartHour;
    		m_pushInfo.m_nSlienceTimeEndHour = nEndHour;
    		m_pushInfo.m_nSlienceTimeStartMinute = nStartMinute;
    		m_pushInfo.m_nSlienceTimeEndMinute = nEndMinute;
    		
    		m_bIsSlienceTimePending = true;
    	}
    	else
    	{ 
    		try {
				m_pushServiceBinder.setSilenceTime(generateGPushContextInfo(context), nStartHour, nStartMinute, nEndHour, nEndMinute);
			} catch (RemoteException e) {				
				e.printStackTrace();
			}
    	}    	
    } 
    
    /**
	 * 设置保留的最新通知数目
     * @param context 接收消息的activity
	 */
    public static void setLatestNotificationNumber(Context context, int nMaxNum)
    {
    	if(m_bIsAdaptCurrentRom)
    	{
    		if(1 == m_nRomType)
    		{
    			return;        			
    		}
    		else if(2 == m_nRomType)
    		{
    			return;        			
    		}
    		else if(3 == m_nRomType)
    		{
    			return;        			
    		}
    	}
    	
    	// A value of 0 or less is never sent; it is cached as pending instead, and replay calls
    	// this method again with the same value.
    	if(null == m_pushServiceBinder || null == context || nMaxNum <= 0 )
    	{    		
    		m_pushInfo.m_nMaxReservedNotifications = nMaxNum;    		
    		m_bIsMaxReservedNotificationsPending = true;
    	}
    	else
    	{ 
    		try {
				m_pushServiceBinder.setLatestNotificationNumber(generateGPushContextInfo(context), nMaxNum);
			} catch (RemoteException e) {				
				e.printStackTrace();
			}
    	}    		
    }
    
    public static void setBasicNotificationBuilder(Context context, GPushBasicNotificationBuilder basicBuilder)
    {
    	// Returns early for any vendor ROM type; without a binder only the latest builder is kept.
    	if(m_bIsAdaptCurrentRom)
    	{
    		if(1 == m_nRomType)
    		{
    			return;        			
    		}
    		else if(2 == m_nRomType)
    		{
    			return;        			
    		}
    		else if(3 == m_nRomType)
    		{
    			return;        			
    		}
    	}
    	
    	if(null == m_pushServiceBinder || null == context )
    	{    		
    		m_pushInfo.m_basicBuilder = basicBuilder;    		
    		m_bIsBasicBuilderPending = true;
    	}
    	else
    	{ 
    		try {
				m_pushServiceBinder.setBasicNotificationBuilder(generateGPushContextInfo(context), basicBuilder);
			} catch (RemoteException e) {				
				e.printStackTrace();
			}
    	}    		
    }
    
    public static void setCustomNotificationBuilder(Context context, int nBuilderId, GPushCustomNotificationBuilder customBuilder)
    {
    	if(m_bIsAdaptCurrentRom)
    	{
    		if(1 == m_nRomType)
    		{
    			return;        			
    		}
    		else if(2 == m_nRomType)
    		{
    			return;        			
    		}
    		else if(3 == m_nRomType)
    		{
    			return;        			
    		}
    	}
    	
    	if(null == m_pushServiceBinder || null == context )
    	{    		
    		// Cached by builder ID, so a second call with the same ID replaces the first, and
    		// replay sends each ID once.
    		m_pushInfo.m_mapCustomBuilder.put(nBuilderId, customBuilder);
    		
    		m_bIsCustomBuilderPending = true;
    	}
    	else
    	{ 
    		try {
				m_pushServiceBinder.setCustomNotificationBuilder(generateGPushContextInfo(context), nBuilderId, customBuilder);
			} catch (RemoteException e) {				
				e.printStackTrace();
			}
    	} 
    }
    
    /**
     * Delegates to GPushDeviceInfoMgr without touching init state or the binder; the two methods
     * below do the same.
     */
    public static String getImei(Context context)
    {
        return GPushDeviceInfoMgr.getImei(context);
    }
    
    public static String getAndroidID(Context context)
    {
    	return GPushDeviceInfoMgr.getAndroidID(context);    	
    }
    
    public static String getDeviceID(Context context)
    {
    	return GPushDeviceInfoMgr.getDeviceID(context);
    }
}
