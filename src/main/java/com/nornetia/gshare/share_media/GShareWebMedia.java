/*
 * Web page media with a URL, a title, a description and a thumbnail. Having no constructor, it
 * leaves the display name null unless setMediaName is called.
 */
package com.nornetia.gshare.share_media;

import android.graphics.Bitmap;

public class GShareWebMedia extends GShareBaseMedia {

	private String m_strWebPageUrl;
	private String m_strTitle;
	private String m_strDescription;
	/**
	 * Both QQ engine branches save this bitmap to the temp PNG before building the share bundle.
	 */
	private Bitmap m_bmpThumb;
	
	public String getWebPageUrl() {
		return m_strWebPageUrl;
	}
	
	public void setWebPageUrl(String strWebPageUrl) {
		m_strWebPageUrl = strWebPageUrl;
	}
	
	public String getTitle() {
		return m_strTitle;
	}
	
	public void setTitle(String title) {
		m_strTitle = title;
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
