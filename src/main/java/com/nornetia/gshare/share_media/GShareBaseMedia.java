/*
 * Base of every share media type; it holds only a display name, which some subclasses set in their
 * constructors.
 */
package com.nornetia.gshare.share_media;

public class GShareBaseMedia {
	
	private String m_strMediaName;
	
	public String getMediaName() {
		return m_strMediaName;
	}
	
	public void setMediaName(String strMediaName) {
		m_strMediaName = strMediaName;
	}

}
