/*
 * Static, stateless helpers that collect device facts for the push code: a ROM code based on the
 * manufacturer, the IMEI, the Android ID, the OS version, the model and the active network type.
 * getDeviceID combines getImei and getAndroidID. Each of those turns a missing value into an empty
 * string, so the combined ID can always be built.
 */
package com.belvatro.sdgpushnotificationservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息：ROM类型、IMEI、Android ID、设备ID（MQTT的client id）等
 */
public class GPushDeviceInfoMgr
{
	//ROM类型：1为小米，2为华为，3为魅族，其它为0
	public static int getROMType()
	{
		String strManufacturer = Build.MANUFACTURER;
		
		// Matching ignores case, so "XIAOMI" also gives 1; a null manufacturer matches no branch
		// and gives 0.
		if ("Xiaomi".equalsIgnoreCase(strManufacturer))
		{
			return 1;
		}
		else if ("Huawei".equalsIgnoreCase(strManufacturer))
		{
			return 2;
		}
		else if ("Meizu".equalsIgnoreCase(strManufacturer))
		{
			return 3;
		}
		
		return 0;
	}
	
	//无权限或取不到时返回空串
	public static String getImei(Context context)
	{
		String strImei = null;
		
		// Any exception is swallowed and the method returns an empty string, including a
		// SecurityException when the phone-state permission is missing.
		try
		{
			TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			if (null != telephonyMgr)
			{
				strImei = telephonyMgr.getDeviceId();
			}
		}
		catch (Exception e)
		{
		}
		
		return (null == strImei) ? "" : strImei;
	}
	
	public static String getAndroidID(Context context)
	{
		String strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		return (null == strAndroidID) ? "" : strAndroidID;
	}
	
	//由IMEI和Android ID生成的设备唯一标识
	public static String getDeviceID(Context context)
	{
		String strSrc = getImei(context) + getAndroidID(context);
		
		try
		{
			// If the MD5 encoder throws, the raw concatenation is returned instead, so a failure
			// still yields an ID.
			return GPushBaseUtility.EncoderByMd5(strSrc);
		}
		catch (Exception e)
		{
			return strSrc;
		}
	}
	
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getDeviceManufacturer()
	{
		return Build.MANUFACTURER;
	}
	
	public static String getDeviceModel()
	{
		return Build.MODEL;
	}
	
	public static String GetNetworkType(Context context)
	{
		ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = (null == connectivityMgr) ? null : connectivityMgr.getActiveNetworkInfo();
		
		// Returns "none" when there is no connectivity service, no active network, or a network
		// that is not connected.
		if (null == networkInfo || !networkInfo.isConnected())
		{
			return "none";
		}
		
		return networkInfo.getTypeName();
	}
}
