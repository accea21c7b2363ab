/*
 * Shares text or local media files by sending an explicit ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent straight to a target app's activity, with no vendor SDK involved. A single lazily created
 * instance holds the context used to launch activities. share validates in order: platform config
 * and known component, target installed, then media type allowed for that platform. It then builds
 * the intent from the text or file paths plus the description and starts it. Except when the
 * context or media is missing, each failure and a successful launch are reported to the optional
 * listener.
 */
package com.nornetia.gshare.system_primal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nornetia.gshare.GSharePlatformConfig;
import com.nornetia.gshare.GSharePlatformType;
import com.nornetia.gshare.listener.GShareListener;
import com.nornetia.gshare.share_media.GShareBaseMedia;
import com.nornetia.gshare.share_media.GShareSystemPrimalImageMedia;
import com.nornetia.gshare.share_media.GShareSystemPrimalMedia;
import com.nornetia.gshare.share_media.GShareSystemPrimalMusicMedia;
import com.nornetia.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.nornetia.gshare.share_media.GShareTextMedia;
import com.nornetia.gshare.util.GShareBaseUtility;
import com.nornetia.gshare.util.GShareLogUtils;
import com.nornetia.gshare.util.GShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过发送 Intent ，调用系统安装的客户端 APP 进行分享，其中要求系统已安装对应 APP 才会调用成功。
 */
public class GShareSystemPrimalEngine
{
	/**
	 * 平台类型跟其对应的组件名的键值对
	 */
	private final Map<GSharePlatformType, ComponentName> m_mapComponentName = new HashMap<GSharePlatformType, ComponentName>();
	
	/**
	 * 当前系统分享的引擎调用者对象
	 */
	private Context m_context = null;
	
	/**
	 * 当前类的唯一资源句柄
	 */
	private static GShareSystemPrimalEngine sm_systemPrimalEngine = null;
	
	private GShareSystemPrimalEngine(Context context)
	{
		m_context = context;
	}
	
	/**
	 * 获取当前类的唯一资源句柄
	 * 
	 * @param context
	 * @return 该类的实例句柄
	 */
	public static GShareSystemPrimalEngine getInstance(Context context)
	{
		// The first caller's context is kept in the single instance, and contexts passed to later
		// calls are ignored.
		if(sm_systemPrimalEngine == null)
		{
			sm_systemPrimalEngine = new GShareSystemPrimalEngine(context);
		}
		return sm_systemPrimalEngine;
	}
	
	/**
	 * 通过系统分享的平台类型获取对应平台组件名称
	 * 
	 * @param platformType 平台类型
	 * @return 平台对应的组件名称，首次使用时生成并缓存；不支持的平台返回 null
	 */
	private ComponentName getPlatformComponentName(GSharePlatformType platformType)
	{
		// Components are created on first request and cached per platform type. An unsupported
		// type returns null and is not cached, so its lookup repeats on every call.
		ComponentName componentName = m_mapComponentName.get(platformType);
		if(componentName == null)
		{
			switch(platformType)
			{
				case WEIXIN_PLATFORM:
				{
					componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
					m_mapComponentName.put(platformType, componentName);
				}
				break;
				case WEIXIN_CIRCLE_PLATFORM:
				{
					componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
					m_mapComponentName.put(platformType, componentName);
				}
				break;
				case QQ_PLATFORM:
				{
					componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
					m_mapComponentName.put(platformType, componentName);
				}
				break;
				case QZONE_PLATFORM:
				{
					componentName = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
					m_mapComponentName.put(platformType, componentName);
				}
				break;
				case SINA_WB_PLATFORM:
				{
					componentName = new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
					m_mapComponentName.put(platformType, componentName);
				}
				break;
				default:
					break;
			}
		}
		return componentName;
	}
	
