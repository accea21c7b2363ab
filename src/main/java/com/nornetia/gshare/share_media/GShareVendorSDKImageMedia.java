/*
 * Image media carrying a bitmap, a title and a description; the constructor sets a fixed display
 * name.
 */
package com.nornetia.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKImageMedia extends GShareBaseMedia {
	
	/**
	 * The QQ engine sends only the image, so this title and description never reach QQ.
	 */
	private String m_strTitle;
	private String m_strDescription;
	private Bitmap m_bmpImage;
	
	public GShareVendorSDKImageMedia() {
		setMediaName("图片");
	}
	
	public Bitmap getImage() {
		return m_bmpImage;
	}
	
	public void setImage(Bitmap bmpImage) {
		m_bmpImage = bmpImage;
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

}
