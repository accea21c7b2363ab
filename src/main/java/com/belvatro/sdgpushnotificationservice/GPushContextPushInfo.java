/*
 * Mutable per-app push state. Identity fields are copied from a GPushContextInfo, alongside an
 * alias, basic and custom notification builders, vendor parameters and a stop flag. It also
 * records allowed days, an hour window, a silence period, tags, and retained notification IDs
 * under a count limit. The class has only constructors that set defaults, and callers change its
 * public fields directly.
 */
package com.belvatro.sdgpushnotificationservice;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GPushContextPushInfo
{
	public String								m_strPackageName;
	public String								m_strClassName;
	public String								m_strAppID;
	public String								m_strAppVersion;
	public String								m_strAlias;
	public GPushBasicNotificationBuilder 		m_basicBuilder;
	public Map<String, String>					m_mapVendorPushsParams;
	public boolean								m_bIsPushStoped;
	public Set<Integer>							m_setPushDays;
	public int									m_nPushStartHour;
	public int									m_nPushEndHour;
	public int									m_nMaxReservedNotifications;
	public int									m_nSlienceTimeStartHour;
	public int									m_nSlienceTimeEndHour;
	public int									m_nSlienceTimeStartMinute;
	public int									m_nSlienceTimeEndMinute;
	public Set<String>							m_setTags;
	public List<Integer>						m_listNotificationIDs;
	public Map<Integer, GPushCustomNotificationBuilder> m_mapCustomBuilder;
	
	/**
	 * Default for m_nMaxReservedNotifications.
	 */
	private static final int					DEFAULT_MAX_NOTIFICATION_COUNTS = 5;
	
	@SuppressLint("UseSparseArrays")
	public GPushContextPushInfo()
	{
		m_strAppVersion = "0.0.0.0";
		m_basicBuilder = new GPushBasicNotificationBuilder();
		m_mapVendorPushsParams = new HashMap<String, String>();
		m_bIsPushStoped = false;
		// Left null rather than empty, like m_setTags, so readers must null-check.
		m_setPushDays = null;
		m_nPushStartHour = 0;
		// Default push window spans hour 0 through hour 23.
		m_nPushEndHour = 23;
		m_nMaxReservedNotifications = DEFAULT_MAX_NOTIFICATION_COUNTS;
		// Silence start and end default to 00:00 for both.
		m_nSlienceTimeStartHour = 0;
		m_nSlienceTimeEndHour = 0;
		m_nSlienceTimeStartMinute = 0;
		m_nSlienceTimeEndMinute = 0;
		m_setTags = null;
		m_listNotificationIDs = new ArrayList<Integer>();
		m_mapCustomBuilder = new HashMap<Integer, GPushCustomNotificationBuilder>();
	}
	
	public GPushContextPushInfo(GPushContextInfo contextInfo)
	{
		this();
		
		if (null != contextInfo)
		{
			m_strPackageName = contextInfo.m_strPackageName;
			m_strClassName = contextInfo.m_strClassName;
			m_strAppID = contextInfo.m_strAppID;
			m_strAppVersion = contextInfo.m_strAppVersion;
		}
	}
	
	public GPushContextPushInfo(GPushContextInfo contextInfo, Map<String, String> mapVendorPushsParams)
	{
		this(contextInfo);
		
		// Stores the caller's map object itself, replacing the empty one; later changes to it show
		// here, and null leaves the field null.
		m_mapVendorPushsParams = mapVendorPushsParams;
	}
}
