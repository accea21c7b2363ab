/*
 * Audio media carrying a music URL, a title, a description and a thumbnail bitmap; the constructor
 * sets a fixed display name.
 */
package com.nornetia.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKMusicMedia extends GShareBaseMedia {
	
	/**
	 * The QQ engine sends this one URL as both the link target and the audio link.
	 */
	private String m_strMusicUrl;
	private String m_strTitle;
	private String m_strDescription;
	/**
	 * The QQ engine saves this bitmap to its temp PNG and shares it as the preview image.
	 */
	private Bitmap m_bmpThumb;
	
	public GShareVendorSDKMusicMedia() {
		setMediaName("音频");
	}
	
	public String getMusicUrl() {
		return m_strMusicUrl;
	}
	
	public void setMusicUrl(String strMusicUrl) {
		m_strMusicUrl = strMusicUrl;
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