	/**
	 * 判断当前平台是否支持该分享媒体类型
	 * 
	 * @param platformType 平台类型
	 * @param shareMedia 分享媒体资源类型
	 * @return 平台是否支持该种类型的媒体分享
	 */
	private boolean isPlatformSupportTheMedia(GSharePlatformType platformType, GShareBaseMedia shareMedia)
	{
		// Each case returns true only for the media classes it lists, and every other combination,
		// including unknown platforms and null media, falls through to false. For example,
		// WEIXIN_CIRCLE_PLATFORM with text media returns false.
		switch(platformType)
		{
			case WEIXIN_PLATFORM:
			{
				// 微信好友支持文本、图片、视频的系统分享
				if (shareMedia instanceof GShareTextMedia 						// 文本分享
					|| shareMedia instanceof GShareSystemPrimalImageMedia 		// 图片分享
					|| shareMedia instanceof GShareSystemPrimalVideoMedia)		// 视频分享
				{
					return true;
				}
			}
			break;
			case WEIXIN_CIRCLE_PLATFORM:
			{
				// 微信朋友圈只支持图片的分享
				if (shareMedia instanceof GShareSystemPrimalImageMedia)
				{
					return true;
				}
			}
			break;
			case QQ_PLATFORM:
			{
				// QQ 支持文本、图片、音频、视频的系统分享
				if (shareMedia instanceof GShareTextMedia
					|| shareMedia instanceof GShareSystemPrimalVideoMedia 
					|| shareMedia instanceof GShareSystemPrimalImageMedia
					|| shareMedia instanceof GShareSystemPrimalMusicMedia)
				{
					return true;
				}
			}
			break;
			case QZONE_PLATFORM:
			{
				// QQ 空间的分享只支持文本和图片分享
				if (shareMedia instanceof GShareTextMedia				// 文本分享
					|| shareMedia instanceof GShareSystemPrimalImageMedia)	// 图片分享
				{
					return true;
				}
			}
			break;
			case SINA_WB_PLATFORM:
			{
				// 新浪微博只支持文本和图片分享
				if (shareMedia instanceof GShareTextMedia 						// 文本分享
					|| shareMedia instanceof GShareSystemPrimalImageMedia)		// 图片分享
				{
					return true;
				}
			}
			break;
			default:
				break;
		}
		return false;
	}
	
