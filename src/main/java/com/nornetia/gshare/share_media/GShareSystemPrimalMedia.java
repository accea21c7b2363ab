/*
 * Media described by a type string given at construction, an optional description and a list of
 * file paths. The caller adds paths one at a time and can clear them to reuse the object.
 */
package com.nornetia.gshare.share_media;

import java.util.ArrayList;
import java.util.List;

public class GShareSystemPrimalMedia extends GShareBaseMedia {
	
	private String m_strMediaType = null;
	
	private String m_strDescription = null;
    
    /**
     * Starts empty, and getMediaPaths returns this same list, so changes the caller makes to it
     * change the media.
     */
    private List<String> m_listMediaPath = new ArrayList<String>();
	
	/**
	 * No display name is set here, so getMediaName returns null until setMediaName is called.
	 */
	public GShareSystemPrimalMedia(String strMediaType) {
		m_strMediaType = strMediaType;
	}
	
	public String getMediaType() {
		return m_strMediaType;
	}
	
	public String getDescription() {
		return m_strDescription;
	}
	
	public void setDescription(String strDescription) {
		m_strDescription = strDescription;
	}
	
	public void addMediaPath(String strMediaPath) {
		m_listMediaPath.add(strMediaPath);
	}
	
	public List<String> getMediaPaths() {
		return m_listMediaPath;
	}
	
	public void clearMediaPath() {
		m_listMediaPath.clear();
	}

}
