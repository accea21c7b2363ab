/*
 * Static helpers for an Android app: a class-presence check, hex MD5 digests of the signing
 * certificate and of strings, UTF-8 text file read and write, a manifest meta-data lookup and a
 * plain HTTP text download. Logging is switched on by a marker file: isLoggerOpen checks for it
 * once and caches the answer in two static flags, and doLogger then stamps each message with the
 * time and the caller's file and line and appends it through writeTxtFile. The signature digest is
 * also cached in a static field, so the package manager is only queried until one call succeeds.
 */
package com.nornetia.gshare.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;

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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 项目通用方法类
 * <p>
 *     这个类主要有项目的通用方法组成
 * </p>
 */
public class GShareBaseUtility {
    /* member variable */
    private static final String APP_CHANNEL_ID_KEY = "APPLICATION_CHANNEL";
    /**
     * Meaningful only once m_bIsCheckedLoggerFlag is true; until then it holds the default false.
     */
    private static boolean m_bIsLoggerOpen = false;                     ///< 日志开关
    private static boolean m_bIsCheckedLoggerFlag = false;              ///< 日志开关是否被检测，如果被检测为true，否则false
    /**
     * Empty until getSignatureMD5 succeeds once, and never reset afterwards, so later calls return
     * it without looking at the context.
     */
    private static String m_strAppSignatureMD5 = "";
    
    /**
     * 判断classpath下类是否存在
     * @param strClassName	classpath路径
     * @return	true	类存在
     * 			false	类不存在
     */
    public static boolean isClassExist(String strClassName){
        boolean bIsExist = false;
        try {
            // The one-argument forName also initializes the class, so the named class's static
            // initializers run on the first successful check; a missing class leaves the result
            // false.
            Class<?> classObj = Class.forName(strClassName);
            if(classObj != null)
            {
                bIsExist = true;
            }
        } catch (ClassNotFoundException e) {
        }
        
        return bIsExist;
    }
    
    /**
     * 获取app签名的md5值
     * @param context 关联关系上下文
     * @return 如果有值，返回app签名的md5值，否则返回null或""
     */
    public static String getSignatureMD5(Context context){
        String strResult = null;
        // A filled cache is returned even when context is null.
        if(!TextUtils.isEmpty(m_strAppSignatureMD5)){
            strResult = m_strAppSignatureMD5;
        }else if(context!=null){
            PackageManager packageMgr =  context.getPackageManager();
            String strPackageName =  context.getPackageName();
            try {
                // GET_SIGNATURES fills packageInfo.signatures; only the first entry is hashed
                // below.
                final PackageInfo packageInfo = packageMgr.getPackageInfo(strPackageName, PackageManager.GET_SIGNATURES);
                if(packageInfo == null){
                    return strResult;
                }
                final Signature[] signatures = packageInfo.signatures;
                if (signatures == null) {
                    return strResult;
                }
                try {
                    MessageDigest md5Encrypter = MessageDigest.getInstance("MD5");
                    byte[] bytesRet = md5Encrypter.digest(signatures[0].toByteArray());
                    final StringBuilder builderRet = new StringBuilder(40);
                    for (byte byteItem : bytesRet) {
                        // Each byte becomes exactly two hex digits: when the high nibble is zero,
                        // toHexString gives one digit and a leading 0 is added, e.g. 0x0a gives
                        // "0a" and 0xab gives "ab", so the 16-byte digest gives 32 characters.
                        if (((byteItem & 0xff) >> 4) == 0) {
                            builderRet.append("0").append(Integer.toHexString(byteItem & 0xff));
                        } else {
                            builderRet.append(Integer.toHexString(byteItem & 0xff));
                        }
                    }
                    // Only this success path fills the cache; after an exception it stays empty
                    // and the next call tries again.
                    m_strAppSignatureMD5 = builderRet.toString().toLowerCase();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } 
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // After a caught exception this returns the empty cache rather than null, so a failure
            // can show up as either null or "".
            strResult = m_strAppSignatureMD5;
        }
        return strResult;
    }
    
    /**
     * write log to SDcard
     * <p>if sdcard can use, and open logger flag is true, then write log to sdcard</p>
     * @param strBuffer log content
     */
	@SuppressLint("SimpleDateFormat")
	public static void doLogger(String strBuffer) {
		// The marker file is checked once per process; creating or deleting it later has no effect
		// until the process restarts.
		if(GShareBaseUtility.isLoggerOpen()) {
			StackTraceElement[] arraStackTraceElems = Thread.currentThread().getStackTrace();
			String strFileInfo = "";
			// Frame 3 is taken as the log site; with fewer than four frames the file and line tag
			// stays empty.
			if(null != arraStackTraceElems && 3 < arraStackTraceElems.length) {
				StackTraceElement callElement = arraStackTraceElems[3];
				if(null != callElement) {
					strFileInfo = "[" + callElement.getFileName() + ":" + String.valueOf(callElement.getLineNumber()) + "]";
				}
			}
			
			// When external storage is not mounted, the message is dropped without any notice.
			boolean bIsSDCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
			if (bIsSDCardExist) {
				File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
				
				// The single S prints milliseconds unpadded, so 5 ms appears as ":5" and not
				// ":005".
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss:S");
				long lTime = System.currentTimeMillis();
				// java.sql.Date still carries the full millisecond time, so the hour, minute and
				// second fields format correctly.
				Date date = new Date(lTime);
				String strDate = formatter.format(date);
				String strLogger = "[" + strDate + "] " + strBuffer + "   " + strFileInfo + "\n";
				// Appends to one fixed file in the storage root, which writeTxtFile creates on
				// first use.
				GShareBaseUtility.writeTxtFile(sdDir.toString()+"/GShareEngineLog.log", strLogger);
			}
		}
	}
	
    /**
     * 对字符串进行MD5加密，返回大写形式的16进制字符串
     * 
     * @param strSrc
     *            要加密的字符串
     * @return 加密后的16进制字符串
     */
    public static String EncoderByMd5(String strSrc) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest md5Encrypter = java.security.MessageDigest.getInstance("MD5");
        if (md5Encrypter != null) {
            // getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII
            // input is hashed as UTF-8 bytes.
            byte[] bytesRet = md5Encrypter.digest(strSrc.getBytes());
            final StringBuilder builderRet = new StringBuilder(40);
            for (byte byteItem : bytesRet) {
                if (((byteItem & 0xff) >> 4) == 0) {
                    builderRet.append("0").append(Integer.toHexString(byteItem & 0xff));
                } else {
                    builderRet.append(Integer.toHexString(byteItem & 0xff));
                }
            }
            // Same two-digits-per-byte encoding as getSignatureMD5 but uppercased, e.g. byte 0x0a
            // gives "0A".
            return builderRet.toString().toUpperCase();
        }

        return "";
    }
    
