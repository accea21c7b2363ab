/*
 * Video media carrying a video URL, a title, a description and a thumbnail bitmap; the constructor
 * sets a fixed display name.
 */
package com.nornetia.gshare.share_media;

import android.graphics.Bitmap;

/**
 * The QQ engine has no branch for this type, so sharing it there reports a shareMedia error
 * instead of calling the SDK.
 */
public class GShareVendorSDKVideoMedia extends GShareBaseMedia {
	
	private String m_strVideoUrl;
	private String m_strTitle;
	private String m_strDescription;
	private Bitmap m_bmpThumb;
	
	public GShareVendorSDKVideoMedia() {
		setMediaName("视频");
	}
	
	public String getVideoUrl() {
		return m_strVideoUrl;
	}
	
	public void setVideoUrl(String strVideoUrl) {
		m_strVideoUrl = strVideoUrl;
	}
	
	public String getTitle() {
		return m_strTitle;
	}
	
	public void setTitle(String strTitle) {
		m_strTitle = strTitle;
	}
	
	public String getDescription() {
		return m_strDescription;
	}
	
	public void setDescription(String strDescription) {
		m_strDescription = strDescription;
	}
	
	public Bitmap getThumb() {
		return m_bmpThumb;
	}
	
	public void setThumb(Bitmap bmpThumb) {
		m_bmpThumb = bmpThumb;
	}
}
