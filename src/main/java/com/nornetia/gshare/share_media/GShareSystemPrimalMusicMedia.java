/*
 * The constructor gives the parent its MIME pattern first, then names the media.
 */
package com.nornetia.gshare.share_media;

/**
 * 系统分享的音频媒体，MIME类型为 audio/*
 */
public class GShareSystemPrimalMusicMedia extends GShareSystemPrimalMedia {
	
	public GShareSystemPrimalMusicMedia() {
		super("audio/*");
		setMediaName("音频");
	}

}
