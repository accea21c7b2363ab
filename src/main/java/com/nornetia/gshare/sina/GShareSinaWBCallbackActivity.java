/*
 * Receives the result the Weibo client sends back after a share. Whenever the activity is created
 * or given a new intent, it fetches the Weibo engine from GShareInterface, re-initialises it with
 * the Sina platform config, and passes the current intent to the engine. The engine has the SDK
 * parse that intent and call back onResponse here, which forwards the result to the engine and
 * closes the activity.
 */
package com.nornetia.gshare.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nornetia.gshare.GShareInterface;
import com.nornetia.gshare.GSharePlatformConfig;
import com.nornetia.gshare.GSharePlatformType;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class GShareSinaWBCallbackActivity extends Activity implements IWeiboHandler.Response
{
	/**
	 * 来自新浪微博客户端的回调请求数据，由GShare封装的新浪微博操作引擎
	 */
	protected GShareSinaWBEngine m_sinaWBEngine = null;
	
	/**
	 * 构造函数
	 */
	public GShareSinaWBCallbackActivity()
	{
		super();
	}
	
    @Override  
    protected void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);  
        initSinaWBEngine();
    }
    
    /**  
     * @see {@link Activity#onNewIntent}  
     */  
    @Override  
    protected final void onNewIntent(Intent intent)  
    {  
        super.onNewIntent(intent);  
        // Replaces the stored intent so that initSinaWBEngine, which reads getIntent(), handles
        // this new response rather than the one the activity was first started with.
        setIntent(intent);
        initSinaWBEngine();
    }
    
    /**
     * 初始化新浪微博调用引擎
     */
    private void initSinaWBEngine()
    {
        // 从GShare对象中，找到新浪微博的操作引擎
    	GShareInterface shareAPI = GShareInterface.getInstance(getApplicationContext());
        if(shareAPI != null)
        {
        	m_sinaWBEngine = (GShareSinaWBEngine) shareAPI.getShareEngine(GSharePlatformType.SINA_WB_PLATFORM);
        	// 如果引擎初始化成功
        	if(m_sinaWBEngine != null)
        	{
        		// 调用初始化方法
        		m_sinaWBEngine.onCreate(getApplicationContext(), 
        				GSharePlatformConfig.getPlatform(GSharePlatformType.SINA_WB_PLATFORM));
        	}
        }
        if(getIntent() != null)
        {
        	handleIntent(getIntent());
        }
    }

    /**
     * 处理当前的请求
     * @param intent
     */
	protected void handleIntent(Intent intent)
	{
		m_sinaWBEngine.onNewIntent(intent, this);
	}

	/**
	 * 新浪微博分享回调处理
	 */
	@Override
	public void onResponse(BaseResponse baseResponse)
	{
		m_sinaWBEngine.onResponse(baseResponse);
		
		// The activity exists only to relay one response, so it closes once the result has been
		// passed on.
		finish();
	}
}
