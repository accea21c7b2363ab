/*
 * Acts as the single entry point for sharing. A lazily built singleton keeps the application
 * Context, records per-platform app IDs into GSharePlatformConfig, and caches one engine per
 * GSharePlatformType. A share request first checks that the ID is configured and the vendor SDK
 * class is present; if so, the cached engine is initialised with the platform config and shares.
 * Otherwise the media is converted into a system image or text media and handed to
 * GShareSystemPrimalEngine. IDs can also come from a downloaded JSON file that is parsed on a
 * background thread, and activity results are forwarded to every engine created so far.
 */
package com.nornetia.gshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nornetia.gshare.listener.GShareListener;
import com.nornetia.gshare.qq.GShareQQEngine;
import com.nornetia.gshare.share_media.GShareBaseMedia;
import com.nornetia.gshare.share_media.GShareSystemPrimalImageMedia;
import com.nornetia.gshare.share_media.GShareTextMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKImageMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKMusicMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKVideoMedia;
import com.nornetia.gshare.share_media.GShareWebMedia;
import com.nornetia.gshare.sina.GShareSinaWBEngine;
import com.nornetia.gshare.system_primal.GShareSystemPrimalEngine;
import com.nornetia.gshare.util.GShareBaseUtility;
import com.nornetia.gshare.util.GShareBitmapUtils;
import com.nornetia.gshare.weixin.GShareWXEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GShareInterface
{
	// 保存分享平台引擎与分享平台映射关系的map
	private final Map<GSharePlatformType, GShareBaseEngine> m_mapShareEngine = 
		new HashMap<GSharePlatformType, GShareBaseEngine>();
	
	// 用单例模式来生成实例对象
	private static GShareInterface sm_shareInterface = null;
	
	// 当前的分享引擎的版本号
    private static final String m_strVersion = "1.1.1.0";
    
    /**
     * Static, so the Context from the first getInstance call is the one every method uses: for
     * logging the package name and signature, for engine onCreate, for the external files
     * directory and for the system engine.
     */
    private static Context m_context = null;
    
    /**
     * 微信平台的大类key index
     */
    private final int WEIXIN_PLATFORM_LARGE_ASSORTMENT_TYPE = 0;
    
    /**
     * QQ平台的大类key index
     */
    private final int QQ_PLATFORM_LARGE_ASSORTMENT_TYPE = 1;
    
    /**
     * 新浪微博的大类key index
     */
    private final int SINA_WB_PLATFORM_LARGE_ASSORTMENT_TYPE = 2;
	
	/**
	 * 构造函数
	 */
	private GShareInterface(Context context) 
	{
		GShareBaseUtility.doLogger("current share engine version name is:" + m_strVersion);
		m_context = context;
	}
	
	/**
	 * 获取分享主接口的实例对象
	 */
	public static GShareInterface getInstance(Context context)
	{
		// The instance is created only on the first call; the context argument of every later call
		// is ignored.
		if (null == sm_shareInterface)
		{
			sm_shareInterface = new GShareInterface(context);
		}		

		return sm_shareInterface;
	}
	
	/**
	 * 无论如何都使用第三方SDK分享时,获取具体的分享平台
	 * @param platformType
	 */
	public GShareBaseEngine getShareEngine(GSharePlatformType platformType)
	{		
		// Lazily creates and caches the engine for a type; a type not in the switch gets no entry,
		// so this returns null and doShareWithVendorSDK then does nothing.
		if (m_mapShareEngine.get(platformType) == null)
		{
			switch (platformType)
			{
				case WEIXIN_PLATFORM:
				{
					m_mapShareEngine.put(platformType, new GShareWXEngine());
				}
				break;
				
				case WEIXIN_CIRCLE_PLATFORM:
				{
					m_mapShareEngine.put(platformType, new GShareWXEngine());
				}
				break;
				
				case QQ_PLATFORM:
				{					
					m_mapShareEngine.put(platformType, new GShareQQEngine());
				}
				break;
				
				case QZONE_PLATFORM:
				{
					m_mapShareEngine.put(platformType, new GShareQQEngine());
				}
				break;
				
				case SINA_WB_PLATFORM:
				{
					m_mapShareEngine.put(platformType, new GShareSinaWBEngine());
				}
				break;
				
				default:
				{
					
				}
				break;
			}
		}
		
		return m_mapShareEngine.get(platformType);
	}
	
	/**
	 * 设置微信的appID
	 * @param strAppID
	 */
	public void setWXAppID(String strAppID)
	{
		// This check guards only the log line; the ID is still stored below, because
		// GSharePlatformConfig is static.
		if (m_context != null)
		{
			GShareBaseUtility.doLogger("into setWXAppID API, current package name is:" + m_context.getPackageName() 
					+ ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) 
					+ ", WX app id is:" + strAppID);			
		}
		
		// A null or empty ID returns early and leaves any ID set before unchanged; a valid one is
		// stored for both WEIXIN_PLATFORM and WEIXIN_CIRCLE_PLATFORM.
		if (strAppID == null || TextUtils.isEmpty(strAppID))
		{
			return;
		}
		
		GSharePlatformConfig.setWeixin(strAppID);
	}
    
	/**
	 * 设置腾讯QQ的appID
	 * @param strAppID
	 */
	public void setQQAppID(String strAppID)
	{
		if (m_context != null)
		{
			GShareBaseUtility.doLogger("into setQQAppID API, current package name is:" +  m_context.getPackageName() 
					+ ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context)
					+ ", Tencent QQ app id is:" + strAppID);
		}
		
		// Same rule as setWXAppID: empty IDs are ignored, and others are stored for both
		// QQ_PLATFORM and QZONE_PLATFORM.
		if (strAppID == null || TextUtils.isEmpty(strAppID))
		{
			return;
		}
		
		GSharePlatformConfig.setQQ(strAppID);
	}
    
	/**
	 * 设置新浪微博的appID
	 * @param strAppKey
	 */
	public void setSinaWBAppKey(String strAppKey)
	{
		if (m_context != null)
		{
			GShareBaseUtility.doLogger("into setSinaWBAppKey API, current package name is:" + m_context.getPackageName() 
					+ ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context)
					+ ", Sina weibo app key is:" + strAppKey);
		}
		
		// Empty keys are ignored; the key applies to SINA_WB_PLATFORM only.
		if (strAppKey == null || TextUtils.isEmpty(strAppKey))
		{
			return;
		}
		
		GSharePlatformConfig.setSinaWB(strAppKey);
	}
	
	/**
	 * 从云端动态下载指定渠道分享平台的AppKey等信息
	 * @param context                  
	 * @param strCloudConfigUrl
	 */
	public void initChannelShareEnv(final Context context, final String strCloudConfigUrl)
	{
		// Download and parsing run on a new thread and this method returns at once, so a share
		// started right after may still see the IDs set earlier, or none.
		Thread initThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				String strChannelsShareInfos = GShareBaseUtility.downloadTxtFile(strCloudConfigUrl);
				if (strChannelsShareInfos == null || TextUtils.isEmpty(strChannelsShareInfos))
				{
					GShareBaseUtility.doLogger("init with cloud config file failed, because the file download failed.");
					return;
				}
				
				GShareBaseUtility.doLogger("the cloud config file info is:" + strChannelsShareInfos);
				// The map is empty when the JSON lacks the channel array, so the containsKey check
				// below then rejects every channel.
				Map<String, GShareChannelInfos> mapChannelsShareInfos = parseChannelsCloudConfig(strChannelsShareInfos);
				
				// Only the entry whose key equals this app's channel ID is applied; entries for
				// other channels are ignored.
				String strAppChannelID = GShareBaseUtility.getChannelID(context);
				if (strAppChannelID == null || 
						TextUtils.isEmpty(strAppChannelID) || 
						!mapChannelsShareInfos.containsKey(strAppChannelID))
				{
					GShareBaseUtility.doLogger("current channel is not exist in the share cloud config file.");
					return;
				}
				
				GShareChannelInfos curChannelShareInfos = mapChannelsShareInfos.get(strAppChannelID);
				// Entries apply in list order, so two entries for one platform leave the later ID
				// in place, unless the later ID is empty, which the setter skips.
				for (GShareChannelSharePlatformInfo platformInfo:curChannelShareInfos.m_lstSharePlatformsInfos)
				{
					// Compares against the fixed indices 0, 1 and 2; any other platform_id value
					// is ignored.
					switch (platformInfo.m_nPlatformID)
					{
						case WEIXIN_PLATFORM_LARGE_ASSORTMENT_TYPE:
						{
							GShareBaseUtility.doLogger("current channel wechat app id is:" + platformInfo.m_strAppID);
							setWXAppID(platformInfo.m_strAppID);
						}
						break;
						
						case QQ_PLATFORM_LARGE_ASSORTMENT_TYPE:
						{
							GShareBaseUtility.doLogger("current channel qq app id is:" + platformInfo.m_strAppID);
							setQQAppID(platformInfo.m_strAppID);
						}
						break;
						
						case SINA_WB_PLATFORM_LARGE_ASSORTMENT_TYPE:
						{
							GShareBaseUtility.doLogger("current channel sina weibo app id is:" + platformInfo.m_strAppID);
							setSinaWBAppKey(platformInfo.m_strAppID);
						}
						break;
						
						default:
						{
							
						}
						break;
					}
				}
			}
		});
		
		initThread.start();
	}
	
	/**
	 * 不同分享平台信息
	 */
	private class GShareChannelSharePlatformInfo
	{
		/**
		 * Stays 0 when platform_id is absent, which the switch in initChannelShareEnv reads as the
		 * WEIXIN index.
		 */
		public int m_nPlatformID;
		public String m_strAppID; 
	}
	
	/**
	 * One parsed element of channels_gshare_infos; initChannelShareEnv looks it up by channel ID
	 * and reads only its platform list.
	 */
	private class GShareChannelInfos
	{
		/**
		 * 渠道ID信息
		 */
		public String m_strChannelID;  
		
		/**
		 * 渠道对应包的名字
		 */
		public String m_strPackageName;
		
		/**
		 * 当前渠道的对应的各个分享平台的appID等信息，可以有多份
		 */
		public List<GShareChannelSharePlatformInfo> m_lstSharePlatformsInfos = new ArrayList<GShareChannelSharePlatformInfo>();
	}
	
	/**
	 * 解析云端配置文件
	 * @param strChannelsShareInfos  云端配置文件内容
	 * @return 返回所有渠道解析出的分享配置信息
	 */
	private Map<String, GShareChannelInfos> parseChannelsCloudConfig(String strChannelsShareInfos)
	{
		// 下面的键值就是所有渠道使用的分享渠道的信息
		// key对应的是渠道ID信息，value中包含该渠道不同分享平台的信息
		Map<String, GShareChannelInfos> mapChannelsShareInfos = new HashMap<String, GShareChannelInfos>();
		
		// Expected shape:
		// {"channels_gshare_infos":[{"channel_id":...,"package_name":...,"gshare_infos":[{"platform_id":0,"app_id":...}]}]};
		// a missing key leaves the matching field at its default.
		try 
		{
			JSONObject jsonChannelsShareInfos = new JSONObject(strChannelsShareInfos);
			if (jsonChannelsShareInfos.isNull("channels_gshare_infos"))
			{
				return mapChannelsShareInfos;
			}
			
			Object objShareInfos = jsonChannelsShareInfos.get("channels_gshare_infos");
			// A value that is not an array gives an empty map rather than an error.
			if (!(objShareInfos instanceof JSONArray))
			{
				return mapChannelsShareInfos;
			}
			
			JSONArray jsonArrayShareInfos = (JSONArray)objShareInfos;
			for (int i = 0; i < jsonArrayShareInfos.length(); i++)
			{
				GShareChannelInfos channelShareInfos = new GShareChannelInfos();
				
				// getJSONObject throws when an element is not an object; the catch below then
				// stops parsing but keeps the channels already added.
				JSONObject jsonChannelShareInfos = jsonArrayShareInfos.getJSONObject(i);
				if (!jsonChannelShareInfos.isNull("channel_id"))
				{
					channelShareInfos.m_strChannelID = jsonChannelShareInfos.getString("channel_id");
				}
				
				if (!jsonChannelShareInfos.isNull("package_name"))
				{
					channelShareInfos.m_strPackageName = jsonChannelShareInfos.getString("package_name");
				}
				
				if (!jsonChannelShareInfos.isNull("gshare_infos"))
				{
					Object objPlatformsInfo = jsonChannelShareInfos.get("gshare_infos");
					if (objPlatformsInfo instanceof JSONArray)
					{
						JSONArray jsonArrayPlatformsInfo = (JSONArray)objPlatformsInfo;
						for (int j = 0; j < jsonArrayPlatformsInfo.length(); j++)
						{
							JSONObject jsonPlatformInfo = jsonArrayPlatformsInfo.getJSONObject(j);
							GShareChannelSharePlatformInfo channelPlatformInfo = new GShareChannelSharePlatformInfo();
							
							if (!jsonPlatformInfo.isNull("platform_id"))
							{
								channelPlatformInfo.m_nPlatformID = jsonPlatformInfo.getInt("platform_id");
							}
							
							if (!jsonPlatformInfo.isNull("app_id"))
							{
								channelPlatformInfo.m_strAppID = jsonPlatformInfo.getString("app_id");
							}
							
							channelShareInfos.m_lstSharePlatformsInfos.add(channelPlatformInfo);
						}
					}
				}
				
				// A later channel with the same ID replaces an earlier one, and a channel without
				// channel_id lands under a null key, which the caller's null check keeps from ever
				// being looked up.
				mapChannelsShareInfos.put(channelShareInfos.m_strChannelID, channelShareInfos);
			}			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return mapChannelsShareInfos;
	}
    
	/**
	 * 判断是否支持使用第三方sdk分享
	 * @param platformType 指定的分享平台
	 * @return true代表支持使用第三方SDK分享；false代表不支持使用第三方sdk分享
	 */
	public boolean isSupportedShareWithVendorSDK(GSharePlatformType platformType)
	{
		// Starts false, so the default branch and any missing SDK class report no support.
		boolean bIsCoreClassExist = false;
		
		// Null only for a type with no entry in GSharePlatformConfig, and then vendor sharing is
		// ruled out.
		GSharePlatformConfig.GSharePlatform sharePlatform = GSharePlatformConfig.getPlatform(platformType);
		if (sharePlatform == null)
		{
			return false;
		}
		
		String strCoreClassName = "";
		switch (platformType)
		{
			case WEIXIN_PLATFORM:
			case WEIXIN_CIRCLE_PLATFORM:
			{
				// The cast relies on GSharePlatformConfig storing a GShareWeiXinPlatform under
				// both WEIXIN types.
				GSharePlatformConfig.GShareWeiXinPlatform weixinPlatform = (GSharePlatformConfig.GShareWeiXinPlatform)sharePlatform;
				String strWXAppID = weixinPlatform.getAppID();
				if (strWXAppID == null || TextUtils.isEmpty(strWXAppID))
				{
					GShareBaseUtility.doLogger("the wechat app id is does not set.");
					return false;
				}
				
				// Support needs both a configured ID and GShareBaseUtility.isClassExist reporting
				// this SDK class present.
				strCoreClassName = "com.tencent.mm.sdk.openapi.IWXAPI";
				
				bIsCoreClassExist = GShareBaseUtility.isClassExist(strCoreClassName);
				GShareBaseUtility.doLogger("the " + strCoreClassName + " exist status is:" + bIsCoreClassExist);
			}			
			break;
			
			case QQ_PLATFORM:
			case QZONE_PLATFORM:
			{
				GSharePlatformConfig.GShareQQPlatform qqPlatform = (GSharePlatformConfig.GShareQQPlatform)sharePlatform;
				String strQQAppID = qqPlatform.getAppID();
				if (strQQAppID == null || TextUtils.isEmpty(strQQAppID))
				{
					GShareBaseUtility.doLogger("the qq app id is does not set.");
					return false;
				}
				
				// As for WEIXIN: a configured QQ ID and this class must both be present, for
				// QQ_PLATFORM and QZONE_PLATFORM alike.
				strCoreClassName = "com.tencent.tauth.Tencent";
				
				bIsCoreClassExist = GShareBaseUtility.isClassExist(strCoreClassName);
				GShareBaseUtility.doLogger("the " + strCoreClassName + " exist status is:" + bIsCoreClassExist);			
			}
			break;
			
			case SINA_WB_PLATFORM:
			{
				GSharePlatformConfig.GShareSinaWBPlatform sinaWBPlatform = (GSharePlatformConfig.GShareSinaWBPlatform)sharePlatform;
				String strSinaAppKey = sinaWBPlatform.getAppKey();
				if (strSinaAppKey == null || TextUtils.isEmpty(strSinaAppKey))
				{
					GShareBaseUtility.doLogger("the sina weibo app id is does not set.");
					return false;
				}
				
				// Here the credential is the app key, read through getAppKey rather than an app
				// ID.
				strCoreClassName = "com.sina.weibo.sdk.api.share.IWeiboShareAPI";
				
				bIsCoreClassExist = GShareBaseUtility.isClassExist(strCoreClassName);
				GShareBaseUtility.doLogger("the " + strCoreClassName + " exist status is:" + bIsCoreClassExist);		
			}
			break;
			
			default:
			{
				bIsCoreClassExist = false;
			}
			break;
		}
		
		return bIsCoreClassExist;
	}
	
	/**
	 * doShareWithVendorSDK 进行分享
	 * @param activity                         应用程序活动
	 * @param platformType                     活动平台
	 * @param shareMedia                       多媒体          
	 * @param shareListener                    监听
	 */
	public void doShareWithVendorSDK(Activity activity, GSharePlatformType platformType, 
			GShareBaseMedia shareMedia, GShareListener shareListener)
	{
		// A null media is reported through the listener, if one is given, and nothing is shared.
		if (shareMedia == null)
		{
			GShareBaseUtility.doLogger("share error, because the share media is null.");
			if (shareListener != null)
			{
				shareListener.onError(platformType, "分享出错,因传入的Media为空.");
			}
			return;
		}
		
		// 加入对当前环境支持的第三方判断,如果不支持指定的第三方分享,则调用系统的分享进行分享
		if (!isSupportedShareWithVendorSDK(platformType))
		{
			// 将第三方支持的Media类型转换为android系统支持的Media类型 
			GShareBaseUtility.doLogger("current app does not support sdk share, we will use the system primal share instead.");
			// Text media comes back as the same object; an unknown media type, or any non-text
			// media when no external files directory exists, gives null, which
			// doShareWithSystemPrimal then reports to the listener as an error.
			GShareBaseMedia primalBaseMedia = translateMediaFromSDKToPrimal(shareMedia);
			
			doShareWithSystemPrimal(activity, platformType, primalBaseMedia, shareListener);
			
			return;
		}			
		
		// Reached only when isSupportedShareWithVendorSDK is true, which happens only for the five
		// types getShareEngine handles, so the engine is non-null here.
		GShareBaseEngine shareEngine = getShareEngine(platformType);
		
		if (shareEngine != null)
		{
			// onCreate runs before every share and receives the current config object, so IDs set
			// since the last share reach the engine.
			shareEngine.onCreate(m_context, GSharePlatformConfig.getPlatform(platformType));
			shareEngine.share(activity, shareMedia, shareListener);
		}
	}
	
	/**
	 * 将第三方SDK的媒体类型转换到Android系统的媒体类型
	 * @param shareMedia 第三方SDK的媒体类型 
	 * @return Android系统的媒体类型
	 */
	private GShareBaseMedia translateMediaFromSDKToPrimal(GShareBaseMedia shareMedia)
	{
		// Stays null for media types with no branch below, and that null is what the final else
		// returns.
		GShareSystemPrimalImageMedia primalImageMedia = null;
		
		if (shareMedia == null)
		{
			return primalImageMedia;
		}
		
		// 将所有第三方sdk分享的图片放置到指定目录
		File fileDir = m_context.getExternalFilesDir(null);
		if (fileDir == null)
		{
			// Without shared storage only text, which needs no image file, can go on.
			return (shareMedia instanceof GShareTextMedia) ? shareMedia : primalImageMedia;
		}
		// One fixed file name is reused, so each conversion replaces the previous image; any old
		// file is deleted first, so every conversion starts with no file at this path.
		String strImgPath = fileDir.toString() + "/" + "gshare_primal_img_tmp.png";
		File file = new File(strImgPath);
		if (file.exists())
		{
			file.delete();
		}		
		
		// Web, music and video media save their thumbnail, and image media saves its full image;
		// each result carries the source description plus the saved file path.
		if (shareMedia instanceof GShareWebMedia)
		{
			primalImageMedia = new GShareSystemPrimalImageMedia();
			GShareBitmapUtils.saveBitmapFile(((GShareWebMedia)shareMedia).getThumb(), strImgPath);
			
			primalImageMedia.setDescription(((GShareWebMedia)shareMedia).getDescription());
			primalImageMedia.addMediaPath(strImgPath);
			
			return primalImageMedia;
		}
		else if (shareMedia instanceof GShareTextMedia)
		{
			// Text needs no image file, so it is passed through unchanged to the system engine.
			return shareMedia;
		}
		else if (shareMedia instanceof GShareVendorSDKImageMedia)
		{
			primalImageMedia = new GShareSystemPrimalImageMedia();
			GShareBitmapUtils.saveBitmapFile(((GShareVendorSDKImageMedia)shareMedia).getImage(), strImgPath);
			
			primalImageMedia.setDescription(((GShareVendorSDKImageMedia)shareMedia).getDescription());
			primalImageMedia.addMediaPath(strImgPath);
			
			return primalImageMedia;
		}
		else if (shareMedia instanceof GShareVendorSDKMusicMedia)
		{
			primalImageMedia = new GShareSystemPrimalImageMedia();
			GShareBitmapUtils.saveBitmapFile(((GShareVendorSDKMusicMedia)shareMedia).getThumb(), strImgPath);
			
			primalImageMedia.setDescription(((GShareVendorSDKMusicMedia)shareMedia).getDescription());
			primalImageMedia.addMediaPath(strImgPath);
			
			return primalImageMedia;
		}
		else if (shareMedia instanceof GShareVendorSDKVideoMedia)
		{
			primalImageMedia = new GShareSystemPrimalImageMedia();
			GShareBitmapUtils.saveBitmapFile(((GShareVendorSDKVideoMedia)shareMedia).getThumb(), strImgPath);
			
			primalImageMedia.setDescription(((GShareVendorSDKVideoMedia)shareMedia).getDescription());
			primalImageMedia.addMediaPath(strImgPath);
			
			return primalImageMedia;
		}
		else
		{
			return primalImageMedia;
		}		
	}
	
	/**
	 * 使用Android系统提供的分享功能进行分享
	 * @param activity                         应用程序活动
	 * @param platformType                     活动平台
	 * @param shareMedia                       多媒体          
	 * @param shareListener                    监听
	 */
	public void doShareWithSystemPrimal(Activity activity, GSharePlatformType platformType, 
			GShareBaseMedia shareMedia, GShareListener shareListener)
	{
		// Unlike doShareWithVendorSDK, the log line here is written only when a listener is
		// present.
		if (shareMedia == null)
		{
			if (shareListener != null)
			{
				GShareBaseUtility.doLogger("share error, because the share media is null.");
				shareListener.onError(platformType, "分享出错,因传入的Media为空.");
			}		
			return;
		}
		
		// The system engine is a separate singleton built from the stored context and is not in
		// m_mapShareEngine, so onActivityResult never reaches it.
		GShareSystemPrimalEngine shareEngine = GShareSystemPrimalEngine.getInstance(m_context);
		
		if (shareEngine != null)
		{
			shareEngine.share(activity, platformType, shareMedia, shareListener);
		}
	}
	
	/**
	 * 由于分享的回调需要在被调用的分享的Activity中处理,因此需要在此处接受该函数调用
	 * @param requestCode               请求码
	 * @param resultCode                结果码
	 * @param data                      活动的返回数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 // Every engine created so far gets the result, whichever platform started the share, so
		 // each engine also receives results from other platforms' shares.
		 Iterator<Map.Entry<GSharePlatformType, GShareBaseEngine>> ite = m_mapShareEngine.entrySet().iterator();
		 while (ite.hasNext())
		 {
			 Map.Entry<GSharePlatformType, GShareBaseEngine> entry = ite.next();
		     GShareBaseEngine engineValue = entry.getValue();
		     
		     engineValue.onActivityResult(requestCode, resultCode, data);
		 }
	}
}
