/*
 * Its constructor hands the MIME pattern to the parent, then sets the display name.
 */
package com.nornetia.gshare.share_media;

/**
 * 系统分享的图片媒体，MIME类型为 image/*
 */
public class GShareSystemPrimalImageMedia extends GShareSystemPrimalMedia {
	
	public GShareSystemPrimalImageMedia() {
		super("image/*");
		setMediaName("图片");
	}

}
