/*
 * Plain-text media whose display name is fixed by the constructor; the text is set afterward.
 */
package com.nornetia.gshare.share_media;

public class GShareTextMedia extends GShareBaseMedia {
	
	private String m_strText;
	
	public GShareTextMedia() {
		setMediaName("文字");
	}
	
	public String getText() {
		return m_strText;
	}
	
	public void setText(String strText) {
		m_strText = strText;
	}

}
