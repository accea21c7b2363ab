/*
 * The constructor passes its MIME pattern up, then sets the shown media name.
 */
package com.nornetia.gshare.share_media;

/**
 * 系统分享的视频媒体，MIME类型为 video/*
 */
public class GShareSystemPrimalVideoMedia extends GShareSystemPrimalMedia {
	
	public GShareSystemPrimalVideoMedia() {
		super("video/*");
		setMediaName("视频");
	}

}
