/*
 * Subclasses implement onCreate, which receives one platform's config, and share, which reports
 * through the GShareListener. isInstall returns false and onActivityResult ignores results unless
 * a subclass overrides them.
 */
package com.nornetia.gshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornetia.gshare.listener.GShareListener;
import com.nornetia.gshare.share_media.GShareBaseMedia;

/**
 * 第三方SDK分享引擎的基类，每个分享平台对应一个引擎实例
 */
public abstract class GShareBaseEngine
{
	/**
	 * 使用指定平台配置初始化引擎
	 */
	public abstract void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform);
	
	/**
	 * 分享媒体资源，结果通过shareListener回调
	 */
	public abstract void share(Activity activity, GShareBaseMedia shareMedia, GShareListener shareListener);
	
	/**
	 * 对应的APP是否已安装
	 */
	public boolean isInstall()
	{
		return false;
	}
	
	/**
	 * 分享Activity的返回结果，默认不处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
