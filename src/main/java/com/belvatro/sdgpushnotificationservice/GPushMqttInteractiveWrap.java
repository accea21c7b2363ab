/*
 * Keeps the device connected to an MQTT push access server and relays each app's registration,
 * alias and tag binding, and message acknowledgements to it. connectServer() asks a dispatcher
 * over HTTP for a list of access servers, then tries each one with MQTT until one accepts; the
 * volatile connection flag holds back every outgoing publish until then. publish() turns each
 * request into a JSON payload and queues it under a lock; a short-lived thread sends the queue
 * once the flag is set, using the app's package name as the topic. Incoming messages reach
 * MQTTCallbackImpl, which drops repeats by package and id, acknowledges them in a batch a second
 * later, and passes notifications or custom messages to GPushMsgProcessor after checking the app's
 * push state. A lost connection clears the flag and starts a randomized reconnect that binds
 * aliases and tags again; SetContext must come before any connect, because the dispatcher lookup
 * reads files through the context.
 */
package com.belvatro.sdgpushnotificationservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttUtility;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class GPushMqttInteractiveWrap {
	
	/**
	 * Fallback dispatcher address, used when queryDispatcherURI finds no override file; because it
	 * starts with "https", connectServer registers an HTTPS scheme on port 443 before the request.
	 */
	private static final String DISPATCHER_QUERY_PUSH_SERVER_URL = "https://push-dispatch.example/?secure";
	private MQTTCallbackImpl m_mqttCallback = new MQTTCallbackImpl();
	/**
	 * Passed to MqttConnectOptions.setConnectionTimeout, which Paho takes in seconds.
	 */
	private final static int CONNECT_TIME_OUT = 5 ; //SECOND
	/**
	 * MQTT keep-alive in seconds: 270 s is 4.5 minutes between pings on an idle link.
	 */
	private static final int KEEP_ALIVE_INTERVAL = 270; // second
	/**
	 * Milliseconds, given to HttpClient as CONNECTION_TIMEOUT for the dispatcher request only.
	 */
	private static final int MAX_CONNECT_TIMEOUT = 5000;//5 seconds
	/**
	 * Upper bound in milliseconds of the random wait before each reconnect try: 300000 ms is 5
	 * minutes, and the wait is drawn uniformly from 0 up to that.
	 */
	private static final int MAX_LOST_RECONNECT_SERVER_INTERVAL = 300000;
	/**
	 * Fixed pause in milliseconds between failed attempts of the first connect loop in
	 * startConnectServerProc.
	 */
	private static final int RETRY_CONNECT_SERVER_INTERVAL = 5000;
	/**
	 * Built eagerly so the constructor can hand it a back-reference to this wrap.
	 */
	private GPushMsgProcessor m_msgProcessor = new GPushMsgProcessor();
	//DO NOT MODIFY
	private static final int PUBLISH_REGISTER_TYPE = 1;
	/**
	 * Values 1 to 6 and 100 to 102 go out as the "type" field of each published JSON payload, so
	 * they form part of the message format the server reads.
	 */
	private static final int PUBLISH_UNREGISTER_TYPE = 2;
	private static final int PUBLISH_BIND_TAGS_TYPE = 3;
	private static final int PUBLISH_UNBIND_TAGS_TYPE = 4;
	private static final int PUBLISH_BIND_ALIAS_TYPE = 5;
	private static final int PUBLISH_UNBIND_ALIAS_TYPE = 6;
	
	/**
	 * Acknowledgement types; for each of them the payload's data is the message id as a decimal
	 * string, and handleVendorPushMsg chooses among the same three.
	 */
	private static final int PUBLISH_RECEIVED_MESSAGE_TYPE = 100;
	private static final int PUBLISH_NOTIFICATION_CLICKED_TYPE = 101;
	private static final int PUBLISH_NOTIFICATION_REMOVED_TYPE = 102;
	
	
	/**
	 * Values of the "type" field in incoming payloads; messageArrived defaults a missing type to
	 * 0, so such payloads are handled as notifications, while -1 and unknown values are ignored.
	 */
	private static final int RECEIVED_SERVER_NOTIFICATION = 0;
	private static final int RECEIVED_SERVER_CUSTOM_MSG = 1;
	private static final int RECEIVED_SERVER_ERROR = -1;
	
	
	/**
	 * Replaced by a new client on every connect attempt; publish threads and disconnectServer use
	 * whichever instance was assigned last.
	 */
	private MqttClient m_mqttClient = null;
	private Context   m_context = null;
	/**
	 * Packages registered in this process; entries are added only by register, and publish checks
	 * this set so an app's first request other than unregister is preceded by a register.
	 */
	private Set<String> m_setRegisteredApp = new HashSet<String>();
	private GPushContextPushInfoMgr m_contextPushInfoMgr = null;
	/**
	 * Outbound payloads waiting for a connection; guarded by m_objLockPublish and drained by the
	 * publish threads.
	 */
	private List<PublishInfo> m_listPublishInfos = new ArrayList<PublishInfo>();
	/**
	 * Volatile because connect and callback threads write it while publish threads poll it.
	 */
	private volatile boolean m_bIsConnectAccessServer = false;
	/**
	 * Set only in startConnectServerProc and never cleared, so later calls skip the first connect
	 * loop; after a lost connection, reconnectServer does the retrying instead.
	 */
	private boolean m_bIsStartConnectServerProc = false;
	private Object m_objLockPublish = new Object();
	private Object m_objLockReceivedMsgs = new Object();
	/**
	 * Keeps every key seen so far, so a message that arrives again under the same package and id
	 * is logged and not handed on a second time.
	 */
	private Set<MsgFilterKey> m_setReceivedMsgs = new HashSet<MsgFilterKey>();//Filter repeated msgs.
	/**
	 * Keys waiting to be acknowledged; guarded by m_objLockReceivedMsgs, filled by messageArrived
	 * and emptied by its timer task.
	 */
	private List<MsgFilterKey> m_listReceivedMsgs = new ArrayList<MsgFilterKey>();
	
	/**
	 * Identity of one received message: two keys match when their package names are equal ignoring
	 * case and their ids are equal.
	 */
	class MsgFilterKey{
		public String m_strPackageName;
		public int 	m_nMsgId;
		@Override
		public int hashCode(){
			return (m_strPackageName.hashCode() + m_nMsgId);
		}
		
		@Override
		public boolean equals(Object object){
			if(null == object){
				return false;
			}
			
			if(object == this){
				return true;
			}
			
			if(object instanceof MsgFilterKey){
				MsgFilterKey filterKey = (MsgFilterKey)object;
				return ((filterKey.m_strPackageName.equalsIgnoreCase(this.m_strPackageName))&&(filterKey.m_nMsgId == this.m_nMsgId));
			}
			return false;
		}
	}
	
	/**
	 * Pairs a serialized payload with the app whose package name becomes the MQTT topic it is sent
	 * on.
	 */
	private class PublishInfo{
		public String m_strPublishInfo;
		public GPushContextInfo m_contextInfo;
	}
	
	/**
	 * Gives the processor a reference back to this wrap so it can call back into it.
	 */
	public GPushMqttInteractiveWrap(){
		//inject the msg processs dependency
		if(null != m_msgProcessor){
			m_msgProcessor.setMqttWrap(this);
		}
		GPushBaseUtility.doPushServiceLogger(String.format("in constructor, current mqtt obj is: %s", this.toString()));
	
		
	}
	
	//the context  must not be NULL;
	public void SetContext(Context context){
		m_context = context;
	}
	
	//the context push info mgr must not be NULL;
	public void SetContextPushInfoMgr(GPushContextPushInfoMgr contextPushInfoMgr){
		m_contextPushInfoMgr = contextPushInfoMgr;
		if(null != m_msgProcessor){
			m_msgProcessor.setContextPushInfoMgr(contextPushInfoMgr);
		}
	}
	
	/**
	 * Disconnects the client from the last connect attempt; an MqttException is only printed.
	 */
	public void disconnectServer(){
		try {
			m_mqttClient.disconnect();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads GPushDispatcherInfo.dat from the app's files directory; any non-empty content is used
	 * word for word as the dispatcher URI, and otherwise the built-in default is returned.
	 */
	private String queryDispatcherURI(){
		String strDispatcherURI = DISPATCHER_QUERY_PUSH_SERVER_URL;
		String strDispatcherInfo = GPushBaseUtility.readTxtFile(m_context.getFilesDir() + "/GPushDispatcherInfo.dat");
		if(null != strDispatcherInfo && !strDispatcherInfo.isEmpty()){
			//the config file overrides the default dispatcher
			strDispatcherURI = strDispatcherInfo;
			GPushBaseUtility.doPushServiceLogger(String.format("dispatcher server is read from config file, the uri is %s", strDispatcherURI));
		}
		return strDispatcherURI;
	}
	
	/**
	 * Builds a TLS socket factory from GPushX509TrustManager, no key managers and a fresh
	 * SecureRandom; on any exception it returns null, and connectServer then falls back to a plain
	 * tcp URI.
	 */
	@SuppressLint("TrulyRandom") 
	private SocketFactory generateSSLFactory(){
		SocketFactory sslFactory = null;
		try{
			TrustManager trustMgr = new GPushX509TrustManager();
			SSLContext sslContext = SSLContext.getInstance("TLS");
			if(null != sslContext)
			{
				sslContext.init(null, new TrustManager[]{trustMgr}, new SecureRandom());
			
				sslFactory = sslContext.getSocketFactory();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return sslFactory;
	}
	
	public boolean connectServer(){
		boolean bIsConnectSucceed = false;
		if(m_bIsConnectAccessServer){
			bIsConnectSucceed = true;
		}
		else{
			GPushBaseUtility.doPushServiceLogger(String.format("into connect push server."));
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, MAX_CONNECT_TIMEOUT);
			String strDispatcherURI = queryDispatcherURI();
			HttpGet  httpRequest = null;
			try{
				// HttpGet throws on a malformed URI, so a bad override file makes this attempt
				// return false instead of throwing out of the connect loop.
				httpRequest = new HttpGet(strDispatcherURI);
			}
			catch(Exception ex){
				GPushBaseUtility.doPushServiceLogger(String.format("dispatcher uri is not valid, the uri is%s",strDispatcherURI));
				return false;
			}
			
			try {
				if(strDispatcherURI.startsWith("https"))
				{
					GPushBaseUtility.doPushServiceLogger(String.format("the dispatcher is using https protocol."));
					ClientConnectionManager clientConnectionMgr=httpClient.getConnectionManager();//get svr_conn_manager
					if(null == clientConnectionMgr){
						GPushBaseUtility.doPushServiceLogger(String.format("clientConnectionMgr getting failed."));
						return false;
					}
					
					SchemeRegistry schemeRegistry=clientConnectionMgr.getSchemeRegistry();
					if(null == schemeRegistry){
						GPushBaseUtility.doPushServiceLogger(String.format("schemeRegistry getting failed."));
						return false;
					}
					
					// Registers HttpClient's default SSL socket factory for "https" on port 443;
					// the prefix check is case-sensitive, so only lowercase "https" URIs take this
					// branch.
					schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
				}
				HttpResponse response = httpClient.execute(httpRequest);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());
					GPushBaseUtility.doPushServiceLogger(String.format("will connect push server list is:\n%s", strResult));
					//one access server per line
					StringTokenizer token = new StringTokenizer(strResult,"\r\n");
					List<String> listAccessServers = new ArrayList<String>();
				    while (token.hasMoreElements()) {
				    	listAccessServers.add(token.nextToken());
				    }
				    
				   
				    // The device id serves as the MQTT client id for every server tried.
				    String strDeviceID = GPushInterface.getDeviceID(m_context);
				    for(String strAccessServer : listAccessServers){
				    	String strURI;
				    	// Rebuilt for each server; a null factory means the entry is tried over
				    	// plain tcp.
				    	SocketFactory sslSocketFactory = generateSSLFactory();
				    	if(null == sslSocketFactory){
				    		strURI = String.format("tcp://%s", strAccessServer);
				    	}
				    	else{
				    		strURI = String.format("ssl://%s", strAccessServer);
				    	}
				    	// Clean session is false, so under MQTT rules the broker keeps this client
				    	// id's session state across reconnects.
				    	bIsConnectSucceed = connectServer(sslSocketFactory, strURI, strDeviceID, false);
				    	if(bIsConnectSucceed){
				    		GPushBaseUtility.doPushServiceLogger(String.format("connect push server succeed.%s",strURI));
				    		break;
				    	}
				    }
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		
			
		}
		return bIsConnectSucceed;
	}
	
	/**
	 * Starts at most one first-connect thread per instance that calls connectServer() every 5 s
	 * until it succeeds; if already connected, no thread is started.
	 */
	private void startConnectServerProc(){
		if(!m_bIsStartConnectServerProc){
			m_bIsStartConnectServerProc = true;
			
			GPushBaseUtility.doPushServiceLogger(String.format("into start connect server proc."));
			if(!m_bIsConnectAccessServer){
				//start to connect access server.
				Thread threadConnect = new Thread(new Runnable() {
					@Override
					public void run(){
						boolean bIsConnectSucceed = false;
						while(!bIsConnectSucceed){
							bIsConnectSucceed = connectServer();
							if(bIsConnectSucceed){
								break;
							}
							else{
								try {
									Thread.sleep(RETRY_CONNECT_SERVER_INTERVAL);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
				
				threadConnect.start();;
			}
		}
	}
	
	/**
	 * Starts the connection if needed, then queues the register request; it returns true even
	 * before anything is sent, because sending happens on a background thread.
	 */
	public boolean appRegister(GPushContextInfo contextInfo){
		startConnectServerProc();
		//register the app to access server
		GPushBaseUtility.doPushServiceLogger(String.format("register the app package name is: %s",contextInfo.m_strPackageName));
		register(contextInfo);
		return true;
		
	}
	
	/**
	 * Builds a query-string-style MQTT user name,
	 * "platform=0&osVersion=...&sdkVersion=...&manufacturer=...&model=...&networkType=...", sent
	 * on each connect attempt.
	 */
	private String generateUserNameInfo() {
		
		String strUserNameInfo = String.format("platform=0&osVersion=%s&sdkVersion=%s&manufacturer=%s&model=%s&networkType=%s", 
				GPushDeviceInfoMgr.getOsVersion(), 
				GPushInterface.GPUSH_SDK_VERSION_NO,
				GPushDeviceInfoMgr.getDeviceManufacturer(),
				GPushDeviceInfoMgr.getDeviceModel(),
				GPushDeviceInfoMgr.GetNetworkType(m_context));
		
		GPushBaseUtility.doPushServiceLogger("user name info is: " + strUserNameInfo);
		return strUserNameInfo;
	}
	
	/**
	 * Creates a new client with in-memory persistence, so in-flight QoS state does not outlive the
	 * process, and connects with the given options. The flag is set only after connect returns
	 * normally; any MqttException, including one from the client constructor for a bad URI,
	 * returns false.
	 */
	public boolean connectServer(SocketFactory	socketFactory, final String strServerURI, final String strClientID, boolean bIsCleanSession){
		try {
			MqttUtility.SetMqttContext(m_context);
			m_mqttClient = new MqttClient(strServerURI,strClientID, new MemoryPersistence());
			MqttConnectOptions options = new MqttConnectOptions();
			
			
			options.setCleanSession(bIsCleanSession);
			options.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);
			options.setConnectionTimeout(CONNECT_TIME_OUT);
			
			if(null != socketFactory){
				options.setSocketFactory(socketFactory);
			}
			
			options.setUserName(generateUserNameInfo());
			
			// Set before connect so that messages and a lost connection are reported as soon as
			// the session exists.
			m_mqttClient.setCallback(m_mqttCallback);
			try {
				m_mqttClient.connect(options);
				GPushBaseUtility.doPushServiceLogger(String.format("current connect info is , URI is:%s client id is:%s", strServerURI, strClientID));
				//connect succeed
			} catch (MqttSecurityException e) {
				e.printStackTrace();
				return false;
			} catch (MqttException e) {
				e.printStackTrace();
				return false;
			}
			m_bIsConnectAccessServer = true;
		} catch (MqttException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Hands a clicked-notification intent to the processor.
	 */
	public void userClickedNotification(Context context, Intent intent){
		if(null != m_msgProcessor){
			m_msgProcessor.userClickedNotification(context, intent);
		}
	}
	
	/**
	 * Hands a removed-notification intent to the processor.
	 */
	public void userCancelNotification(Context context, Intent intent){
		if(null != m_msgProcessor){
			m_msgProcessor.userCancelNotification(context, intent);
		}
	}
	
	/**
	 * Turns a vendor push intent into an acknowledgement. It needs a non-empty msg_source, a
	 * msg_id other than -1, a package_name and known context info for it; otherwise nothing is
	 * sent. Example: msg_state "MSG_CLICKED" with msg_id 42 publishes type 101 with data "42", and
	 * a missing or unknown msg_state gives type 100.
	 */
	public void handleVendorPushMsg(Intent intent){
		if(null != intent){
			String strMsgSource = intent.getStringExtra("msg_source");
			if((null == strMsgSource) ||TextUtils.isEmpty(strMsgSource)){
				return;
			}
			
			int nPublishType = PUBLISH_RECEIVED_MESSAGE_TYPE;
			String strMsgState = intent.getStringExtra("msg_state");
			if("msg_clicked".equalsIgnoreCase(strMsgState)){
				nPublishType = PUBLISH_NOTIFICATION_CLICKED_TYPE;
			}
			else if("msg_removed".equalsIgnoreCase(strMsgState)){
				nPublishType = PUBLISH_NOTIFICATION_REMOVED_TYPE;
			}
			
			int nMsgID = intent.getIntExtra("msg_id", -1);
			if(-1 == nMsgID){
				return;
			}
			
			if(null == m_contextPushInfoMgr){
				return;
			}
			String strPackageName = intent.getStringExtra("package_name");
			if(null != strPackageName){
				GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strPackageName);
				if(null != contextInfo){
					publish(contextInfo, nPublishType, String.valueOf(nMsgID));
				}
			}
		}
	}
	
		
	/**
	 * Records the package locally before publishing, so the publish() call below sees it as
	 * registered and does not call register again. The data starts with the app version, and each
	 * vendor push parameter is appended as &key=value: version "1.2" with one parameter token=abc
	 * gives "appVersion=1.2&token=abc".
	 */
	private void register(GPushContextInfo contextInfo){
		//local package register
		if(!m_setRegisteredApp.contains(contextInfo.m_strPackageName)){
			m_setRegisteredApp.add(contextInfo.m_strPackageName);
		}
		
		//remote server register
		String strRegisterData = "appVersion=" + contextInfo.m_strAppVersion;
		if(null != m_contextPushInfoMgr){
			GPushContextPushInfo pushInfo = m_contextPushInfoMgr.getContextPushInfo(contextInfo.m_strPackageName);
			if((null != pushInfo)&&
				(null != pushInfo.m_mapVendorPushsParams) &&
				!pushInfo.m_mapVendorPushsParams.isEmpty()){
				for(Map.Entry<String,String> paramInfo : pushInfo.m_mapVendorPushsParams.entrySet()){
					strRegisterData += "&" + paramInfo.getKey() + "=" + paramInfo.getValue();
				}
				GPushBaseUtility.doPushServiceLogger("adapt the rom vendor sdk, the register info is: " + strRegisterData);
			}
		}
		publish(contextInfo, PUBLISH_REGISTER_TYPE, strRegisterData);
	}
	
	/**
	 * Starts the connection if needed, then queues the unregister request.
	 */
	public void appUnregister(GPushContextInfo contextInfo){
		startConnectServerProc();
		unregister(contextInfo);
	}
	
	/**
	 * Publishes type 2 with empty data; publish skips its automatic register for this type, so an
	 * unknown app is not registered just to be unregistered.
	 */
	public void unregister(GPushContextInfo contextInfo){
		publish(contextInfo, PUBLISH_UNREGISTER_TYPE, "");
	}
	
	/**
	 * Builds the outgoing JSON with appId, type, a timestamp in milliseconds and data, for example
	 * {"appId":"X","type":3,"timestamp":1700000000000,"data":"a,b"}; a JSONException is printed
	 * and the object built so far is returned.
	 */
	private String formatPayLoad(GPushContextInfo contextInfo, int nDataType, String strData){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appId", contextInfo.m_strAppID);
			jsonObject.put("type", nDataType);
			jsonObject.put("timestamp", System.currentTimeMillis());
			jsonObject.put("data", strData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject.toString();
	}
	/**
	 * Ignores a null context. It queues the payload and starts one thread per call that polls
	 * every 500 ms until connected, then sends everything queued, not just its own entry, with QoS
	 * 1 and no retain, on a topic equal to the package name. A thread that finds the queue already
	 * drained by another sends nothing; a payload whose publish throws is not queued again.
	 */
	private void publish(GPushContextInfo contextInfo, int nMsgType, String strData){
		if(null == contextInfo){
			return;
		}
		
		String strPayLoad = formatPayLoad(contextInfo, nMsgType, strData);
		PublishInfo publishInfo = new PublishInfo();
		publishInfo.m_strPublishInfo = strPayLoad;
		publishInfo.m_contextInfo = contextInfo;
		
		synchronized(m_objLockPublish){
			if(nMsgType != PUBLISH_UNREGISTER_TYPE){
				//if the type is not equal to unregister, should register the app.
				if(!m_setRegisteredApp.contains(contextInfo.m_strPackageName)){
					// The lock is reentrant, so the nested publish inside register adds the
					// register payload first, which puts it ahead of the request that triggered it
					// in the queue.
					register(contextInfo);
				}
			}
			m_listPublishInfos.add(publishInfo);
		}
		
		Thread publishThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				// Each publish thread stays alive until some connection succeeds.
				while(!m_bIsConnectAccessServer){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Copies and clears the queue under the lock, then sends outside it, so new
				// requests can be queued while network calls are running.
				List<PublishInfo> listReadyPublishInfos = new ArrayList<PublishInfo>();
				synchronized(m_objLockPublish){
					for(PublishInfo curPublishInfo : m_listPublishInfos){
						listReadyPublishInfos.add(curPublishInfo);
					}
					m_listPublishInfos.clear();
				}
				
				for(PublishInfo curPublishInfo : listReadyPublishInfos){
					byte[] payLoad = curPublishInfo.m_strPublishInfo.getBytes();
					try {
						GPushBaseUtility.doPushServiceLogger(
								String.format("current publish package name is: %s, current publish data is: %s",
										curPublishInfo.m_contextInfo.m_strPackageName,
										curPublishInfo.m_strPublishInfo));
						// QoS 1 gives at-least-once delivery to the broker.
						m_mqttClient.publish(curPublishInfo.m_contextInfo.m_strPackageName, payLoad, 1, false);
					} catch (MqttPersistenceException e) {
						e.printStackTrace();
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		publishThread.start();
		
		
	}
	
	/**
	 * Builds a minimal context info (package, app id and class name) from the stored push info,
	 * then queues the alias if it is non-empty and the filtered valid tags if any were stored;
	 * reconnectServer calls this for each app after reconnecting.
	 */
	public void bindAliasAndTags(GPushContextPushInfo pushInfo){
		
		GPushContextInfo contextInfo = new GPushContextInfo();
		contextInfo.m_strPackageName = pushInfo.m_strPackageName;
		contextInfo.m_strAppID = pushInfo.m_strAppID;
		contextInfo.m_strClassName = pushInfo.m_strClassName;
		if(null != pushInfo.m_strAlias  && !pushInfo.m_strAlias.isEmpty()){
			bindAlias(contextInfo, pushInfo.m_strAlias);
		}
		
		if(null != pushInfo.m_setTags && !pushInfo.m_setTags.isEmpty()){
			List<String> listTags = new ArrayList<String>();
			// If filtering leaves no tags, bindTags receives an empty list and publishes nothing.
			Set<String> setValidTags = GPushInterface.filterValidTags(pushInfo.m_setTags);
			for(String  tag : setValidTags){
				listTags.add(tag);
			}
			bindTags(contextInfo, listTags);
		}
	}
	
	/**
	 * Joins the tags with commas: for ["a","b","c"] the index goes 0 then 1, adding a comma each
	 * time, and reaches 2, equal to size-1, at "c", so the result is "a,b,c" with no trailing
	 * comma. An empty list or a joined string that is empty publishes nothing.
	 */
	public void bindTags(GPushContextInfo contextInfo, List<String> listTags){
		if(!listTags.isEmpty()){
			//data format: tag1,tag2,tag3
			StringBuffer strTagsDataBuffer = new StringBuffer();
			int nListTagIndex = 0;
			for(String strTag : listTags){
				strTagsDataBuffer.append(strTag);
				if(nListTagIndex != listTags.size()-1){
					nListTagIndex++;
					//add the comma
					strTagsDataBuffer.append(',');
				}
			}
			String strTagsData = strTagsDataBuffer.toString();
			if(!strTagsData.isEmpty()){
				publish(contextInfo, PUBLISH_BIND_TAGS_TYPE, strTagsData);
			}
		}
	}
	
	/**
	 * Type 4 with empty data.
	 */
	public void unbindTags(GPushContextInfo contextInfo){
		publish(contextInfo, PUBLISH_UNBIND_TAGS_TYPE, "");
	}
	
	/**
	 * Publishes type 5 with the alias as data; an empty alias sends nothing.
	 */
	public void bindAlias(GPushContextInfo contextInfo, String strAlias){
		if(!strAlias.isEmpty()){
			//publish the alias tag
			publish(contextInfo, PUBLISH_BIND_ALIAS_TYPE, strAlias);
		}
	}

	/**
	 * Type 6 with empty data.
	 */
	public void unbindAlias(GPushContextInfo contextInfo){
			publish(contextInfo, PUBLISH_UNBIND_ALIAS_TYPE, "");
	}
	
	/**
	 * Type 100 with the decimal id; called from messageArrived's timer task for each pending key.
	 */
	private void confirmMessageReceived(GPushContextInfo contextInfo, int nMsgID){
		String strData = String.valueOf(nMsgID);
		publish(contextInfo, PUBLISH_RECEIVED_MESSAGE_TYPE, strData);
	}
	
	/**
	 * Type 101 acknowledgement for the given message id.
	 */
	public void userClickedNotification(GPushContextInfo contextInfo, int nMsgID){
		String strData = String.valueOf(nMsgID);
		publish(contextInfo, PUBLISH_NOTIFICATION_CLICKED_TYPE, strData);
	}
	
	/**
	 * Type 102 acknowledgement for the given message id.
	 */
	public void userCancelNotification(GPushContextInfo contextInfo, int nMsgID){
		String strData = String.valueOf(nMsgID);
		publish(contextInfo, PUBLISH_NOTIFICATION_REMOVED_TYPE, strData);
	}
	
	/**
	 * Parses a notification payload: msgId is read from the top level, and display fields from the
	 * nested "msg" object, where a missing openType, title or description becomes 0, "GPush" or
	 * "GPush Info". It hands the result to the processor only when the app's push info and context
	 * info both exist, push is not stopped and the current time is within push time. A malformed
	 * payload raises a JSONException, which is printed, and nothing is delivered.
	 */
	private void processNotificationReceived(final String strPackageName, String strPayLoad){
		if(null != m_msgProcessor){
			try {
				GPushBaseUtility.doPushServiceLogger(String.format("into processNotificationReceived"));
				JSONObject jsonPayLoadObj = new JSONObject(strPayLoad);
				GPushNotificationMsgInfo msgInfo = new GPushNotificationMsgInfo();
				msgInfo.m_strPackageName = strPackageName;
				// isNull is true both for a missing key and for an explicit JSON null.
				boolean bIsNoObj = jsonPayLoadObj.isNull("msgId");
				if(!bIsNoObj){
					msgInfo.m_nMsgID = jsonPayLoadObj.getInt("msgId");
				}
				
			
				bIsNoObj = jsonPayLoadObj.isNull("msg");
				if(!bIsNoObj){
				    JSONObject jsonMsgObj = jsonPayLoadObj.getJSONObject("msg");
				    bIsNoObj = jsonMsgObj.isNull("openType");
				    if(!bIsNoObj){
				    	msgInfo.m_nOpenType = jsonMsgObj.getInt("openType");
				    }
				    else{
				    	//default value
				    	msgInfo.m_nOpenType = 0;
				    }
				    
				    bIsNoObj = jsonMsgObj.isNull("title");
				    if(!bIsNoObj){
				    	msgInfo.m_strNotificationTitle = jsonMsgObj.getString("title");
				    }
				    else{
				    	msgInfo.m_strNotificationTitle = "GPush";
				    }
				    
				    bIsNoObj = jsonMsgObj.isNull("notifBuilderId");
				    if(!bIsNoObj){
				    	 msgInfo.m_nBuilderId = jsonMsgObj.getInt("notifBuilderId");
				    }
					
				   bIsNoObj = jsonMsgObj.isNull("notifBasicStyle");
				   if(!bIsNoObj){
					    msgInfo.m_nBasicStyle = jsonMsgObj.getInt("notifBasicStyle");
					}
					
				   bIsNoObj = jsonMsgObj.isNull("pkgContent");
				   if(!bIsNoObj){
					   msgInfo.m_strUri = jsonMsgObj.getString("pkgContent");
					}
					
				   bIsNoObj = jsonMsgObj.isNull("url");
				   if(!bIsNoObj){
						msgInfo.m_strUrl = jsonMsgObj.getString("url");
						}
				   
				   bIsNoObj = jsonMsgObj.isNull("description");
				   if(!bIsNoObj){
				    	msgInfo.m_strNotificationContents = jsonMsgObj.getString("description");
				    }
				    else{
				    	msgInfo.m_strNotificationContents = "GPush Info";
				    }
				   
				   bIsNoObj = jsonMsgObj.isNull("customContent");
				   if(!bIsNoObj){
				    	msgInfo.m_strNotificationExtra = jsonMsgObj.getString("customContent");
				    }
					
				}
				
				// Without a push info manager the parsed notification is dropped without a log
				// entry.
				if(null != m_contextPushInfoMgr){
					GPushBaseUtility.doPushServiceLogger("context push info mgr is ok.");
					GPushContextPushInfo contextPushInfo = m_contextPushInfoMgr.getContextPushInfo(strPackageName);
					GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strPackageName);
					if((null != contextPushInfo)&&(null != contextInfo)){
						if(!m_contextPushInfoMgr.isPushStopped(contextInfo)){
							if(m_contextPushInfoMgr.isInPushTime(contextInfo, null)){
								//inject the received message arg
								GPushBaseUtility.doPushServiceLogger(String.format("msg processor will process the notification."));
								m_msgProcessor.processNotificationReceived(m_context, contextPushInfo, msgInfo);
							}
							else{
								GPushBaseUtility.doPushServiceLogger(String.format("current time is not in the push time."));
							}
						}
						else{
							GPushBaseUtility.doPushServiceLogger(String.format("current time is not in the push time."));
						}
					}
					else{
						GPushBaseUtility.doPushServiceLogger(String.format("the app %s is not register, maybe it is uninstalled.", strPackageName));
					}
				}
				
		    } catch (JSONException e) {
				e.printStackTrace();
			} 
			
		}
	}

	/**
	 * Parses a custom message, taking msgId and "msg" from the top level. Unlike notifications it
	 * checks only that push is not stopped, not the push-time window, before handing the message
	 * to the processor.
	 */
	private void processCustomMsgReceived(String strPackageName, String strPayLoad){
		if(null != m_msgProcessor){
			try {
				JSONObject jsonPayLoadObj = new JSONObject(strPayLoad);
				GPushCustomMsgInfo msgInfo = new GPushCustomMsgInfo();
				boolean bIsNoObj = jsonPayLoadObj.isNull("msgId");
				if(!bIsNoObj){
					msgInfo.m_nMsgID = jsonPayLoadObj.getInt("msgId");
				}
				
				bIsNoObj = jsonPayLoadObj.isNull("msg");
				if(!bIsNoObj){
					msgInfo.m_strMsgExtra = jsonPayLoadObj.getString("msg");
				}
				
				msgInfo.m_strPackageName = strPackageName;
				if(null != m_contextPushInfoMgr){
					GPushContextPushInfo contextPushInfo = m_contextPushInfoMgr.getContextPushInfo(strPackageName);
					GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strPackageName);
					if((null != contextPushInfo)&&(null != contextInfo)){
						if(!m_contextPushInfoMgr.isPushStopped(contextInfo)){
							//inject the received message arg
							m_msgProcessor.processCustomMsgReceived(m_context, contextPushInfo, msgInfo);
						}
						else{
							GPushBaseUtility.doPushServiceLogger(String.format("current push is stopped."));
						}
					}
				}
		    } catch (JSONException e) {
				e.printStackTrace();
			} 
			
		}
	}
	
	/**
	 * Starts a thread that waits a random 0 to 300 s before each attempt, for example
	 * Math.random() of 0.25 gives a 75000 ms wait, and retries until connected, then binds aliases
	 * and tags again for every stored app. The method itself returns false at once, before any
	 * attempt has run.
	 */
	private boolean reconnectServer(){
	
		Thread threadConnect = new Thread(new Runnable() {

			@Override
			public void run() {
				boolean bIsConnectSucceed = false;
				while(!bIsConnectSucceed){
					//generate a random interval,first,so reduce the server pressure.
					double dReconectInterval = (Math.random()*MAX_LOST_RECONNECT_SERVER_INTERVAL);
					long lSleepInterval = (long)dReconectInterval;
					try {
						Thread.sleep(lSleepInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Returns true at once if another thread has already set the connection flag.
					bIsConnectSucceed = connectServer();
					if(bIsConnectSucceed){
						break;
					}
				}
				//bind the alias and tags
				if(null != m_contextPushInfoMgr){
					List<GPushContextPushInfo> listPushInfos =
					m_contextPushInfoMgr.getAllAppPushInfos();
					for(GPushContextPushInfo pushInfo : listPushInfos){
						bindAliasAndTags(pushInfo);
					}
				}
			}
			
		});
		
		threadConnect.start();
		
		return false;
		
	}
	
	/**
	 * Paho callback shared by every client this wrap creates.
	 */
	private class MQTTCallbackImpl implements MqttCallback {

		@Override
		public void connectionLost(Throwable cause) {
			GPushBaseUtility.doPushServiceLogger(String.format("in mqtt connect lost, current mqtt obj is: %s", GPushMqttInteractiveWrap.this.toString()));
			//connection bad, we should reconnect connect server.
			m_bIsConnectAccessServer = false;
			reconnectServer();
		}

		@Override
		public void messageArrived(String strTopic, MqttMessage mqttMsg) throws Exception {
			String strMsg = StringEscapeUtils.unescapeHtml(new String(mqttMsg.getPayload()));
			GPushBaseUtility.doPushServiceLogger(String.format("in mqtt message Arrived, current mqtt obj is: %s", GPushMqttInteractiveWrap.this.toString()));
			GPushBaseUtility.doPushServiceLogger(String.format("in mqtt message Arrived, topic is:%s, msg is: %s", strTopic, strMsg));
			JSONObject jsonPayLoadObj = new JSONObject(strMsg);
			MsgFilterKey msgFilterKey = new MsgFilterKey();
			msgFilterKey.m_strPackageName = strTopic;
			int nMsgId = 0;
			int nType  = 0;
			// If msgId or type is present but not an int, the JSONException is swallowed and the
			// value stays 0, so such a message goes ahead with id 0 and type 0, that is, as a
			// notification.
			try {
				boolean bIsNoObj = jsonPayLoadObj.isNull("msgId");
				if(bIsNoObj){
					return;//invalid payload
				}
				nMsgId = jsonPayLoadObj.getInt("msgId");
				msgFilterKey.m_nMsgId = nMsgId;
				bIsNoObj = jsonPayLoadObj.isNull("type");
				if(!bIsNoObj){
					nType = jsonPayLoadObj.getInt("type");
				}
			} catch (JSONException e) {
				
			}
			
			// Locked because timer threads read and clear this list.
			synchronized(m_objLockReceivedMsgs){
				m_listReceivedMsgs.add(msgFilterKey);
			}
			// Each message gets its own timer that cancels itself after one run; whichever timer
			// fires first acknowledges every pending key, so later timers may find the list empty.
			// Repeats are queued too, since this happens before the repeat check, so they are
			// acknowledged again.
			Timer timer =new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized(m_objLockReceivedMsgs){
						if(null != m_contextPushInfoMgr){
							for(MsgFilterKey msgInfo : m_listReceivedMsgs){
								GPushContextInfo  contextInfo = m_contextPushInfoMgr.getContextInfo(msgInfo.m_strPackageName);
								if(null != contextInfo){
									confirmMessageReceived(contextInfo,msgInfo.m_nMsgId);
								}
							}
						}
						
						//clear the queue.
						m_listReceivedMsgs.clear();
					}
					timer.cancel();
				}
			}, 1000);
		  
			if(m_setReceivedMsgs.contains(msgFilterKey)){
				//repeated msg discard it
				String strInfo = String.format("current msg is received before, the msg id is: %d", nMsgId);
				GPushBaseUtility.doPushServiceLogger(strInfo);
			
			}
			else{
				
				//insert the msg
				m_setReceivedMsgs.add(msgFilterKey);
				// Type 0 goes to the notification handler and 1 to the custom-message handler; -1
				// and any other value do nothing beyond the repeat bookkeeping above.
				switch(nType){
					case RECEIVED_SERVER_NOTIFICATION:
							processNotificationReceived(strTopic, strMsg);
						break;
					case RECEIVED_SERVER_CUSTOM_MSG:
							processCustomMsgReceived(strTopic, strMsg);
						break;
					case RECEIVED_SERVER_ERROR:
						break;
					default:
						break;
				}
			}
			
			
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			MqttMessage mqttMsg = null;
			try {
				mqttMsg = token.getMessage();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			if(null != mqttMsg){
			    StringEscapeUtils.unescapeHtml(new String(mqttMsg.getPayload()));
			}
		}
	}
}