    /**
     * get log open flag
     * <p>add flag file onto sdcard, set flag true</p>
     * @return logger open flag
     */
    private static boolean isLoggerOpen() {
    	if(m_bIsCheckedLoggerFlag) {
    		return GShareBaseUtility.m_bIsLoggerOpen;
    	}else{
    		// Only the file's existence matters, not its content.
    		File file = new File("/sdcard/GShareEngineOpenLogger.txt");
    		GShareBaseUtility.m_bIsLoggerOpen = file.exists();
    		GShareBaseUtility.m_bIsCheckedLoggerFlag = true;
    		return GShareBaseUtility.m_bIsLoggerOpen;
    	}
    }
    
    /**
     * write utf8 format txt file
     * @param strFilePath file path in sdcard
     * @param strBuffer file content
     */
    public static void writeTxtFile(String strFilePath, String strBuffer) {
    	// Delegates with append set to true, so existing content is kept.
    	GShareBaseUtility.writeTxtFile(strFilePath, strBuffer, true);
    }
    
    /**
     * write utf8 format txt file
     * @param strFilePath file path in sdcard
     * @param strBuffer file content
     * @param bIsAppend append else recover the file
     */
    public static void writeTxtFile(String strFilePath, String strBuffer, boolean bIsAppend) {
    	try {
    		File file = new File(strFilePath);
    		
    		FileOutputStream fileOutputStream = null;
    		DataOutputStream dataOutputStream = null;
    		OutputStreamWriter writer = null;
    		// Starts true so an existing directory and file need no creation step; a failing
    		// mkdirs or createNewFile turns it false and stops the write, while an exception in
    		// the block below is swallowed and leaves the flag unchanged.
    		boolean bIsSucceed = true;
    		try {
        		String strFileDir = file.getParent();
        		File fileDir = new File(strFileDir);
        		if(!fileDir.exists()) {
        			bIsSucceed = fileDir.mkdirs();
        		}
        		
        		if(bIsSucceed && !file.exists()) {
        			bIsSucceed = file.createNewFile();
        		}
    		} catch (Exception e) {
    			
    		}
    		
    		if(!bIsSucceed) {
    			return;
    		}
    		
    		// With bIsAppend false an existing file is truncated.
    		fileOutputStream = new FileOutputStream(file, bIsAppend);
    		dataOutputStream = new DataOutputStream(fileOutputStream);
    		
    		// Every failure, including opening the file, is swallowed, so callers get no sign that
    		// the write did not happen.
    		writer = new OutputStreamWriter(dataOutputStream, "UTF-8");
    		try {
    			writer.write(strBuffer);
    			writer.flush();
    		} finally {
    			dataOutputStream.close();
    			fileOutputStream.close();
    		}
		} catch (Exception e) {
			
		}
    }
    
