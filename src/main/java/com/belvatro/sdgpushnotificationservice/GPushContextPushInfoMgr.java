/*
 * Keeps each app's push settings in memory under two maps: package name to context key, and
 * context key to settings. Each setter changes the settings and then calls saveAppPushInfoChange,
 * which turns every entry into one JSON string and queues it for a background thread started by
 * the constructor. That thread waits on a shared lock, sleeps five seconds to merge bursts of
 * changes, and writes only the newest queued string to push_app_infos.json. init must supply the
 * service context before any save is queued. laodAppPushInfos reads the file back once and skips
 * packages that are no longer installed, while isInPushTime and isPushInSilenceTime compare a
 * clock time with the stored hours and minutes.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.Context;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPushContextPushInfoMgr {
	/**
	 * Lookups by package name (getContextInfo, getContextPushInfo, addNotificationID,
	 * deleteNotificationById) go through this map first and then into m_mapContextToPushInfo.
	 */
	private Map<String, GPushContextInfo> m_mapPackageNameToContext = new HashMap<String, GPushContextInfo>();
	/**
	 * The main store; its entries are what gets saved. Because GPushContextInfo is a HashMap key,
	 * a lookup with a different instance finds the entry only if that class defines equals and
	 * hashCode.
	 */
	private Map<GPushContextInfo, GPushContextPushInfo> m_mapContextToPushInfo = new HashMap<GPushContextInfo, GPushContextPushInfo>();
	/**
	 * Set by init. While it is null, saveAppPushInfoChange returns without queuing anything, and
	 * the writer thread builds the file path from it.
	 */
	private Context m_pushServiceContext = null;
	/**
	 * Becomes true only after a load that parsed at least one entry, so an empty or missing file
	 * is read again on the next call.
	 */
	private boolean m_bIsLoadAppPushInfos = false;
	
	//持久化手机应用信息内容
	final private static String APP_INFOS_FILE_NAME = "push_app_infos.json";	
	/**
	 * These literal strings are the keys stored on disk by generateAppPushInfo and read back by
	 * parseAppPushInfo; changing one makes that field in existing files unreadable.
	 */
	final private static String APP_INFOS_ROOT_NODE = "app_infos";
	final private static String APP_INFOS_APP_ID = "app_id";
	final private static String APP_INFOS_PACKAGE_NAME = "package_name";	
	final private static String APP_INFOS_CLASS_NAME = "class_name";
	final private static String APP_INFOS_VERSION_NO = "version_no";	
	final private static String APP_INFOS_PUSH_TIME_DAYS = "push_time_days";
	final private static String APP_INFOS_PUSH_TIME_START_HOUR = "push_time_start_hour";
	final private static String APP_INFOS_PUSH_TIME_END_HOUR = "push_time_end_hour";	
	final private static String APP_INFOS_MAX_RESERVED_NOTIFICATIONS = "max_reserved_notifications";
	final private static String APP_INFOS_SLIENCE_TIME_START_HOUR = "slience_time_start_hour";		
	final private static String APP_INFOS_SLIENCE_TIME_END_HOUR = "slience_time_end_hour";		
	final private static String APP_INFOS_SLIENCE_TIME_START_MINUTE = "slience_time_start_minute";
	final private static String APP_INFOS_SLIENCE_TIME_END_MINUTE = "slience_time_end_minute";
	final private static String APP_INFOS_ALIAS = "alias";
	final private static String APP_INFOS_TAGS = "tags";
	final private static String APP_INFOS_NOTIFICATION_IDS = "notification_ids";
	/**
	 * Names a nested object that holds the three basic builder fields below.
	 */
	final private static String APP_INFOS_BASIC_BUILDER_INFO = "bacis_builder_info";
	final private static String APP_INFOS_BASIC_BUILDER_STATUS_BAR_ICON = "bacis_builder_status_bar_icon";
	final private static String APP_INFOS_BASIC_BUILDER_DEFAULTS = "bacis_builder_defaults";
	final private static String APP_INFOS_BASIC_BUILDER_FLAGS = "bacis_builder_flags";
	/**
	 * Names an array with one object per custom builder, each carrying its own builder id.
	 */
	final private static String APP_INFOS_CUSTOM_BUILDER_INFOS = "custom_builder_infos";
	final private static String APP_INFOS_CUSTOM_BUILDER_STATUS_BAR_ICON = "custom_builder_status_bar_icon";
	final private static String APP_INFOS_CUSTOM_BUILDER_DEFAULTS = "custom_builder_defaults";
	final private static String APP_INFOS_CUSTOM_BUILDER_FLAGS = "custom_builder_flags";
	final private static String APP_INFOS_CUSTOM_BUILDER_LAYOUT_ID = "custom_builder_layout_id";
	final private static String APP_INFOS_CUSTOM_BUILDER_LAYOUT_ICON_ID = "custom_builder_layout_icon_id";
	final private static String APP_INFOS_CUSTOM_BUILDER_LAYOUT_TITLE_ID = "custom_builder_title_id";
	final private static String APP_INFOS_CUSTOM_BUILDER_LAYOUT_TEXT_ID = "custom_builder_text_id";
	final private static String APP_INFOS_CUSTOM_BUILDER_LARGE_ICON = "custom_builder_large_icon";
	final private static String APP_INFOS_CUSTOM_BUILDER_ID = "custom_builder_id";
	final private static String APP_INFOS_CUSTOM_BUILDER_SOUND_ID = "custom_builder_sound_id";
	/**
	 * Names a nested object of string keys and string values.
	 */
	final private static String APP_INFOS_VENDOR_PUSHS_PARAMS = "vendor_pushs_params";
	
	/**
	 * Each instance starts its own writer thread, which loops forever, so creating several
	 * managers starts several writers.
	 */
	public GPushContextPushInfoMgr() {
		//启动保存PUSH应用配置信息代理
		startSaveAppPushInfoChangeProc();
	}
	
	/**
	 * Serializes every entry into one JSON snapshot and hands it to the writer thread. It returns
	 * early until init() has set the context, so the writer never builds a path from a null
	 * context. With no entries the empty string is queued, so the file is emptied and the next
	 * load finds nothing.
	 */
	public void saveAppPushInfoChange() {
		if(m_mapContextToPushInfo == null || m_pushServiceContext == null)
			return;
		
		String strAppInfos = "";
		JSONObject jsonRootObj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		Iterator<GPushContextPushInfo> iter = m_mapContextToPushInfo.values().iterator();
		while (iter.hasNext()) {
			GPushContextPushInfo appPushInfo = iter.next();
			JSONObject jsonAppInfo = generateAppPushInfo(appPushInfo);
			jsonArray.put(jsonAppInfo);
			try {
				// The root is put again on every pass with the same array, so the string after the
				// last pass holds all entries; if a put throws, the text from the previous pass is
				// kept.
				jsonRootObj.put(APP_INFOS_ROOT_NODE, jsonArray);
				strAppInfos = jsonRootObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Queued under the lock the writer waits on, and notify wakes the writer if it is blocked
		// in wait.
		synchronized (m_lockSaveAppPushInfo) {
			m_listAppInfos.add(strAppInfos);			
			m_lockSaveAppPushInfo.notify();
		}
		
	}
	
	/**
	 * Guards m_listAppInfos, which caller threads add to and the writer thread reads and clears.
	 */
	Object m_lockSaveAppPushInfo = new Object();
	/**
	 * Pending JSON snapshots in queue order. Only the last one is written and the rest are
	 * discarded, since each snapshot already holds the full state.
	 */
	List<String> m_listAppInfos = new ArrayList<String>();
	public void startSaveAppPushInfoChangeProc() {
		Thread threadSavePushInfo = new Thread(new Runnable() {			
			@Override
			public void run() {
				while(true) {
					// Wait for a save request; only the latest snapshot gets written
					synchronized (m_lockSaveAppPushInfo) {
						try {
							// Waits only while nothing is queued, so a save made before this
							// point is not missed. A spurious or interrupted wake-up just runs
							// one more write pass, which does nothing when the queue is empty.
							if(m_listAppInfos.isEmpty())
								m_lockSaveAppPushInfo.wait();						
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					//延时5秒，合并期间的多次修改
					try {
						// Saves queued during this sleep are merged. Example: three setters within
						// two seconds queue three strings, and after the sleep only the third one
						// is written.
						int nDelayTime = 5000;
						Thread.sleep(nDelayTime);					
						
						//写入PUSH应用程序配置文件
						String strAppInfosPath = GPushBaseUtility.getPushFilesDir(m_pushServiceContext) + "/" + APP_INFOS_FILE_NAME;
						synchronized (m_lockSaveAppPushInfo) { 
							if(!m_listAppInfos.isEmpty()){
								GPushBaseUtility.writeTxtFile(strAppInfosPath, m_listAppInfos.get(m_listAppInfos.size() - 1), false);	
								// Clearing here, under the same lock used for adding, means a
								// snapshot queued after the write starts stays queued for the next
								// pass.
								m_listAppInfos.clear();							
							}
						}					
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}			
			}
		});
		threadSavePushInfo.start();
	}

	/**
	 * The first successful call reads and parses the file and registers every installed app in
	 * both maps. Later calls skip the file and return the in-memory entries. It returns null when
	 * the read gives null or an empty string, and it returns an empty list when parsing finds
	 * nothing. In both cases the loaded flag stays false.
	 */
	public List<GPushContextPushInfo> laodAppPushInfos(Context pushServiceContext) {	
		List<GPushContextPushInfo> listPushInfos = null;
		if(!m_bIsLoadAppPushInfos){
			List<GPushContextPushInfo> listAppPushInfos = null;
			String strAppInfosPath = GPushBaseUtility.getPushFilesDir(pushServiceContext) + "/" + APP_INFOS_FILE_NAME;
			
			String strAppInfos = GPushBaseUtility.readTxtFile(strAppInfosPath);
			// Returns before the flag is set, so a later call tries the file again.
			if(strAppInfos == null || strAppInfos.isEmpty())
				return null;
			
			listAppPushInfos = parseAppPushInfos(strAppInfos);
			// The parsed list itself is returned, so on this first call it still contains entries
			// that are skipped below for uninstalled apps.
			listPushInfos = listAppPushInfos;
			if(listAppPushInfos != null && !listAppPushInfos.isEmpty()){
				boolean bExistUninstalledApp = false;
				Iterator<GPushContextPushInfo> iter = listAppPushInfos.iterator();		
				while (iter.hasNext()) {
					GPushContextPushInfo pushInfo = iter.next();
					
					// The key is rebuilt from the stored identity fields, because only the push
					// info is kept on disk.
					GPushContextInfo contextInfo = new GPushContextInfo();
					contextInfo.m_strAppID = pushInfo.m_strAppID;
					contextInfo.m_strPackageName = pushInfo.m_strPackageName;
					contextInfo.m_strClassName = pushInfo.m_strClassName;
					contextInfo.m_strAppVersion = pushInfo.m_strAppVersion;
					
					// Checks installation with m_pushServiceContext, not the parameter. Skipped
					// apps go into neither map, so they drop out of the next snapshot.
					if(GPushBaseUtility.isAppUninstalled(m_pushServiceContext, pushInfo.m_strPackageName)){
						bExistUninstalledApp = true;
						continue;					
					}
					
					m_mapContextToPushInfo.put(contextInfo, pushInfo);
					m_mapPackageNameToContext.put(contextInfo.m_strPackageName, contextInfo);
				}
				
				// Rewrites the file without the skipped apps. Like any save, this is only queued
				// if init has already set the context.
				if(bExistUninstalledApp)
					saveAppPushInfoChange();	
				
				m_bIsLoadAppPushInfos = true;
			}				
		} else {
			// A new list of the live values each time, built without reading the file again.
			listPushInfos = new ArrayList<GPushContextPushInfo>();
			Iterator<Map.Entry<GPushContextInfo, GPushContextPushInfo>> iter_list_context = m_mapContextToPushInfo.entrySet().iterator();	
			while (iter_list_context.hasNext()) {
				Map.Entry<GPushContextInfo, GPushContextPushInfo> push_info_entry = iter_list_context.next();
				listPushInfos.add(push_info_entry.getValue());			
			}
		}	
		
		return listPushInfos;
	}
	
	/**
	 * Returns a new list, so changing the list does not affect the map, but its elements are the
	 * stored objects themselves.
	 */
	public List<GPushContextPushInfo> getAllAppPushInfos() {
		List<GPushContextPushInfo> listPushInfos = new ArrayList<GPushContextPushInfo>();
		
		Iterator<GPushContextPushInfo> iter = m_mapContextToPushInfo.values().iterator();
		while (iter.hasNext()) {
			GPushContextPushInfo pushInfo = iter.next();			
			listPushInfos.add(pushInfo);
		}
		
		return listPushInfos;
	}
	
	/**
	 * Must run before saves can be queued, because saveAppPushInfoChange returns early while the
	 * context is null.
	 */
	public void init(Context pushServiceContext) {
		m_pushServiceContext = pushServiceContext;	
	}
	
	/**
	 * The stopped flag is not among the fields generateAppPushInfo writes, and neither stop nor
	 * resume queues a save, so this state lasts only while the process runs.
	 */
	public void stopPush(GPushContextInfo contextInfo) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null)
			pushInfo.m_bIsPushStoped = true;
	}
	
	public void resumePush(GPushContextInfo contextInfo) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null)
			pushInfo.m_bIsPushStoped = false;			
	}	
	
	/**
	 * An unknown context counts as not stopped.
	 */
	public boolean isPushStopped(GPushContextInfo contextInfo) {
		boolean bIsPushStopped = false;
		
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null)
			bIsPushStopped = pushInfo.m_bIsPushStoped;
		
		return bIsPushStopped;
	}
	
	/**
	 * A context that is already registered keeps its settings; this overload does not replace
	 * them.
	 */
	public void addContext(GPushContextInfo contextInfo) {
		if(contextInfo == null || m_mapContextToPushInfo.containsKey(contextInfo))
			return;
		
		GPushContextPushInfo pushInfo = new GPushContextPushInfo(contextInfo);
		
		addContext(contextInfo, pushInfo);	
	}
	
	/**
	 * A new context gets fresh push info with these vendor params. An existing one has its whole
	 * vendor map swapped for the caller's map object, which is then saved.
	 */
	public void addContext(GPushContextInfo contextInfo, Map<String, String> mapVendorPushsParams) {
		if(null == contextInfo)
			return;
		
		GPushBaseUtility.doPushServiceLogger("add context with the vendor push sdk params.");
		
		if(!m_mapContextToPushInfo.containsKey(contextInfo)) {
			GPushContextPushInfo pushInfo = new GPushContextPushInfo(contextInfo, mapVendorPushsParams);
			
			addContext(contextInfo, pushInfo);	
		} else {
			GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
			if(pushInfo != null) {
				pushInfo.m_mapVendorPushsParams = mapVendorPushsParams;
				saveAppPushInfoChange();
			}
		}
	}
	
	/**
	 * Puts into both maps, replacing any entry with the same key or package name, and always
	 * queues a save.
	 */
	public void addContext(GPushContextInfo contextInfo, GPushContextPushInfo pushInfo) {
		if(contextInfo != null) {
			m_mapContextToPushInfo.put(contextInfo, pushInfo);
			m_mapPackageNameToContext.put(contextInfo.m_strPackageName, contextInfo);
			
			saveAppPushInfoChange();
		}
	}
	
	/**
	 * Only the push-info entry is removed. The package-name entry stays, so afterwards
	 * getContextInfo still returns the context while getContextPushInfo returns null.
	 */
	public void removeContext(String strPackageName) {
		GPushBaseUtility.doPushServiceLogger("into removeContext.");
		GPushContextInfo contextInfo = getContextInfo(strPackageName);
		if(contextInfo != null) {
			m_mapContextToPushInfo.remove(contextInfo);
			
			saveAppPushInfoChange();
		}	
	}
	
	/**
	 * Hours are stored without range checks. A null day set keeps the earlier days, so only the
	 * hours change.
	 */
	public void setPushTime(GPushContextInfo contextInfo, Set<Integer> setWeekDays, int nStartHour, int nEndHour) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			pushInfo.m_nPushStartHour = nStartHour;
			pushInfo.m_nPushEndHour = nEndHour;	
			
			if(setWeekDays != null){
				// The days go into a new set, so later changes to the caller's set are not seen
				// here.
				pushInfo.m_setPushDays = new HashSet<Integer>();
				Iterator<Integer> iter = setWeekDays.iterator();
				while(iter.hasNext()){
					Integer nDay = iter.next();
					pushInfo.m_setPushDays.add(nDay.intValue());
				} 
			}			
			
			saveAppPushInfoChange();
		}		
	}
	
	/**
	 * All four values are stored as given and compared later as minutes of the day by
	 * isPushInSilenceTime.
	 */
	public void setSilenceTime(GPushContextInfo contextInfo, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			pushInfo.m_nSlienceTimeStartHour = nStartHour;
			pushInfo.m_nSlienceTimeEndHour = nEndHour;	
			pushInfo.m_nSlienceTimeStartMinute = nStartMinute;
			pushInfo.m_nSlienceTimeEndMinute = nEndMinute;			
			
			saveAppPushInfoChange();
		}		
	}
	
	/**
	 * The new cap is not applied here; an existing longer list shrinks by one per
	 * addNotificationID call.
	 */
	public void setLatestNotificationNumber(GPushContextInfo contextInfo, int nMaxNum) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			pushInfo.m_nMaxReservedNotifications = nMaxNum;
			
			saveAppPushInfoChange();
		}
	}
	
	public void clearAllNotifications(GPushContextInfo contextInfo) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			pushInfo.m_listNotificationIDs.clear();
			
			saveAppPushInfoChange();
		}		
	}
	
	/**
	 * Only the first matching ID is removed, and a save is queued even when no ID matched.
	 */
	public void clearNotificationById(GPushContextInfo contextInfo, int nNotificationID) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			for(int index = 0; index < pushInfo.m_listNotificationIDs.size(); index++) {
				Integer notificationID = pushInfo.m_listNotificationIDs.get(index);
				if(notificationID.intValue() == nNotificationID){
					pushInfo.m_listNotificationIDs.remove(index);
					break;					
				}
			}
			
			saveAppPushInfoChange();
		}		
	}
	
	public void setBasicNotificationBuilder(GPushContextInfo contextInfo, GPushBasicNotificationBuilder basicBuilder) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			pushInfo.m_basicBuilder = basicBuilder;
			
			saveAppPushInfoChange();
		}			
	}
	
	/**
	 * A builder with the same id as an existing one replaces it.
	 */
	public void setCustomNotificationBuilder(GPushContextInfo contextInfo, int nBuilderId, GPushCustomNotificationBuilder customBuilder) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			pushInfo.m_mapCustomBuilder.put(nBuilderId, customBuilder);
			saveAppPushInfoChange();
		}		
	}
	
	/**
	 * A null list stores null tags and an empty list stores an empty set; neither writes a tags
	 * key.
	 */
	public void setAliasAndTags(GPushContextInfo contextInfo, String strAlias, List<String> listTags) {
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			pushInfo.m_strAlias = strAlias;
			
			Set<String> setTags = null;
			if(listTags != null) {
				// Duplicate tags in the list collapse into one entry.
				setTags = new HashSet<String>();
				for(String strTag:listTags) {
					setTags.add(strTag);
				}
			}
			pushInfo.m_setTags = setTags;
			
			saveAppPushInfoChange();
		}		
	}
	
	/**
	 * The time of day is compared with the start and the end, both inclusive. A start later than
	 * the end never matches.
	 */
	public boolean isPushInSilenceTime(GPushContextInfo contextInfo, Time curTime) {
		boolean bIsInSilenceTime = false;
		
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			// A null time means now, in the device's local zone.
			if(curTime == null){
				curTime = new Time();
				curTime.setToNow();				
			}			
			
			//判断当前时间是否为该应用的静默时段
			int nCurMinutes = curTime.hour * 60 + curTime.minute;
			if(pushInfo.m_nSlienceTimeStartHour * 60 + pushInfo.m_nSlienceTimeStartMinute <= nCurMinutes &&
					pushInfo.m_nSlienceTimeEndHour * 60 + pushInfo.m_nSlienceTimeEndMinute >= nCurMinutes){
				bIsInSilenceTime = true;					
			}
		}	
		
		return bIsInSilenceTime;
	}
	
	/**
	 * A null or empty day set allows every day; otherwise the current weekDay (0 is Sunday in
	 * android.text.format.Time) must be in the set. Hours are inclusive and minutes are ignored.
	 * Example: start 8 and end 20 allow 20:59 but not 21:00.
	 */
	public boolean isInPushTime(GPushContextInfo contextInfo, Time curTime) {
		boolean bIsInPushTime = false;		
		
		GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
		if(pushInfo != null) {
			if(curTime == null){
				curTime = new Time();
				curTime.setToNow();
			}
			
			if((pushInfo.m_setPushDays == null || pushInfo.m_setPushDays.isEmpty()) || pushInfo.m_setPushDays.contains(curTime.weekDay))
				if(pushInfo.m_nPushStartHour <= curTime.hour && pushInfo.m_nPushEndHour >= curTime.hour)
					bIsInPushTime = true;
		}
		
		return bIsInPushTime;
	}
	
	public GPushContextInfo getContextInfo(String strPackageName) {
		return m_mapPackageNameToContext.get(strPackageName);
	}
	/**
	 * Null when the package is unknown or its push entry has been removed.
	 */
	public GPushContextPushInfo getContextPushInfo(String strPackageName) {
		GPushContextInfo contextInfo = m_mapPackageNameToContext.get(strPackageName);
		GPushContextPushInfo pushInfo = null;
		
		if(contextInfo != null)
			pushInfo = m_mapContextToPushInfo.get(contextInfo);
		
		return pushInfo;
	}	
	
	/**
	 * Keeps notification IDs in arrival order, capped at m_nMaxReservedNotifications. When the
	 * list is at or above the cap, the oldest ID is evicted and returned so the caller can cancel
	 * it. Otherwise it returns -1. Example: cap 3, list [5,6,7], adding 8 returns 5 and leaves
	 * [6,7,8]. A list already longer than the cap evicts one ID per add, so it stops growing.
	 */
	public int addNotificationID(String strPackageName, int nNotificationID) {
		int nWillRemoveID = -1;
		GPushContextInfo contextInfo = m_mapPackageNameToContext.get(strPackageName);
		if(contextInfo != null) {
			GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
			if(pushInfo != null) {
				if(pushInfo.m_listNotificationIDs.size() >= pushInfo.m_nMaxReservedNotifications){
					nWillRemoveID = pushInfo.m_listNotificationIDs.get(0);
					pushInfo.m_listNotificationIDs.remove(0);
				}
				// The new ID always goes at the end, so index 0 always holds the oldest ID still
				// kept.
				pushInfo.m_listNotificationIDs.add(nNotificationID);
				
				saveAppPushInfoChange();
			}
		}		
		
		return nWillRemoveID;
	}
	
	/**
	 * Works like clearNotificationById, except the app is looked up by package name; a save is
	 * queued even when nothing matched.
	 */
	public void deleteNotificationById(String strPackageName, int nNotificationID) {
		GPushContextInfo contextInfo = m_mapPackageNameToContext.get(strPackageName);
		if(contextInfo != null) {
			GPushContextPushInfo pushInfo = m_mapContextToPushInfo.get(contextInfo);
			if(pushInfo != null) {
				for(int index = 0; index < pushInfo.m_listNotificationIDs.size(); index++) {
					Integer notificationID = pushInfo.m_listNotificationIDs.get(index);
					if(notificationID.intValue() == nNotificationID){
						pushInfo.m_listNotificationIDs.remove(index);
						break;					
					}
				}
				
				saveAppPushInfoChange();
			}
		}		
	}
	
	/**
	 * Returns an empty list when the root key is missing or the text is not valid JSON. If a
	 * JSONException happens partway through, the entries parsed before it are kept.
	 */
	private List<GPushContextPushInfo> parseAppPushInfos(String strAppInfos) {
		List<GPushContextPushInfo> listAppInfos = new ArrayList<GPushContextPushInfo>();
		JSONArray jsonAppInfos = null;
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(strAppInfos);
			if(!jsonObj.isNull(APP_INFOS_ROOT_NODE)) {
				jsonAppInfos = jsonObj.getJSONArray(APP_INFOS_ROOT_NODE);
				for(int index = 0; index < jsonAppInfos.length(); index++){
					JSONObject jsonAppInfo = jsonAppInfos.getJSONObject(index);
					// Each entry is turned back into text and parsed again by parseAppPushInfo.
					String strAppInfo = jsonAppInfo.toString();
					
					GPushContextPushInfo pushInfo = parseAppPushInfo(strAppInfo);
					listAppInfos.add(pushInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		return listAppInfos;
	}
	
	/**
	 * Fields missing from the JSON keep the defaults set by GPushContextPushInfo's constructor. A
	 * JSONException stops parsing at that field and returns the object partly filled. A
	 * non-numeric day or ID token throws NumberFormatException, which is not caught here.
	 */
	private GPushContextPushInfo parseAppPushInfo(String strAppInfo) {
		GPushContextPushInfo pushInfo = new GPushContextPushInfo(); 
		String strPushTimeDays = "";
		
		try {
			JSONObject jsonAppInfo = new JSONObject(strAppInfo);			
			if(!jsonAppInfo.isNull(APP_INFOS_APP_ID))
				pushInfo.m_strAppID = jsonAppInfo.getString(APP_INFOS_APP_ID);
			if(!jsonAppInfo.isNull(APP_INFOS_PACKAGE_NAME))
				pushInfo.m_strPackageName = jsonAppInfo.getString(APP_INFOS_PACKAGE_NAME);
			if(!jsonAppInfo.isNull(APP_INFOS_CLASS_NAME))
				pushInfo.m_strClassName = jsonAppInfo.getString(APP_INFOS_CLASS_NAME);
			if(!jsonAppInfo.isNull(APP_INFOS_VERSION_NO))
				pushInfo.m_strAppVersion = jsonAppInfo.getString(APP_INFOS_VERSION_NO);
			
			if(!jsonAppInfo.isNull(APP_INFOS_PUSH_TIME_DAYS)){
				strPushTimeDays = jsonAppInfo.getString(APP_INFOS_PUSH_TIME_DAYS);
				// Example: "1,3,5" gives {1,3,5}. StringTokenizer skips empty tokens, so "1,,3"
				// gives {1,3}.
				StringTokenizer token = new StringTokenizer(strPushTimeDays, ",");
				pushInfo.m_setPushDays = new HashSet<Integer>();
				while(token.hasMoreElements()) {
					String strDay = token.nextToken();
					pushInfo.m_setPushDays.add(Integer.parseInt(strDay));
				}
			}
			if(!jsonAppInfo.isNull(APP_INFOS_PUSH_TIME_START_HOUR))
				pushInfo.m_nPushStartHour = jsonAppInfo.getInt(APP_INFOS_PUSH_TIME_START_HOUR);
			if(!jsonAppInfo.isNull(APP_INFOS_PUSH_TIME_END_HOUR))
				pushInfo.m_nPushEndHour = jsonAppInfo.getInt(APP_INFOS_PUSH_TIME_END_HOUR);		
			
			if(!jsonAppInfo.isNull(APP_INFOS_MAX_RESERVED_NOTIFICATIONS))
				pushInfo.m_nMaxReservedNotifications = jsonAppInfo.getInt(APP_INFOS_MAX_RESERVED_NOTIFICATIONS);
			
			if(!jsonAppInfo.isNull(APP_INFOS_SLIENCE_TIME_START_HOUR))
				pushInfo.m_nSlienceTimeStartHour = jsonAppInfo.getInt(APP_INFOS_SLIENCE_TIME_START_HOUR);
			if(!jsonAppInfo.isNull(APP_INFOS_SLIENCE_TIME_END_HOUR))
				pushInfo.m_nSlienceTimeEndHour = jsonAppInfo.getInt(APP_INFOS_SLIENCE_TIME_END_HOUR);
			
			if(!jsonAppInfo.isNull(APP_INFOS_SLIENCE_TIME_START_MINUTE))
				pushInfo.m_nSlienceTimeStartMinute = jsonAppInfo.getInt(APP_INFOS_SLIENCE_TIME_START_MINUTE);
			if(!jsonAppInfo.isNull(APP_INFOS_SLIENCE_TIME_END_MINUTE))
				pushInfo.m_nSlienceTimeEndMinute = jsonAppInfo.getInt(APP_INFOS_SLIENCE_TIME_END_MINUTE);
			
			if(!jsonAppInfo.isNull(APP_INFOS_ALIAS))
				pushInfo.m_strAlias = jsonAppInfo.getString(APP_INFOS_ALIAS);
			
			if(!jsonAppInfo.isNull(APP_INFOS_TAGS)) {
				String strTags = jsonAppInfo.getString(APP_INFOS_TAGS);
				StringTokenizer token = new StringTokenizer(strTags, ",");
				pushInfo.m_setTags = new HashSet<String>();
				while(token.hasMoreElements()) {
					pushInfo.m_setTags.add(token.nextToken());
				}
			}
			
			// Order is kept oldest first, which addNotificationID relies on when it evicts index
			// 0.
			if(!jsonAppInfo.isNull(APP_INFOS_NOTIFICATION_IDS)) {
				String strNotificationIDs = jsonAppInfo.getString(APP_INFOS_NOTIFICATION_IDS);
				StringTokenizer token = new StringTokenizer(strNotificationIDs, ",");
				pushInfo.m_listNotificationIDs = new ArrayList<Integer>();
				while(token.hasMoreElements()) {
					String strNotificationID = token.nextToken();
					pushInfo.m_listNotificationIDs.add(Integer.parseInt(strNotificationID));
				}
			}
			
			//解析通知构造器相关的配置参数
			parseAppBuilderInfo(jsonAppInfo, pushInfo);		
			
			// Runs only if every earlier field parsed without a JSONException.
			parseAppVendorPushsParamsInfo(jsonAppInfo, pushInfo);		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return pushInfo;
	}
	
	/**
	 * Basic fields are applied to the builder already in pushInfo and are not replaced by a new
	 * one. A custom builder is restored only if it has an id, and its layout only if all four
	 * layout ids are present; since generateAppBuilderInfo omits zero ids, a layout with any zero
	 * id is not restored.
	 */
	private void parseAppBuilderInfo(JSONObject jsonAppInfo, GPushContextPushInfo pushInfo) {
		try {
			if(jsonAppInfo != null){
				if(!jsonAppInfo.isNull(APP_INFOS_BASIC_BUILDER_INFO)) {
					JSONObject jsonObjBasicBuilder = jsonAppInfo.getJSONObject(APP_INFOS_BASIC_BUILDER_INFO);
					
					if(!jsonObjBasicBuilder.isNull(APP_INFOS_BASIC_BUILDER_STATUS_BAR_ICON))
						pushInfo.m_basicBuilder.setStatusbarIcon(jsonObjBasicBuilder.getInt(APP_INFOS_BASIC_BUILDER_STATUS_BAR_ICON));
					
					if(!jsonObjBasicBuilder.isNull(APP_INFOS_BASIC_BUILDER_DEFAULTS))
						pushInfo.m_basicBuilder.setNotificationDefaults(jsonObjBasicBuilder.getInt(APP_INFOS_BASIC_BUILDER_DEFAULTS));
					
					if(!jsonObjBasicBuilder.isNull(APP_INFOS_BASIC_BUILDER_FLAGS))
						pushInfo.m_basicBuilder.setNotificationFlags(jsonObjBasicBuilder.getInt(APP_INFOS_BASIC_BUILDER_FLAGS));
				}
				
				if(!jsonAppInfo.isNull(APP_INFOS_CUSTOM_BUILDER_INFOS)) {
					JSONArray jsonArrayCustomBuilders = jsonAppInfo.getJSONArray(APP_INFOS_CUSTOM_BUILDER_INFOS);
					for(int index = 0; index < jsonArrayCustomBuilders.length(); index++) {
						JSONObject jsonCustomBuilder = jsonArrayCustomBuilders.getJSONObject(index);
						GPushCustomNotificationBuilder customBuilder = new GPushCustomNotificationBuilder();						
						if(!jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_STATUS_BAR_ICON))
							customBuilder.setStatusbarIcon(jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_STATUS_BAR_ICON));
						
						if(!jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_FLAGS))
							customBuilder.setNotificationFlags(jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_FLAGS));
						
						if(!jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_DEFAULTS))
							customBuilder.setNotificationDefaults(jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_DEFAULTS));
						
						if(!jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ID)
								&& !jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ICON_ID)
								&& !jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TITLE_ID)
								&& !jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TEXT_ID))
							customBuilder.setCustomLayout(jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ID), 
									jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ICON_ID), 
									jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TITLE_ID), 
									jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TEXT_ID));
						
						if(!jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_SOUND_ID))
							customBuilder.setNotificationSound(jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_SOUND_ID));
						
						if(!jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_LARGE_ICON))
							customBuilder.setLargeIcon(jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_LARGE_ICON));
						
						if(!jsonCustomBuilder.isNull(APP_INFOS_CUSTOM_BUILDER_ID)){
							int nBuilderId = jsonCustomBuilder.getInt(APP_INFOS_CUSTOM_BUILDER_ID);
							pushInfo.m_mapCustomBuilder.put(nBuilderId, customBuilder);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Zero, and -1 for defaults, are treated as unset and omitted. Example: a basic builder with
	 * icon 0, defaults -1 and flags 0 writes no basic object at all. Each custom builder always
	 * writes its id, so it can be keyed again on load.
	 */
	private void generateAppBuilderInfo(JSONObject jsonAppInfo, GPushContextPushInfo pushInfo) {
		JSONObject jsonObjBasicBuilder = null;
		
		try {
			if(pushInfo.m_basicBuilder.getStatusbarIcon() != 0){
				if(jsonObjBasicBuilder == null)
					jsonObjBasicBuilder = new JSONObject();
				
				jsonObjBasicBuilder.put(APP_INFOS_BASIC_BUILDER_STATUS_BAR_ICON, pushInfo.m_basicBuilder.getStatusbarIcon());
			}
			
			if(-1 != pushInfo.m_basicBuilder.getNotificationDefaults()) {
				if(jsonObjBasicBuilder == null)
					jsonObjBasicBuilder = new JSONObject();
				
				jsonObjBasicBuilder.put(APP_INFOS_BASIC_BUILDER_DEFAULTS, pushInfo.m_basicBuilder.getNotificationDefaults());
			}
			
			if(pushInfo.m_basicBuilder.getNotificationFlags() != 0) {
				if(jsonObjBasicBuilder == null)
					jsonObjBasicBuilder = new JSONObject();
				
				jsonObjBasicBuilder.put(APP_INFOS_BASIC_BUILDER_FLAGS, pushInfo.m_basicBuilder.getNotificationFlags());
			}
			
			if(jsonObjBasicBuilder != null)
				jsonAppInfo.put(APP_INFOS_BASIC_BUILDER_INFO, jsonObjBasicBuilder);			
			
			if(!pushInfo.m_mapCustomBuilder.isEmpty()) {
				JSONArray jsonArrayCustomBuilders = new JSONArray();			
				Iterator<Map.Entry<Integer, GPushCustomNotificationBuilder>> iter_custom_builder = pushInfo.m_mapCustomBuilder.entrySet().iterator();	
				while (iter_custom_builder.hasNext()) {
					Map.Entry<Integer, GPushCustomNotificationBuilder> custom_builder_entry = iter_custom_builder.next();
					JSONObject jsonObjCustomBuilder = new JSONObject();
					jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_ID, custom_builder_entry.getKey().intValue());				
					if(custom_builder_entry.getValue().getStatusbarIcon() != 0) 
						jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_STATUS_BAR_ICON, custom_builder_entry.getValue().getStatusbarIcon());
					if(-1 != custom_builder_entry.getValue().getNotificationDefaults()) 
						jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_DEFAULTS, custom_builder_entry.getValue().getNotificationDefaults());
					if(custom_builder_entry.getValue().getNotificationFlags() != 0) 
						jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_FLAGS, custom_builder_entry.getValue().getNotificationFlags());
					if(custom_builder_entry.getValue().getLayoutId() != 0) 
						jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ID, custom_builder_entry.getValue().getLayoutId());
					if(custom_builder_entry.getValue().getLayoutIconId() != 0) 
						jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LAYOUT_ICON_ID, custom_builder_entry.getValue().getLayoutIconId());
					if(custom_builder_entry.getValue().getLayoutTitleId() != 0) 
						jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TITLE_ID, custom_builder_entry.getValue().getLayoutTitleId());
					if(custom_builder_entry.getValue().getLayoutTextId() != 0) 
						jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LAYOUT_TEXT_ID, custom_builder_entry.getValue().getLayoutTextId());
					if(custom_builder_entry.getValue().getNotificationSound() != 0) 
						jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_SOUND_ID, custom_builder_entry.getValue().getNotificationSound());
					if(custom_builder_entry.getValue().getLargeIcon() != 0) 
						jsonObjCustomBuilder.put(APP_INFOS_CUSTOM_BUILDER_LARGE_ICON, custom_builder_entry.getValue().getLargeIcon());
					
					jsonArrayCustomBuilders.put(jsonObjCustomBuilder);
				}
				
				jsonAppInfo.put(APP_INFOS_CUSTOM_BUILDER_INFOS, jsonArrayCustomBuilders);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each value is read as a string and added into pushInfo's existing map, so keys already there
	 * are overwritten, not cleared. The outer catch covers a vendor value that is not a JSON
	 * object.
	 */
	private void parseAppVendorPushsParamsInfo(JSONObject jsonAppInfo, GPushContextPushInfo pushInfo) {
		try {
			if(null == jsonAppInfo || pushInfo == null)
				return;
			
			JSONObject jsonObjVendorPushsParams = null;
			
			if(!jsonAppInfo.isNull(APP_INFOS_VENDOR_PUSHS_PARAMS)){
				jsonObjVendorPushsParams = jsonAppInfo.getJSONObject(APP_INFOS_VENDOR_PUSHS_PARAMS);
				if(jsonObjVendorPushsParams != null) {
					try {
						Iterator<String> iter = jsonObjVendorPushsParams.keys();
						while(iter.hasNext()) {
							String strKey = iter.next();
							String strValue = jsonObjVendorPushsParams.getString(strKey);
							pushInfo.m_mapVendorPushsParams.put(strKey, strValue);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}					
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty or null map writes no key, so on load the map keeps whatever the constructor put in
	 * it.
	 */
	private void generateAppVendorPushsParamsInfo(JSONObject jsonAppInfo, GPushContextPushInfo pushInfo) {
		if(null == pushInfo.m_mapVendorPushsParams || pushInfo.m_mapVendorPushsParams.isEmpty())
			return;
		
		JSONObject jsonObjVendorPushsParams = null;
		
		try {
			Iterator<Map.Entry<String, String>> iter = pushInfo.m_mapVendorPushsParams.entrySet().iterator();	
			while (iter.hasNext()) {
				Map.Entry<String, String> vendorParamEntry = iter.next();
				if(null == jsonObjVendorPushsParams)
					jsonObjVendorPushsParams = new JSONObject();
				
				jsonObjVendorPushsParams.put(vendorParamEntry.getKey(), vendorParamEntry.getValue());			
			}
			
			if(jsonObjVendorPushsParams != null)
				jsonAppInfo.put(APP_INFOS_VENDOR_PUSHS_PARAMS, jsonObjVendorPushsParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Identity, hour, minute and cap fields are always written. Days, alias, tags, IDs, builders
	 * and vendor params are written only when set. Lists are joined with commas. Example: IDs
	 * [6,7,8] become "6,7,8", because the index only advances when a comma is added and there is
	 * none after the last item. A tag containing a comma comes back as two tags.
	 */
	private JSONObject generateAppPushInfo(GPushContextPushInfo pushInfo) {
		JSONObject jsonAppInfo = new JSONObject();
		
		try {
			jsonAppInfo.put(APP_INFOS_APP_ID, pushInfo.m_strAppID);
			jsonAppInfo.put(APP_INFOS_PACKAGE_NAME, pushInfo.m_strPackageName);
			jsonAppInfo.put(APP_INFOS_CLASS_NAME, pushInfo.m_strClassName);
			jsonAppInfo.put(APP_INFOS_VERSION_NO, pushInfo.m_strAppVersion);
			
			if(pushInfo.m_setPushDays != null && !pushInfo.m_setPushDays.isEmpty()) {
				StringBuffer strPushDays = new StringBuffer();
				int nPushDaysIndex = 0;
				// Set order is the HashSet's iteration order, which is harmless because the days
				// are read back into a set.
				for(Integer day:pushInfo.m_setPushDays) {
					strPushDays.append(Integer.toString(day.intValue()));
					if(nPushDaysIndex != pushInfo.m_setPushDays.size() - 1) {
						nPushDaysIndex++;
						strPushDays.append(',');
					}						
				}
				jsonAppInfo.put(APP_INFOS_PUSH_TIME_DAYS, strPushDays.toString());
			}
			
			//保存通知构造器配置信息
			generateAppBuilderInfo(jsonAppInfo, pushInfo);
			
			//保存第三方推送SDK参数信息
			generateAppVendorPushsParamsInfo(jsonAppInfo, pushInfo);
			
			// Written after the builder and vendor parts, which makes no difference because the
			// order of keys in a JSON object does not matter.
			jsonAppInfo.put(APP_INFOS_PUSH_TIME_START_HOUR, pushInfo.m_nPushStartHour);
			jsonAppInfo.put(APP_INFOS_PUSH_TIME_END_HOUR, pushInfo.m_nPushEndHour);
			jsonAppInfo.put(APP_INFOS_MAX_RESERVED_NOTIFICATIONS, pushInfo.m_nMaxReservedNotifications);			
			jsonAppInfo.put(APP_INFOS_SLIENCE_TIME_START_HOUR, pushInfo.m_nSlienceTimeStartHour);			
			jsonAppInfo.put(APP_INFOS_SLIENCE_TIME_END_HOUR, pushInfo.m_nSlienceTimeEndHour);			
			jsonAppInfo.put(APP_INFOS_SLIENCE_TIME_START_MINUTE, pushInfo.m_nSlienceTimeStartMinute);
			jsonAppInfo.put(APP_INFOS_SLIENCE_TIME_END_MINUTE, pushInfo.m_nSlienceTimeEndMinute);
			
			if(pushInfo.m_strAlias != null && !pushInfo.m_strAlias.isEmpty())
				jsonAppInfo.put(APP_INFOS_ALIAS, pushInfo.m_strAlias);
			
			if(pushInfo.m_setTags != null && !pushInfo.m_setTags.isEmpty()) {
				StringBuffer strTagData = new StringBuffer();
				int nTagIndex = 0;
				for(String strTag:pushInfo.m_setTags) {
					strTagData.append(strTag);
					if(nTagIndex != pushInfo.m_setTags.size() - 1) {
						nTagIndex++;
						strTagData.append(',');
					}					
				}
				jsonAppInfo.put(APP_INFOS_TAGS, strTagData.toString());
			}
			
			if(pushInfo.m_listNotificationIDs != null && !pushInfo.m_listNotificationIDs.isEmpty()) {
				StringBuffer strNotificationIDs = new StringBuffer();
				int nNotificatonIDIndex = 0;
				for(Integer notificationID:pushInfo.m_listNotificationIDs) {
					strNotificationIDs.append(Integer.toString(notificationID.intValue()));
					if(nNotificatonIDIndex != pushInfo.m_listNotificationIDs.size() - 1) {
						nNotificatonIDIndex++;
						strNotificationIDs.append(',');
					}						
				}
				jsonAppInfo.put(APP_INFOS_NOTIFICATION_IDS, strNotificationIDs.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonAppInfo;
	}
		
}
