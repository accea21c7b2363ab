/*
 * Static PNG and JPEG helpers for saving to a file, converting to bytes, and shrinking JPEG output
 * below a byte limit; the byte[] overload decodes first and then calls the Bitmap overload.
 */
package com.nornetia.gshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理方法
 */
public class GShareBitmapUtils {
	
	/**
	 * 将图片以PNG格式保存到指定路径，图片为空时不写文件
	 */
	public static void saveBitmapFile(Bitmap bitmap, String strPath) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(strPath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			// An IOException, such as from an unwritable path, is only printed, and the caller
			// gets no signal.
			e.printStackTrace();
		}
	}
	
	/**
	 * 图片转为PNG字节数组，图片为空时返回null
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	/**
	 * 以JPEG格式压缩图片，逐步降低质量直到不超过maxLen字节
	 */
	public static byte[] compressBitmap(Bitmap bitmap, long maxLen) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int nQuality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, nQuality, baos);
		// Quality steps down 100, 90, …, 0, so there are at most 11 encodings. If even quality 0
		// exceeds maxLen, that result is returned anyway; a null bitmap throws.
		while (baos.size() > maxLen && nQuality > 0) {
			nQuality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, nQuality, baos);
		}
		return baos.toByteArray();
	}
	
	/**
	 * 以JPEG格式压缩图片数据，逐步降低质量直到不超过maxLen字节
	 */
	public static byte[] compressBitmap(byte[] data, int maxLen) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			// Bytes that cannot be decoded come back unchanged, possibly above maxLen; null data
			// throws at data.length.
			return data;
		}
		return compressBitmap(bitmap, maxLen);
	}
}
