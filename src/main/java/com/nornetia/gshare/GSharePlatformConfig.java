/*
 * Holds process-wide sharing configuration: a static map built at class load gives each of the
 * five GSharePlatformType values a platform object with a display name, a related app name and,
 * per subclass, an app ID or app key. The setters write into these shared objects, so both WEIXIN
 * types share one ID and QQ_PLATFORM and QZONE_PLATFORM share another, and getPlatform hands out
 * the same mutable objects.
 */
package com.nornetia.gshare;

import java.util.HashMap;
import java.util.Map;

public class GSharePlatformConfig 
{
	private static Map<GSharePlatformType, GSharePlatform> sm_mapShareConfigs;
	
	static
	{
		// The subclass chosen for each type is what the casts in the setters and in
		// GShareInterface.isSupportedShareWithVendorSDK depend on.
		sm_mapShareConfigs = new HashMap<GSharePlatformType, GSharePlatform>();
		sm_mapShareConfigs.put(
			GSharePlatformType.WEIXIN_PLATFORM, 
			new GShareWeiXinPlatform(GSharePlatformType.WEIXIN_PLATFORM, "微信好友", "微信")
		);	
		sm_mapShareConfigs.put(
            GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, 
            new GShareWeiXinPlatform(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, "微信朋友圈", "微信")
        );
		sm_mapShareConfigs.put(
			GSharePlatformType.QQ_PLATFORM, 
			new GShareQQPlatform(GSharePlatformType.QQ_PLATFORM, "QQ好友", "腾讯QQ")
		);
		sm_mapShareConfigs.put(
			GSharePlatformType.QZONE_PLATFORM, 
			new GShareQQPlatform(GSharePlatformType.QZONE_PLATFORM, "QQ空间", "QQ空间")
		);		
		sm_mapShareConfigs.put(
					GSharePlatformType.SINA_WB_PLATFORM, 
					new GShareSinaWBPlatform(GSharePlatformType.SINA_WB_PLATFORM, "新浪微博", "新浪微博")
				);
	}
	
	/**
	 * One ID feeds both WEIXIN types, so setting it changes friend sharing and circle sharing
	 * together.
	 */
	public static void setWeixin(String strAppID)
	{
		GShareWeiXinPlatform weixinPlatform = (GShareWeiXinPlatform)sm_mapShareConfigs.get(GSharePlatformType.WEIXIN_PLATFORM);
		weixinPlatform.setAppID(strAppID);

		weixinPlatform = (GShareWeiXinPlatform)sm_mapShareConfigs.get(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM);
		weixinPlatform.setAppID(strAppID);
	}
	
	public static void setQQ(String strAppID)
	{
		GShareQQPlatform qqPlatform = (GShareQQPlatform)sm_mapShareConfigs.get(GSharePlatformType.QQ_PLATFORM);
		qqPlatform.setAppID(strAppID);
		
		qqPlatform = (GShareQQPlatform)sm_mapShareConfigs.get(GSharePlatformType.QZONE_PLATFORM);
		qqPlatform.setAppID(strAppID);
	}
	
	public static void setSinaWB(String strAppKey)
	{
		GShareSinaWBPlatform sinaWB = (GShareSinaWBPlatform)sm_mapShareConfigs.get(GSharePlatformType.SINA_WB_PLATFORM);
		sinaWB.setAppKey(strAppKey);
	}
	
	/**
	 * Returns the stored object itself, so changes made by the setters show up in it; a type
	 * without an entry gives null.
	 */
	public static GSharePlatform getPlatform(GSharePlatformType platformType)
	{
		return sm_mapShareConfigs.get(platformType);
	}
	
	/**
	 * The name fields are set once in the constructor and have no setters; subclasses add the
	 * credential that the support check reads.
	 */
	public static class GSharePlatform
	{
		private String m_strPlatformName = null;
		private String m_strRelatedAppName = null;
		private final GSharePlatformType m_platformType;
		
		public GSharePlatform(GSharePlatformType type, String strPlatformName, String strRelatedAppName)
		{
			m_platformType = type;
			m_strPlatformName = strPlatformName;
			m_strRelatedAppName = strRelatedAppName;
		}
		
		public GSharePlatformType getPlatformType()
		{
			return m_platformType;
		}
		
		public String getPlatformName()
		{
			return m_strPlatformName;
		}
		
		public String getRelatedAppName()
		{
			return m_strRelatedAppName;
		}
	}
	
	public static class GShareWeiXinPlatform extends GSharePlatform
	{
		private String m_strAppID = null;
		
		public GShareWeiXinPlatform(GSharePlatformType type, String strPlatformName, String strRelatedAppName)
		{
			super(type, strPlatformName, strRelatedAppName);
		}
		
		public void setAppID(String strAppID)
		{
			m_strAppID = strAppID;
		}
		
		public String getAppID()
		{
			return m_strAppID;
		}
	}
	
	public static class GShareQQPlatform extends GSharePlatform
	{
		private String m_strAppID = null;
		
		public GShareQQPlatform(GSharePlatformType type, String strPlatformName, String strRelatedAppName)
		{
			super(type, strPlatformName, strRelatedAppName);
		}
		
		public void setAppID(String strAppID)
		{
			m_strAppID = strAppID;
		}
		
		public String getAppID()
		{
			return m_strAppID;
		}
	}
	
	/**
	 * Holds an app key rather than an app ID; GShareInterface reads it through getAppKey.
	 */
	public static class GShareSinaWBPlatform extends GSharePlatform
	{
		private String m_strAppKey = null;
		
		public GShareSinaWBPlatform(GSharePlatformType type, String strPlatformName, String strRelatedAppName)
		{
			super(type, strPlatformName, strRelatedAppName);
		}
		
		public void setAppKey(String strAppKey)
		{
			m_strAppKey = strAppKey;
		}
		
		public String getAppKey()
		{
			return m_strAppKey;
		}
	}
}
