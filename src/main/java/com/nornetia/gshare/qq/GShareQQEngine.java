/*
 * Connects the library's share calls to the Tencent QQ SDK. onCreate must run first: it keeps the
 * context and the QQ platform config and creates a Tencent instance from the config's app ID.
 * share checks the app ID, the Tencent instance and that QQ is installed, reporting each failure
 * through the caller's listener. It then writes the media's bitmap to a fixed PNG in the app's
 * external files directory, fills a Bundle, and calls shareToQzone or shareToQQ depending on the
 * platform type. The SDK answers through m_uiListener, which forwards to the listener saved by the
 * latest share call, while onActivityResult passes the returned QQ result data to the SDK.
 */
package com.nornetia.gshare.qq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nornetia.gshare.GShareBaseEngine;
import com.nornetia.gshare.GSharePlatformConfig;
import com.nornetia.gshare.GSharePlatformType;
import com.nornetia.gshare.listener.GShareListener;
import com.nornetia.gshare.share_media.GShareBaseMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKImageMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKMusicMedia;
import com.nornetia.gshare.share_media.GShareWebMedia;
import com.nornetia.gshare.util.GShareBaseUtility;
import com.nornetia.gshare.util.GShareBitmapUtils;
import com.nornetia.gshare.util.GShareLogUtils;
import com.nornetia.gshare.util.GShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class GShareQQEngine extends GShareBaseEngine {
	/**
	 * Set only by onCreate; used for the install check, the temp image path and the debug log.
	 */
	private Context m_context = null;
	
	/**
	 * Replaced on every share call past the app ID check and handed to the SDK share call.
	 */
	private Activity m_shareActivity = null;
	
	/**
	 * Stays null when onCreate gets a null platform, so share stops with an error instead of
	 * calling the SDK.
	 */
	private Tencent m_tencent = null;
	
	/**
	 * Read by m_uiListener when the SDK answers, so a second share call redirects later callbacks
	 * to the newer listener.
	 */
	private GShareListener m_shareListener = null;
	
	private GSharePlatformConfig.GShareQQPlatform m_platform = null;
	
	/**
	 * One callback object is reused for every share; each method tags the event with m_platform's
	 * type before forwarding and logging.
	 */
	private IUiListener m_uiListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (null != m_shareListener) {
				m_shareListener.onCancel(m_platform.getPlatformType());
			}
			GShareBaseUtility.doLogger("tencent qq share canceled");
		}

		@Override
		public void onComplete(Object arg0) {
			if (null != m_shareListener) {
				m_shareListener.onComplete(m_platform.getPlatformType());
			}
			GShareBaseUtility.doLogger("tencent qq share complete.");
		}

		@Override
		public void onError(UiError error) {
			// Code, message and detail are joined into one string, which goes to the error log,
			// the listener and the debug log.
			String strErrorMessage = "errcode=" + error.errorCode + " errmsg="  
					+ error.errorMessage + " errdetail=" + error.errorDetail;
			GShareLogUtils.e(strErrorMessage);
			if (null != m_shareListener) {
				m_shareListener.onError(m_platform.getPlatformType(), strErrorMessage);
			}
			GShareBaseUtility.doLogger("tencent qq share error, error msg is: " + strErrorMessage);
		}
	};
	
	@Override
	public void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform) {
		m_context = context;
		// The cast requires a GShareQQPlatform or null; any other platform subclass throws
		// ClassCastException here.
		m_platform = (GSharePlatformConfig.GShareQQPlatform) platform;
		
		if (null != m_platform) {
			m_tencent = Tencent.createInstance(m_platform.getAppID(), m_context);
		}
	}
	
	@Override
	public void share(Activity activity, GShareBaseMedia shareMedia, GShareListener shareListener) {
		String strErrMsg;
		// The checks run in a fixed order: app ID, Tencent instance, then QQ installed. Each one
		// reports onError and returns before any SDK call, and this first one uses the parameter
		// because the listener has not been saved yet.
		if (null == m_platform.getAppID()) {
			strErrMsg = "QQ平台暂未设置其APPID相关信息，导致分享失败。";
			GShareLogUtils.e(strErrMsg);
			if (null != shareListener) {
				shareListener.onError(m_platform.getPlatformType(), strErrMsg);
			}
			return;
		}
		
		if (null != m_context) {
			GShareBaseUtility.doLogger("into tencent qq share engine share API, current package name is:" + m_context.getPackageName()
					 + ", app signature is: " + GShareBaseUtility.getSignatureMD5(m_context) + ", Tencent QQ app id is:" + m_platform.getAppID());
		}
		
		// Saved before the later checks so that they and the SDK callbacks use this call's
		// activity and listener.
		m_shareActivity = activity;
		m_shareListener = shareListener;
		
		if (null == m_tencent) {
			strErrMsg = "创建Tencent实例失败，当前应用可能未在腾讯QQ接入平台审核通过。";
			GShareLogUtils.e(strErrMsg);
			if (null != m_shareListener) {
				m_shareListener.onError(m_platform.getPlatformType(), strErrMsg);
			}
			return;
		}
		
		// Only the package name matters for the install check, so the class name is left empty.
		ComponentName component = new ComponentName("com.tencent.mobileqq", "");
		if (!GShareUtils.isInstalled(m_context, component)) {
			GShareLogUtils.e(component.getPackageName() + " app not installed.");
			if (null != shareListener) {
				shareListener.onError(m_platform.getPlatformType(), "腾讯QQ未安装。");
			}
			
			return;
		}
		
		// Every share uses this one path, so each call overwrites the image written by the one
		// before it.
		String strSaveImagePath = m_context.getExternalFilesDir(null).toString() + "/gshare_qq_img_tmp.png";
		GShareBaseUtility.doLogger("QQ share, save image path is:" + strSaveImagePath);
		
		File file = new File(strSaveImagePath);
		// Removes the image left by an earlier share before the new bitmap is saved.
		if (file.exists()) {
			file.delete();
		}
		
		Bundle bundleParams = new Bundle();
		// Qzone accepts only web media and takes its image as a list under imageUrl, while the QQ
		// branch passes a single imageLocalUrl.
		if (m_platform.getPlatformType() == GSharePlatformType.QZONE_PLATFORM) {
			if (shareMedia instanceof GShareWebMedia) {
				GShareWebMedia shareWebMedia = (GShareWebMedia)shareMedia;
				
				GShareBitmapUtils.saveBitmapFile(shareWebMedia.getThumb(), strSaveImagePath);
				
				bundleParams.putInt("req_type", 1);//分享文本+图片
				bundleParams.putString("title", shareWebMedia.getTitle());
				bundleParams.putString("summary", shareWebMedia.getDescription());
				bundleParams.putString("targetUrl", shareWebMedia.getWebPageUrl());
				ArrayList<String> arraPath = new ArrayList<String>();
				arraPath.add(strSaveImagePath);
				bundleParams.putStringArrayList("imageUrl", arraPath);
				
				m_tencent.shareToQzone(m_shareActivity, bundleParams, m_uiListener);
			}
			else if (null != m_shareListener) {
				m_shareListener.onError(m_platform.getPlatformType(), "shareMedia error");
			}
			
		}
		else {
			if (shareMedia instanceof GShareWebMedia) {
				GShareWebMedia shareWebMedia = (GShareWebMedia)shareMedia;
				
				GShareBitmapUtils.saveBitmapFile(shareWebMedia.getThumb(), strSaveImagePath);
				
				bundleParams.putInt("req_type", 1);//分享文本+图片
				bundleParams.putString("title", shareWebMedia.getTitle());
				bundleParams.putString("summary", shareWebMedia.getDescription());
				bundleParams.putString("targetUrl", shareWebMedia.getWebPageUrl());
				bundleParams.putString("imageLocalUrl", strSaveImagePath);
			}
			else if (shareMedia instanceof GShareVendorSDKImageMedia) {
				GShareVendorSDKImageMedia shareImageMedia = (GShareVendorSDKImageMedia)shareMedia;
				
				GShareBitmapUtils.saveBitmapFile(shareImageMedia.getImage(), strSaveImagePath);
				
				bundleParams.putInt("req_type", 5);//分享纯图片
				bundleParams.putString("imageLocalUrl", strSaveImagePath);
			}
			else if (shareMedia instanceof GShareVendorSDKMusicMedia) {
				GShareVendorSDKMusicMedia shareMusicMedia = (GShareVendorSDKMusicMedia)shareMedia;
				
				GShareBitmapUtils.saveBitmapFile(shareMusicMedia.getThumb(), strSaveImagePath);
				
				bundleParams.putInt("req_type", 2);//分享音频
				bundleParams.putString("title", shareMusicMedia.getTitle());
				bundleParams.putString("summary", shareMusicMedia.getDescription());
				bundleParams.putString("targetUrl", shareMusicMedia.getMusicUrl());
				bundleParams.putString("imageLocalUrl", strSaveImagePath);
				bundleParams.putString("audio_url", shareMusicMedia.getMusicUrl());
			}
			else {
				if (null != m_shareListener) {
					m_shareListener.onError(m_platform.getPlatformType(), "shareMedia error");
				}
				return;
			}
			
			m_tencent.shareToQQ(m_shareActivity, bundleParams, m_uiListener);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//QQ分享和QQ空间分享的请求码
        if(10103 == requestCode || 10104 == requestCode) {
	         GShareBaseUtility.doLogger("tencent qq share engine result, the requestCode is:" + String.valueOf(requestCode) + ", the resultCode is:" + String.valueOf(resultCode));
	         // The SDK is given the raw result data; the extras read below are only logged.
	         Tencent.onActivityResultData(requestCode, resultCode, data , null);
	         
	         //记录返回数据中的操作类型和结果信息
	         if (null != data) {
	        	 String strActionType = data.getStringExtra("key_action");
	        	 // Only non-empty extras are logged, so a missing key produces no log line.
	        	 if (null != strActionType && !TextUtils.isEmpty(strActionType)) {
		        	 GShareBaseUtility.doLogger("tencent qq result, the action type is:" + strActionType);
	        	 }
	        	 
	        	 String strResultMsg = data.getStringExtra("result");
	        	 if (null != strResultMsg && !TextUtils.isEmpty(strResultMsg)) {
		        	 GShareBaseUtility.doLogger("tencent qq result, the result is:" + strResultMsg);
	        	 }
	         }
        }
	}

}