    /**
     * read utf8 format txt file
     * @param strFilePath file path in sdcard
     * @return file content
     */
    public static String readTxtFile(String strFilePath) {
    	String strFileContents = null;
    	try {
    		File file = new File(strFilePath);
    		// A missing file and a read error both return null, while an empty file returns "".
    		if(!file.exists()) {
    			return strFileContents;
    		}
    		
    		FileInputStream fileInputStream = new FileInputStream(file);
    		DataInputStream dataInputStream = new DataInputStream(fileInputStream);
    		
    		// Reads in 64-character chunks; appending only nRead characters keeps leftovers from
    		// earlier reads out of the result.
    		char [] chsRead = new char[64];
    		int nRead = 0;
    		Reader reader = new InputStreamReader(dataInputStream, "UTF-8");
    		StringBuffer sb = new StringBuffer();
    		try {
    			while (-1 != (nRead = reader.read(chsRead))) {
    				sb.append(chsRead, 0, nRead);
    			}
    		
    			strFileContents = sb.toString();
    		} finally {
    			fileInputStream.close();
    			dataInputStream.close();
    		}
		} catch (Exception e) {
		}
    	
    	return strFileContents;
    }
    
    /**
     * get application channel id
     * <p>the method will read the manifest file</p>
     * @return application channel id
     */
    public static String getChannelID(Context context) {
    	// A null context gives "", but missing meta-data, a missing key or an unknown package give
    	// null.
    	if(null == context) {
    		return "";
    	}
    	
    	String strChannelID = null;
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(null != appInfo && null != appInfo.metaData) {
            	if(appInfo.metaData.containsKey(GShareBaseUtility.APP_CHANNEL_ID_KEY)) {
                    // toString lets non-string meta-data work as well, e.g. a numeric manifest
                    // value of 100, stored as an Integer, returns "100".
                    strChannelID = appInfo.metaData.get(GShareBaseUtility.APP_CHANNEL_ID_KEY).toString();
            	}
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    	
        return strChannelID;
    }
    
    /**
     * Fetches strUrl with a plain GET and returns the whole body, or "" on a malformed URL or any
     * I/O failure, including timeouts and error statuses, for which getInputStream throws.
     */
    public static String downloadTxtFile(String strUrl) {
    	String strTxtContents = "";
    	try {
    		URL url = new URL(strUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connecting and each read are limited to 3 seconds.
				conn.setConnectTimeout(3 * 1000);
				conn.setReadTimeout(3 * 1000);
				
				// Sent with every request so the server sees a browser-style client string.
				conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
				
				InputStream inputStream;
				try {
					inputStream = conn.getInputStream();
					byte[] bufferOfInternet = readInputStream(inputStream);
					inputStream.close();
					// Decoding happens only after all bytes are collected, so multi-byte
					// characters split across reads stay intact; the platform default charset is
					// used.
					strTxtContents = new String(bufferOfInternet);
				} catch (IOException e) {
					
					e.printStackTrace();
				} finally {
					// Runs on success and on a read failure, so the connection is released either
					// way.
					conn.disconnect();
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		}
    	
    	return strTxtContents;
    }
    
    /**
     * read the whole input stream into a byte array
     * @param inputStream source stream
     * @return all bytes read from the stream
     * @throws IOException if reading fails
     */
    private static byte[] readInputStream(InputStream inputStream) throws IOException {
		// Copies 1 KB at a time until read returns -1; closing the source stream is left to the
		// caller.
		byte[] buffer = new byte[1024];
		int nLen = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while((nLen = inputStream.read(buffer)) != -1)
		{
			bos.write(buffer,0,nLen);		// 将Buffer缓冲区数据写入字节数组输出流
		}
		bos.close();		                // 关闭字节数组输出流
		return bos.toByteArray();		    // 返回字节数组输出流的数组，即要下载的文件
	}
}
