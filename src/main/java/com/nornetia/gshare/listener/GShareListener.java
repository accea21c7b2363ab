package com.nornetia.gshare.listener;

import com.nornetia.gshare.GSharePlatformType;

/**
 * 分享结果回调
 */
public interface GShareListener
{
	/** 分享成功 */
	void onComplete(GSharePlatformType platformType);
	
	/** 分享失败 */
	void onError(GSharePlatformType platformType, String strErrMsg);
	
	/** 分享取消 */
	void onCancel(GSharePlatformType platformType);
}
