/*
 * Shares content through the Weibo SDK and turns the client's reply into GShareListener callbacks.
 * onCreate must run first: it stores the context and Sina platform config, then creates and
 * registers the SDK share API. share checks the app key, the API and that the client is installed,
 * converts the media into one field of a WeiboMultiMessage and sends it, remembering the activity
 * and listener. The client's answer comes back through the callback activity, which calls
 * onNewIntent and then onResponse; onResponse reports to the listener stored by the last share
 * call.
 */
package com.nornetia.gshare.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornetia.gshare.GShareBaseEngine;
import com.nornetia.gshare.GSharePlatformConfig;
import com.nornetia.gshare.listener.GShareListener;
import com.nornetia.gshare.share_media.GShareBaseMedia;
import com.nornetia.gshare.share_media.GShareTextMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKImageMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKMusicMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKVideoMedia;
import com.nornetia.gshare.share_media.GShareWebMedia;
import com.nornetia.gshare.util.GShareBaseUtility;
import com.nornetia.gshare.util.GShareLogUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪微博分享引擎，新浪微博分享通过 WeiboSDK 提供的 api 实现。
 */
public class GShareSinaWBEngine extends GShareBaseEngine
{
	/**
	 * WeiboSDK 分享接口
	 */
	private IWeiboShareAPI m_sinaWBShareAPI;
	
	/**
	 * 当前请求分享的 Context 上下文对象
	 */
	private Context m_context;
	
	/**
	 * 当前请求分享的 Activity 对象
	 */
	private Activity m_activity;
	
	/**
	 * 当前的微博平台配置对象
	 */
	private GSharePlatformConfig.GShareSinaWBPlatform m_platform;
	
	/**
	 * 当前请求的分享的回调对象
	 */
	private GShareListener m_shareListener;
	
	public GShareSinaWBEngine()
	{
		super();
	}
	
