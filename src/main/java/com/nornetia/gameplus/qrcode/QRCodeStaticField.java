/*
 * Holds the scan flow's shared values as public mutable statics without synchronization, so each
 * value stays set until something overwrites it. The two URL getters append fixed paths to one
 * host constant.
 */
package com.nornetia.gameplus.qrcode;

import android.app.Activity;

import com.quararex.ghome.sdk.common.IGHomeApi;

/**
 * 扫码流程共用的静态状态：调用方在启动 QRCodeScanActivity 前设置 qrcodeActivity 与 qrcodeCallback，
 * 扫码界面解析二维码后写入其余字段，供确认登录对话框与支付流程读取。
 */
public class QRCodeStaticField
{
	// 扫码服务地址(占位域名)
	private static final String QRCODE_HOST = "https://qrcode.example";

	public static Activity qrcodeActivity;
	public static IGHomeApi.Callback qrcodeCallback;
	public static String qrcodeExtend = "";

	public static String qrString;
	public static String header;
	public static String codeKey;
	public static String trueCodeKey;
	public static Activity qrcodeScanActivity;

	public static String getConfirmLoginQRCodeUrl()
	{
		return QRCODE_HOST + "/qrcode/confirmLogin";
	}

	public static String getConfirmPayQRCodeUrl()
	{
		return QRCODE_HOST + "/qrcode/confirmPay";
	}
}
