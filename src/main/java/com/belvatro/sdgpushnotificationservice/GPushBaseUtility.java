/*
 * Static helpers shared by the push code: reflective resource lookup, package-manager queries,
 * ASCII and CJK character tests, MD5 hex hashing, UTF-8 text file reading and writing, HTTP text
 * download, and reading the app's version and manifest meta-data. Debug logging runs from
 * doPushServiceLogger through isLoggerOpen to writeTxtFile. It appends to a log file on external
 * storage only when a marker file exists. The two static logger flags are the only shared state.
 * They cache the marker check the first time a log call is made.
 */
package com.belvatro.sdgpushnotificationservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class GPushBaseUtility
{
	/**
	 * Meta-data key that getChannelID looks up in the application's manifest bundle.
	 */
	private static final String APP_CHANNEL_ID_KEY = "APPLICATION_CHANNEL";
	private static boolean		m_bIsLoggerOpen = false;
	/**
	 * Set to true after the first marker check, so later creation or deletion of the marker file
	 * is not seen until the process restarts.
	 */
	private static boolean		m_bIsCheckedLoggerFlag = false;
	
	/**
	 * Loads the package's generated R class by reflection and finds the nested class whose simple
	 * name matches the type, ignoring case, so "drawable" and "Drawable" both work. It then
	 * compares each public field's int value with resourceID. A missing R class gives false. Any
	 * other reflection failure is rethrown as a bare IllegalArgumentException, for example a field
	 * that is an int array rather than an int.
	 */
	public static boolean isIdInResources(String strPackageName, String strResourceType, int resourceID) throws IllegalArgumentException
	{
		try
		{
			Class<?> classR = Class.forName(strPackageName + ".R");
			
			if (null != classR)
			{
				Class<?>[] arrayClasses = classR.getClasses();
				
				for (Class<?> loopClass : arrayClasses)
				{
					String strName = loopClass.getSimpleName();
					
					if (strName.equalsIgnoreCase(strResourceType))
					{
						Field[] fIDs = loopClass.getFields();
						
						for (Field field : fIDs)
						{
							// R fields are static, so a null receiver is passed.
							int nID = field.getInt(null);
							
							if (resourceID == nID)
							{
								return true;
							}
						}
					}
				}
			}
		}
		catch (ClassNotFoundException e1)
		{
		}
		catch (Exception e2)
		{
			throw new IllegalArgumentException();
		}
		
		return false;
	}
	
	/**
	 * Scans every installed package and returns true when none has a name equal to
	 * strAppPackageName ignoring case.
	 */
	public static boolean isAppUninstalled(Context context, String strAppPackageName)
	{
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		boolean bIsAppUninstalled = true;
		for (PackageInfo packageInfo : packages)
		{
			if (packageInfo.applicationInfo.packageName.equalsIgnoreCase(strAppPackageName))
			{
				bIsAppUninstalled = false;
				break;
			}
		}
		return bIsAppUninstalled;
	}
	
	/**
	 * strReceiverName is used as an intent action, and receivers are matched even when disabled.
	 * The result is true when one of them belongs to strCheckPackageName, or to the caller's own
	 * package when that argument is null. A null context or package manager gives false.
	 */
	public static boolean isRegisteredReceiver(Context context, String strCheckPackageName, String strReceiverName)
	{
		boolean bIsRegistered = false;
		
		if (null != context)
		{
			PackageManager pkgMgr = context.getPackageManager();
			
			if (null != pkgMgr)
			{
				String strFinalCheckPackageName = context.getPackageName();
				
				if (null != strCheckPackageName)
				{
					strFinalCheckPackageName = strCheckPackageName;
				}
				
				Intent intentReceiver = new Intent(strReceiverName);
				List<ResolveInfo> listResolveInfo = pkgMgr.queryBroadcastReceivers(intentReceiver, PackageManager.GET_DISABLED_COMPONENTS);
				
				for (int nInternalLoop = 0; nInternalLoop<listResolveInfo.size(); nInternalLoop++)
				{
					ResolveInfo resolveInfo = listResolveInfo.get(nInternalLoop);
					
					// Case-sensitive compare, unlike the ignore-case match in isAppUninstalled.
					if (resolveInfo.activityInfo.packageName.equals(strFinalCheckPackageName))
					{
						return true;
					}
				}
			}
		}
		
		return bIsRegistered;
	}
	
	/**
	 * Both bounds are inclusive, e.g. '中' (0x4E2D) returns true.
	 */
	public static boolean isChineseChar(char chCheck)
	{
		// checks whether the char lies in the CJK unified ideographs range
		if (chCheck >= 0x4e00 && chCheck <= 0x9fbb)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * ASCII letters only; accented or full-width letters return false, as do full-width digits in
	 * isDigit.
	 */
	public static boolean isAlpha(char chCheck)
	{
		return (('A' <= chCheck && 'Z' >= chCheck) || ('a' <= chCheck && 'z' >= chCheck));
	}
	
	public static boolean isDigit(char chCheck)
	{
		return ('0' <= chCheck && '9' >= chCheck);
	}
	
	/**
	 * The ID is just the object's hashCode, so equal hashes collide. For GPushContextInfo,
	 * packages differing only in case get the same ID. A null obj throws NullPointerException.
	 */
	public static int generateUniqueNotificationID(Object obj)
	{
		int nNotificationID = obj.hashCode();
		
		return nNotificationID;
	}
	
	/**
	 * When logging is enabled and external storage is mounted, appends one line to
	 * GPushServiceLog.log at the storage root. The line has the form "[timestamp] message
	 * [File.java:line]". Otherwise the call does nothing.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void doPushServiceLogger(String strBuffer)
	{
		if (isLoggerOpen())
		{
			StackTraceElement[] arraStackTraceElems = Thread.currentThread().getStackTrace();
			String strFileInfo = "";
			
			// Entry 3 is taken as the calling frame; with fewer than four entries the location
			// suffix stays empty.
			if (null != arraStackTraceElems && 3 < arraStackTraceElems.length)
			{
				StackTraceElement callElement = arraStackTraceElems[3];
				
				if (null != callElement)
				{
					strFileInfo = "[" + callElement.getFileName() + ":" + String.valueOf(callElement.getLineNumber()) + "]";
				}
			}
			
			boolean bIsSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			
			if (bIsSDCardExist)
			{
				File sdDir = Environment.getExternalStorageDirectory(); // get card root path
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S");
				long lTime = System.currentTimeMillis();
				Date curDate = new Date(lTime);
				String strDate = formatter.format(curDate);
				
				String strLogger = "[" + strDate + "] " + strBuffer + "   " + strFileInfo + "\n";
				
				// Goes through the appending overload, which creates the file if needed and
				// swallows write errors.
				GPushBaseUtility.writeTxtFile(sdDir.toString() + "/GPushServiceLog.log", strLogger);
			}
		}
	}
	
	/**
	 * Hashes strSrc.getBytes() in the platform default charset, which is UTF-8 on Android, into 32
	 * uppercase hex digits. For example, byte 0x0A has a zero high nibble, so it becomes "0" + "a"
	 * and then "0A".
	 */
	public static String EncoderByMd5(String strSrc) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md5Encrypter = MessageDigest.getInstance("MD5");
		
		if (md5Encrypter != null)
		{
			byte[] bytesRet = md5Encrypter.digest(strSrc.getBytes());
			StringBuilder builderRet = new StringBuilder(40);
			
			for (byte byteItem : bytesRet)
			{
				// Values below 16 would give a single hex digit from toHexString, so a leading
				// zero keeps two digits per byte.
				if ((byteItem & 0xff)>>4 == 0)
				{
					builderRet.append("0").append(Integer.toHexString(byteItem & 0xFF));
				}
				else
				{
					builderRet.append(Integer.toHexString(byteItem & 0xFF));
				}
			}
			
			return builderRet.toString().toUpperCase();
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Logging is on only when the fixed marker path exists; the answer from the first call is
	 * reused afterwards.
	 */
	private static boolean isLoggerOpen()
	{
		if (m_bIsCheckedLoggerFlag)
		{
			return m_bIsLoggerOpen;
		}
		
		File file = new File("/sdcard/GPushServiceOpenLogger.txt");
		
		m_bIsLoggerOpen = file.exists();
		m_bIsCheckedLoggerFlag = true;
		
		return m_bIsLoggerOpen;
	}
	
	public static void writeTxtFile(String strFilePath, String strBuffer)
	{
		writeTxtFile(strFilePath, strBuffer,true);
	}
	
	/**
	 * Creates missing parent directories and the file, then writes strBuffer as UTF-8, appending
	 * or truncating per bIsAppend. If mkdirs or createNewFile reports failure the write is
	 * skipped. Every exception is swallowed, so callers get no signal.
	 */
	public static void writeTxtFile(String strFilePath, String strBuffer, boolean bIsAppend)
	{
		try
		{
			boolean bIsSucceed = true;
			File file = new File(strFilePath);
			
			try
			{
				// A path with no parent makes getParent return null and new File(null) throw. The
				// inner catch swallows that with bIsSucceed still true, so the write is still
				// attempted.
				String strFileDir = file.getParent();
				File fileDir = new File(strFileDir);
				
				if (! fileDir.exists())
				{
					bIsSucceed = fileDir.mkdirs();
				}
				
				if (bIsSucceed && (! file.exists()))
				{
					bIsSucceed = file.createNewFile();
				}
			}
			catch (Exception e)
			{
			}
			
			if (bIsSucceed)
			{
				FileOutputStream fileOutputStream = new FileOutputStream(file, bIsAppend);
				DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
				OutputStreamWriter writer = new OutputStreamWriter(dataOutputStream, "UTF-8");
				
				try
				{
					writer.write(strBuffer);
					// The writer itself is never closed, so this flush is what pushes its buffered
					// characters into the streams closed below.
					writer.flush();
				}
				finally
				{
					dataOutputStream.close();
					fileOutputStream.close();
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Returns the whole file decoded as UTF-8, read 64 characters at a time. An empty file gives
	 * "", while a missing file or any exception gives null.
	 */
	public static String readTxtFile(String strFilePath)
	{
		String strFileContents = null;
		
		try
		{
			File file = new File(strFilePath);
			
			try
			{
				if (! file.exists())
				{
					return strFileContents;
				}
			}
			catch (Exception e)
			{
			}
			
			FileInputStream fileInputStream = new FileInputStream(file);
			DataInputStream dataInputStream = new DataInputStream(fileInputStream);
			char[] chsRead = new char[64];
			Reader reader = new InputStreamReader(dataInputStream, "UTF-8");
			StringBuffer buffer = new StringBuffer();
			
			try
			{
				while (true)
				{
					int nRead = reader.read(chsRead);
					
					if (-1 == nRead)
					{
						// Contents are assigned only at end of stream, so a failure mid-read
						// yields null rather than partial text.
						strFileContents = buffer.toString();
						
						break;
					}
					
					buffer.append(chsRead, 0, nRead);
				}
			}
			finally
			{
				fileInputStream.close();
				dataInputStream.close();
			}
		}
		catch (Exception e)
		{
		}
		
		return strFileContents;
	}
	
	/**
	 * Returns "<root>/<this class's package name>" without creating it. The root is the external
	 * storage directory when mounted. Otherwise the parent of the app's files directory is cut
	 * back to its last '/', e.g. ".../Android/data/com.app/files" gives ".../Android/data/". If
	 * neither applies, "/sdcard" is used.
	 */
	public static String getPushFilesDir(Context context)
	{
		String strPackageName = GPushBaseUtility.class.getPackage().getName();
		String strPushFilesPath = "/sdcard/" + strPackageName;
		boolean bIsSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if (bIsSDCardExist)
		{
			File sdDir = Environment.getExternalStorageDirectory(); // get card root path
			strPushFilesPath = sdDir.toString() + "/" + strPackageName;
		}
		else if (null != context && null != context.getExternalFilesDir(null))
		{
			String strFilesParent = context.getExternalFilesDir(null).getParent();
			String strDataDir = strFilesParent.substring(0, strFilesParent.lastIndexOf('/') + 1);
			strPushFilesPath = strDataDir + strPackageName;;
		}
		
		return strPushFilesPath;
	}
	
	/**
	 * Returns the calling app's versionName; if getPackageInfo returned null after a failed
	 * lookup, this throws NullPointerException.
	 */
	public static String getAppVersion(Context context)
	{
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo.versionName;
	}
	
	/**
	 * Looks up the caller's own package; any exception is printed and null returned.
	 */
	private static PackageInfo getPackageInfo(Context context)
	{
		PackageInfo packageInfo = null;
		
		try
		{
			PackageManager pkgMgr = context.getPackageManager();
			packageInfo = pkgMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		 
		 return packageInfo;
	}
	
	/**
	 * Queries launcher activities (MAIN plus LAUNCHER) across installed apps and returns the class
	 * name of the first one in strPackageName, matched case-sensitively. Returns null when none
	 * matches or context is null.
	 */
	public static String getMainActivityName(Context context, String strPackageName)
	{
		String strActivityName = null;
		
		if (null != context)
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> lstActivities = context.getPackageManager().queryIntentActivities(intent, 0);
			
			if (null != lstActivities)
			{
				for (int nLoop=0; nLoop<lstActivities.size(); nLoop++)
				{
					ResolveInfo resolveInfo = lstActivities.get(nLoop);
					
					if (strPackageName.equals(resolveInfo.activityInfo.packageName))
					{
						return resolveInfo.activityInfo.name;
					}
				}
			}
		}
		
		return strActivityName;
	}
	
	/**
	 * Returns "" for a null context and null when the key is absent or the package is not found.
	 * Otherwise it returns the meta-data value's toString, so an integer value 1001 gives "1001".
	 */
	public static String getChannelID(Context context)
	{
		String strChannelID = null;
		
		if (null == context)
		{
			return "";
		}
		
		try
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			if (null != appInfo && null != appInfo.metaData)
			{
				if (appInfo.metaData.containsKey(APP_CHANNEL_ID_KEY))
				{
					strChannelID = appInfo.metaData.get(APP_CHANNEL_ID_KEY).toString();
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return strChannelID;
	}
	
	/**
	 * Performs a GET with a 3-second connect timeout and no read timeout, then decodes the whole
	 * body with the default charset. It returns "" on a malformed URL or any I/O failure,
	 * including an HTTP status of 400 or above, which makes getInputStream throw.
	 */
	public static String downloadTxtFile(String strUrl)
	{
		String strTxtContents = "";
		
		try
		{
			URL url = new URL(strUrl);
			
			try
			{
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				conn.setConnectTimeout(3000);
				conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
				
				try
				{
					InputStream inputStream = conn.getInputStream();
					
					byte[] bufferOfInternet = readInputStream(inputStream);
					strTxtContents = new String(bufferOfInternet);
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// In finally, so the connection is released even when reading fails.
					conn.disconnect();
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		
		return strTxtContents;
	}
	
	/**
	 * Copies the stream to EOF in reads of up to 1024 bytes; e.g. a 2500-byte body may arrive as
	 * 1024, 1024 and 452. The caller closes the stream.
	 */
	private static byte[] readInputStream(InputStream inputStream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int nLen = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		while((nLen = inputStream.read(buffer)) != -1)
		{
			bos.write(buffer, 0, nLen);
		}

		bos.close();
		
		return bos.toByteArray();
	}
}