	/**
	 * @param context 
	 * @param platform the platform config info
	 */
	@Override
	public void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform)
	{
		m_context = context;
		// The cast requires a GShareSinaWBPlatform config, and any other GSharePlatform subtype
		// throws ClassCastException. A null config leaves the share API unset, which share then
		// reports as an error. Calling onCreate again, as the callback activity does, replaces the
		// context, config and API but keeps the activity and listener stored by share.
		m_platform = (GSharePlatformConfig.GShareSinaWBPlatform) platform;
		if(m_platform != null)
		{
			m_sinaWBShareAPI = WeiboShareSDK.createWeiboAPI(context, m_platform.getAppKey());
			if(m_sinaWBShareAPI != null)
			{
				// Registers this app key with the Weibo client before any request is sent through
				// the API.
				m_sinaWBShareAPI.registerApp();
			}
		}
	}
	
	@Override
	public void share(Activity activity, GShareBaseMedia shareMedia, GShareListener shareListener)
	{
		String strErrMsg;
		// m_platform is used here, so onCreate must have been given a non-null config before share
		// is called. A missing key fails before any state is stored.
		if (m_platform.getAppKey() == null)
		{
			strErrMsg = "新浪微博平台暂未设置其APPID相关信息，导致分享失败。";
			GShareLogUtils.e(strErrMsg);
			if(shareListener != null)
			{
				shareListener.onError(m_platform.getPlatformType(), strErrMsg);
			}
		}
		else
		{
			// 日志打印相关分享信息
			if(m_context != null)
			{
				// Only runs when onCreate stored a context; it logs the package name,
				// signing-certificate MD5 and app key in one line.
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append("into sina weibo share engine share API, ")
						.append("current package name is:").append(m_context.getPackageName()).append(", ")
						.append("app signature is: ").append(GShareBaseUtility.getSignatureMD5(m_context)).append(", ")
						.append("sina weibo app key is:").append(m_platform.getAppKey());
				GShareBaseUtility.doLogger(sBuilder.toString());
			}
			
			// The activity and listener are stored before the remaining checks, so that
			// onResponse, invoked later from the callback activity, reports to the caller of this
			// most recent share.
			this.m_activity = activity;
			this.m_shareListener  = shareListener;
			
			if(m_sinaWBShareAPI == null)
			{
				strErrMsg = "创建IWeiboShareAPI实例失败，当前应用可能未在新浪微博接入平台审核通过。";
				GShareLogUtils.e(strErrMsg);
				if(m_shareListener != null)
				{
					m_shareListener.onError(m_platform.getPlatformType(), strErrMsg);
				}
				return;
			}
			
			// 检测用户是否已经安装新浪微博客户端
			if(!m_sinaWBShareAPI.isWeiboAppInstalled())
			{
				if(m_shareListener != null)
				{
					m_shareListener.onError(m_platform.getPlatformType(), "新浪微博APP未安装。");
				}
				GShareLogUtils.e("sina weibo not install");
			}
			else
			{
				 // 初始化一个 WeiboMultiMessage 对象
		        WeiboMultiMessage wbMultiMsg = new WeiboMultiMessage();
		        // Exactly one branch applies, chosen by the runtime type of shareMedia in this
		        // order. Each branch fills a single field of the message: mediaObject, textObject
		        // or imageObject. A null or unlisted media type falls through to the final else.
		        if(shareMedia instanceof GShareWebMedia)
		        {
		        	GShareWebMedia shareWebMedia = (GShareWebMedia) shareMedia;
		        	// 初始化从 shareMedia 到 MediaObject 的转换
		        	WebpageObject mediaObject = new WebpageObject();
		        	// Each web, music and video object gets a fresh GUID as its identify value.
		        	mediaObject.identify = Utility.generateGUID();
		        	mediaObject.title = shareWebMedia.getTitle();
		        	mediaObject.description = shareWebMedia.getDescription();
		        	
		        	// 设置缩略图
		        	mediaObject.setThumbImage(shareWebMedia.getThumb());
		        	mediaObject.actionUrl = shareWebMedia.getWebPageUrl();
		        	
		        	wbMultiMsg.mediaObject = mediaObject;
		        }
		        else if(shareMedia instanceof GShareTextMedia)
		        {
		        	GShareTextMedia shareTextMedia = (GShareTextMedia) shareMedia;
		        	TextObject textObject = new TextObject();
		        	textObject.text = shareTextMedia.getText();
		        	
		        	wbMultiMsg.textObject = textObject;
		        }
		        else if(shareMedia instanceof GShareVendorSDKImageMedia)
		        {
		        	GShareVendorSDKImageMedia shareImageMedia = (GShareVendorSDKImageMedia) shareMedia;
		        	ImageObject imageObject = new ImageObject();
		        	imageObject.setImageObject(shareImageMedia.getImage());
		        	
		        	wbMultiMsg.imageObject = imageObject;
		        }
		        else if(shareMedia instanceof GShareVendorSDKMusicMedia)
		        {
		        	GShareVendorSDKMusicMedia shareMusicMedia = (GShareVendorSDKMusicMedia) shareMedia;
		        	MusicObject musicObject = new MusicObject();
		        	musicObject.identify = Utility.generateGUID();
		        	musicObject.title = shareMusicMedia.getTitle();
		        	musicObject.description = shareMusicMedia.getDescription();
		        	
		        	// 设置缩略图
		        	musicObject.setThumbImage(shareMusicMedia.getThumb());
		        	// The same music URL serves as the click target and as both the normal and
		        	// high-definition data URL.
		        	musicObject.actionUrl = shareMusicMedia.getMusicUrl();
		        	musicObject.dataUrl = shareMusicMedia.getMusicUrl();
		        	musicObject.dataHdUrl = shareMusicMedia.getMusicUrl();
		        	// Duration and defaultText are constants here rather than values taken from
		        	// the media object, and the video branch does the same.
		        	musicObject.duration = 10;
		        	musicObject.defaultText = "music 默认文案";
		        	
		        	wbMultiMsg.mediaObject = musicObject;
		        }
		        else if(shareMedia instanceof GShareVendorSDKVideoMedia)
		        {
		        	GShareVendorSDKVideoMedia shareVideoMedia = (GShareVendorSDKVideoMedia) shareMedia;
		        	VideoObject videoObject = new VideoObject();
		        	videoObject.identify = Utility.generateGUID();
		        	videoObject.title = shareVideoMedia.getTitle();
		        	videoObject.description = shareVideoMedia.getDescription();
		        	
		        	// 设置缩略图
		        	videoObject.setThumbImage(shareVideoMedia.getThumb());
		        	videoObject.actionUrl = shareVideoMedia.getVideoUrl();
		        	videoObject.dataUrl = shareVideoMedia.getVideoUrl();
		        	videoObject.dataHdUrl = shareVideoMedia.getVideoUrl();
		        	videoObject.duration = 10;
		        	videoObject.defaultText = "Vedio 默认文案";
		        	
		        	wbMultiMsg.mediaObject = videoObject;
		        }
		        else
		        {
		        	// Unsupported media is reported to the listener and nothing is sent. Without a
		        	// listener, the call ends silently.
		        	if(m_shareListener != null)
					{
						m_shareListener.onError(m_platform.getPlatformType(), "shareMedia error");
					}
		        	return;
		        }
				
		               
		        // The transaction is set to the current time in milliseconds as a decimal string,
		        // which identifies this request.
		        SendMultiMessageToWeiboRequest sendToWeiboReq = new SendMultiMessageToWeiboRequest();
		        //用transaction唯一标识一个请求
		        sendToWeiboReq.transaction = String.valueOf(System.currentTimeMillis());
		        sendToWeiboReq.multiMessage = wbMultiMsg;
		        
		        // sendRequest opens the client's share screen. The outcome does not come back here
		        // but through the callback activity's onNewIntent and onResponse.
		        m_sinaWBShareAPI.sendRequest(m_activity, sendToWeiboReq);  // 发送请求消息到微博，唤起微博分享界面
			}
		}
	}

	/**
	 * Not used by this engine, because Weibo results reach it through onNewIntent instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	/**
	 * Lets the SDK parse the client's returned intent and, when it carries a response, call back
	 * response.onResponse. If onCreate never created the API, the intent is ignored.
	 */
	public void onNewIntent(Intent intent, IWeiboHandler.Response response)
	{
		// 将微博客户端返回的数据交给 response 处理
		if(m_sinaWBShareAPI != null)
		{
			m_sinaWBShareAPI.handleWeiboResponse(intent, response); 
		}
	}
	
	/**
	 * Maps the SDK error code to the listener stored by the last share. Code 0 calls onComplete, 1
	 * calls onCancel, and 2 calls onError with the code and message, e.g. "error code is: 2 error
	 * msg is: <errMsg>". Any other code, a null response or a missing stored listener produces no
	 * callback and no log.
	 */
	public void onResponse(BaseResponse baseResponse)
	{
		if(baseResponse != null)
		{
			switch (baseResponse.errCode)
			{
                case 0: // 分享成功
                	if(m_shareListener != null)
                	{
                		GShareBaseUtility.doLogger("sina weibo share complete.");
                		m_shareListener.onComplete(m_platform.getPlatformType());
                	}
                    break;
                case 1: // 分享取消
                	if(m_shareListener != null)
                	{
                		GShareBaseUtility.doLogger("sina weibo share canceled.");
                		m_shareListener.onCancel(m_platform.getPlatformType());
                	}
                    break;
                case 2: // 分享失败
                	if(m_shareListener != null)
                	{
                		StringBuilder sBuilder = new StringBuilder();
                		sBuilder.append("error code is: ").append(baseResponse.errCode)
                				.append(" error msg is: ").append(baseResponse.errMsg);
                		String strErrorMsg = sBuilder.toString();

                		GShareBaseUtility.doLogger("sina weibo share error, " + strErrorMsg);
                		m_shareListener.onError(m_platform.getPlatformType(), strErrorMsg);
                	}
                    break;
                default:
                    break;
			}
		}
	}

	/**
	 * 设置回调地址，当前不做任何处理
	 * 
	 * @param strRedirctUrl 回调地址
	 */
	public static void setRedirctUrl(String strRedirctUrl)
	{
	}
}