	/**
	 * 通过系统分享将媒体资源分享到指定平台
	 * 
	 * @param activity 当前的 Activity
	 * @param platformType 分享的平台类型
	 * @param shareMedia 当前分享的媒体资源
	 * @param shareListener 分享状态的回调
	 */
	public void share(Activity activity, GSharePlatformType platformType, GShareBaseMedia shareMedia, GShareListener shareListener)
	{
		// Returns without any listener callback if no context is stored or no media is given.
		if(m_context == null || shareMedia == null)
		{
			return;
		}
		// 通过当前的平台配置获取当前平台用到的配置信息对象
		GSharePlatformConfig.GSharePlatform platform = GSharePlatformConfig.getPlatform(platformType);
		ComponentName componentName = getPlatformComponentName(platformType);
		// A platform type needs both a config entry and a known component. Missing either one is
		// reported as an unsupported platform.
		if(platform == null || componentName == null)
		{
			GShareLogUtils.e("platform not support this media.");
			if(shareListener != null)
			{
				shareListener.onError(platformType, "暂不支持当前选择的分享平台。平台类型：" + platformType);
			}
			GShareBaseUtility.doLogger("platform not support this media. platform type is:" + platformType);
			return;
		}
		
		if(!GShareUtils.isInstalled(m_context, componentName))
		{
			// 检查当前平台对应的组件（相关的 Activity）是否已经安装， 如果未安装就直接返回调用结果
			GShareLogUtils.e(componentName.getPackageName() + " app not installed.");
			if(shareListener != null)
			{
				shareListener.onError(platformType, platform.getRelatedAppName() + "未安装。");
			}
			GShareBaseUtility.doLogger(platform.getRelatedAppName() + " not installed.");
		}
		else if(!isPlatformSupportTheMedia(platformType, shareMedia))
		{
			GShareLogUtils.e("platform not support this media.");
			if(shareListener != null)
			{
				shareListener.onError(platformType, platform.getPlatformName() + "不支持分享" + shareMedia.getMediaName());
			}
			GShareBaseUtility.doLogger(platform.getPlatformName() + " does not supported " + shareMedia.getMediaName());
		}
		else
		{
			// 构建新的请求分享的Intent
			Intent intent = new Intent(Intent.ACTION_SEND);
			// Text media is sent as plain text in EXTRA_TEXT and needs no files.
			if(shareMedia instanceof GShareTextMedia)
			{
				GShareTextMedia shareTextMedia = (GShareTextMedia) shareMedia;
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareTextMedia.getText());
			}
			else
			{
				// Any non-text media that passed isPlatformSupportTheMedia is treated as
				// GShareSystemPrimalMedia, which supplies the paths, MIME type and description.
				GShareSystemPrimalMedia systemPrimalMedia = (GShareSystemPrimalMedia) shareMedia;
				List<String> listMediaPaths = systemPrimalMedia.getMediaPaths();
				
				if(listMediaPaths.isEmpty())
				{
					if(shareListener != null)
					{
						shareListener.onError(platformType, "未传入媒体资源。");
					}
					GShareBaseUtility.doLogger("通过系统分享失败，未传入所需分享媒体的路径。");
					return;
				}
				
				// One path uses ACTION_SEND with a single EXTRA_STREAM Uri. Any other count, e.g.
				// three paths, switches to ACTION_SEND_MULTIPLE with a list of up to three Uris.
				if(1 != listMediaPaths.size())
				{
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					ArrayList<Uri> mediaUris = new ArrayList<Uri>();
					for(String strMediaPath : listMediaPaths)
					{
						File file = new File(strMediaPath);
						// Paths that are not existing regular files are skipped. The Uri list can
						// therefore be shorter than the path list, or even empty, and the intent
						// is still sent.
						if(file != null && file.exists() && file.isFile())
						{
							Uri uri = Uri.fromFile(file);
							mediaUris.add(uri);
						}
					}
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mediaUris);
				}
				else
				{
					File file = new File(listMediaPaths.get(0));
					// If the single file is missing, no stream is attached, and the intent is
					// still launched with only its type and description.
					if(file != null && file.exists() && file.isFile())
					{
						Uri uri = Uri.fromFile(file);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
					}
				}
				// The MIME type comes from the media object, so all files in a multiple share are
				// announced under one type.
				intent.setType(systemPrimalMedia.getMediaType());
				
				// Media shares also carry the description. Only WEIXIN_CIRCLE_PLATFORM takes it
				// under a custom key, while the others use EXTRA_TEXT alongside the stream.
				switch(platformType)
				{
					case WEIXIN_PLATFORM:
					case QQ_PLATFORM:
					case QZONE_PLATFORM:
					case SINA_WB_PLATFORM:
						intent.putExtra(Intent.EXTRA_TEXT, systemPrimalMedia.getDescription());
						break;
					case WEIXIN_CIRCLE_PLATFORM:
						// 微信朋友圈通过 Kdescription 携带描述文字
						intent.putExtra("Kdescription", systemPrimalMedia.getDescription());
						break;
					default:
						break;
				}
				
			}
			/* 启动分享GUI */
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The explicit component skips the system chooser and opens the target activity
			// directly. FLAG_ACTIVITY_NEW_TASK, set just above, is needed because m_context may
			// not be an Activity, and starting an activity from a non-Activity context without
			// that flag throws.
			intent.setComponent(componentName);
			
			try
			{
				// onComplete fires as soon as startActivity returns. It means the target screen
				// was opened, not that the user finished sharing.
				m_context.startActivity(intent);
				if(shareListener != null)
				{
					shareListener.onComplete(platformType);
				}
				GShareBaseUtility.doLogger("通过系统分享成功。");
			}
			catch(Exception e)
			{
				// A launch failure, such as ActivityNotFoundException when the component cannot be
				// resolved, is reported with a generic error.
				if(shareListener != null)
				{
					shareListener.onError(platformType, "分享失败。");
				}
				GShareBaseUtility.doLogger("通过系统分享失败，启动对应的APP失败。平台类型：" + platformType);
			}
		}
    }
}
