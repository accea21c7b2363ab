/*
 * Shares content to WeChat, either to a friend or to moments depending on the platform config it
 * gets. onCreate must run first: it creates the IWXAPI from the config's app ID and registers it.
 * share then checks the setup, turns a GShare media object into a WXMediaMessage, tags the request
 * with a timestamped transaction and sends it. The result arrives later through the callback
 * activity into m_wxAPIEventHandler, which matches the transaction and calls onShareCallback to
 * report complete, cancel or error to the listener that share saved. Two flags record whether a
 * share is running and whether its result has arrived, and handleShareCompleteStayWX reads them to
 * report a delayed success.
 */
package com.nornetia.gshare.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nornetia.gshare.GShareBaseEngine;
import com.nornetia.gshare.GSharePlatformConfig;
import com.nornetia.gshare.GSharePlatformType;
import com.nornetia.gshare.listener.GShareListener;
import com.nornetia.gshare.share_media.GShareBaseMedia;
import com.nornetia.gshare.share_media.GShareTextMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKImageMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKMusicMedia;
import com.nornetia.gshare.share_media.GShareVendorSDKVideoMedia;
import com.nornetia.gshare.share_media.GShareWebMedia;
import com.nornetia.gshare.util.GShareBaseUtility;
import com.nornetia.gshare.util.GShareBitmapUtils;
import com.nornetia.gshare.util.GShareLogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class GShareWXEngine extends GShareBaseEngine {
    /**
     * 分享到微信平台的图片最大长度
     */
    private static final int sm_nMaxLenImageSupported = 512 * 1024;
    
    /**
     * 分享到微信平台的图片缩略图最大长度
     */
    private static final int sm_nMaxLenThumbSupported = 32 * 1024;
    
    /**
     * Stays null until onCreate runs; isInstall and share both dereference it.
     */
    private IWXAPI m_wxApi;
    private Context m_context;
    private GSharePlatformConfig.GShareWeiXinPlatform m_platform;
    // 记录最后一次消息的transaction，用于匹配分享回调
    private String m_lastTransaction = "";    
    // 是否已收到分享回调结果
    private boolean m_bIsReceivedShareRet = false;
    // 分享流程是否正在进行
    private boolean m_bIsShareProcessRunning = false;
    private Activity m_activity;
    private GShareListener m_shareListener;
    
    // 微信回调处理
    private IWXAPIEventHandler m_wxAPIEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onResp(BaseResp resp) {
            // Matching on the transaction lets the friend and moments engines both receive the
            // same response while only the engine whose request produced it reacts.
            if(m_lastTransaction.equals(resp.transaction)) {
                int nResponseType = resp.getType();
                
                // The type value 2 is treated as a send-message response, and only that type is
                // cast and handled; every other type is ignored.
                switch (nResponseType) {
                // 发送消息到微信的响应
                case 2:
                    onShareCallback((SendMessageToWX.Resp)resp);
                    break;
                default:
                    break;
                }                        
            }
        }
        @Override
        public void onReq(BaseReq req) {
        }
    };
    
    @Override
    public void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform) {
        m_context = context;
        m_platform = (GSharePlatformConfig.GShareWeiXinPlatform)platform;
        // The application context is used so the API instance does not hold on to the caller's
        // activity.
        m_wxApi = WXAPIFactory.createWXAPI(m_context.getApplicationContext(), m_platform.getAppID());
        m_wxApi.registerApp(m_platform.getAppID());
    }

    @Override
    public boolean isInstall() {
        return m_wxApi.isWXAppInstalled();
    }

    /**
     * When a share is running, starts a background thread that waits 3000 ms. If no result has
     * arrived by then, it reports completion to the listener and clears both flags, so one share
     * never gets two results from this path.
     */
    public void handleShareCompleteStayWX() {
        if (m_bIsShareProcessRunning) {
            // 3秒后仍未收到分享结果时视为分享成功
            Thread threadForRefresh = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        // Only the friend platform gets this delayed completion; a moments engine
                        // passes through without calling the listener.
                        if (GSharePlatformType.WEIXIN_PLATFORM == m_platform.getPlatformType() && 
                                m_shareListener != null && !m_bIsReceivedShareRet) {
                            m_shareListener.onComplete(GSharePlatformType.WEIXIN_PLATFORM);
                            m_bIsReceivedShareRet = true;
                            m_bIsShareProcessRunning = false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            threadForRefresh.start();
        }
    }

    @Override
    public void share(Activity activity, GShareBaseMedia shareMedia, GShareListener shareListener) {        
       String strErrMsg = null;
        
        // The app ID is checked before any flags or the listener are stored, so this early return
        // leaves the earlier share state as it was.
        if (m_platform.getAppID() == null) {
            strErrMsg = "微信平台暂未设置其APPID相关信息，导致分享失败。";
            GShareLogUtils.e(strErrMsg);
            if (shareListener != null) {
                shareListener.onError(m_platform.getPlatformType(), strErrMsg);
            }
            return ;
        } else if (this.m_context != null) {
            GShareBaseUtility.doLogger("into weixin share engine share API, current package name is:" + this.m_context.getPackageName() + ", app signature is: " + GShareBaseUtility.getSignatureMD5(this.m_context)
                    + ", weixin app id is:" + m_platform.getAppID());
        }
        
        // Flags are reset before the install check, and every later early return clears the
        // running flag again.
        m_bIsReceivedShareRet = false;
        m_bIsShareProcessRunning = true;
        
        // 保存发起分享的activity
        m_activity = activity;
        // 设置此次分享回调
        m_shareListener = shareListener;
        
        
        if (!isInstall()) {
            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), "微信APP未安装。");
            }
            GShareLogUtils.e("wx not install");
            m_bIsShareProcessRunning = false;
            return;
        } else if (m_wxApi == null) {
            strErrMsg = "创建IWXAPI实例失败，当前应用可能未在腾讯微信接入平台审核通过。";
            GShareLogUtils.e(strErrMsg);
            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), strErrMsg);
            }
            m_bIsShareProcessRunning = false;
            return;
        }
        
        WXMediaMessage wxMediaMsg = new WXMediaMessage();
        String strMediaType = null;
        
        // 微信分享场景，使用分享的媒体资源类别来分
        if (shareMedia instanceof GShareWebMedia) {
            // 网页分享
            GShareWebMedia webMedia = (GShareWebMedia)shareMedia;
            strMediaType = "webpage";
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = webMedia.getWebPageUrl();
            wxMediaMsg.mediaObject = webObj;
            wxMediaMsg.title = webMedia.getTitle();
            wxMediaMsg.description = webMedia.getDescription();
            wxMediaMsg.thumbData = GShareBitmapUtils.bitmap2Bytes(webMedia.getThumb());
        } else if (shareMedia instanceof GShareTextMedia) {
            // text
            GShareTextMedia textMedia = (GShareTextMedia)shareMedia;
            strMediaType = "text";
            WXTextObject textObj = new WXTextObject();
            textObj.text = textMedia.getText();
            wxMediaMsg.mediaObject = textObj;
            wxMediaMsg.description = textMedia.getText();
        } else if (shareMedia instanceof GShareVendorSDKImageMedia) {
            // image
            GShareVendorSDKImageMedia imagemedia = (GShareVendorSDKImageMedia)shareMedia;
            strMediaType = "image";
            WXImageObject imgObj = new WXImageObject();

            // image max support length: 512K.
            imgObj.imageData = GShareBitmapUtils.compressBitmap(imagemedia.getImage(), sm_nMaxLenImageSupported);

            wxMediaMsg.mediaObject = imgObj;
            // 缩略图 200*200
            Bitmap thumb = Bitmap.createScaledBitmap(imagemedia.getImage(), 200, 200, true);
            wxMediaMsg.thumbData = GShareBitmapUtils.bitmap2Bytes(thumb);
            wxMediaMsg.title = imagemedia.getTitle();
            wxMediaMsg.description = imagemedia.getDescription();
            thumb.recycle();

            // The caller's bitmap is recycled here, so it cannot be drawn or shared again after
            // this call.
            imagemedia.getImage().recycle();
        } else if (shareMedia instanceof GShareVendorSDKMusicMedia) {
            // 分享音乐
            GShareVendorSDKMusicMedia musicMedia = (GShareVendorSDKMusicMedia)shareMedia;
            strMediaType = "music";
            WXMusicObject musicObj = new WXMusicObject();
            musicObj.musicUrl = musicMedia.getMusicUrl();
            wxMediaMsg.mediaObject = musicObj;
            wxMediaMsg.title = musicMedia.getTitle();
            wxMediaMsg.description = musicMedia.getDescription();
            wxMediaMsg.thumbData = GShareBitmapUtils.bitmap2Bytes(musicMedia.getThumb());
        } else if (shareMedia instanceof GShareVendorSDKVideoMedia) {
            // 分享视频
            GShareVendorSDKVideoMedia videoMedia = (GShareVendorSDKVideoMedia)shareMedia;
            strMediaType = "video";
            WXVideoObject videoObj = new WXVideoObject();
            videoObj.videoUrl = videoMedia.getVideoUrl();
            wxMediaMsg.mediaObject = videoObj;
            wxMediaMsg.title = videoMedia.getTitle();
            wxMediaMsg.description = videoMedia.getDescription();
            wxMediaMsg.thumbData = GShareBitmapUtils.bitmap2Bytes(videoMedia.getThumb());
        } else {
            // 其他媒体类型不支持
            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), "shareMedia error");
            }
            m_bIsShareProcessRunning = false;
            return;
        }

        // Thumbnails larger than 32 * 1024 = 32,768 bytes are compressed again; for example,
        // 40,000 bytes goes through compressBitmap with that limit, while a null or smaller
        // thumbnail is left as it is.
        if ((wxMediaMsg.thumbData != null ) && (wxMediaMsg.thumbData.length > sm_nMaxLenThumbSupported)) {
            wxMediaMsg.thumbData = GShareBitmapUtils.compressBitmap(wxMediaMsg.thumbData, sm_nMaxLenThumbSupported);
        }
        
        SendMessageToWX.Req wxSendReq = new SendMessageToWX.Req();
        wxSendReq.message = wxMediaMsg;
        wxSendReq.transaction = buildTransaction(strMediaType); // 添加一个transaction， 用于区分特定一次消息
        // The transaction is recorded before sending so the handler can recognise the response
        // when it arrives.
        m_lastTransaction = wxSendReq.transaction;
        // 设置分享朋友圈还是分享好友。0：分享好友，1：分享朋友圈
        if (m_platform.getPlatformType() == GSharePlatformType.WEIXIN_PLATFORM) {
            wxSendReq.scene = 0;
        }
        else if (m_platform.getPlatformType() == GSharePlatformType.WEIXIN_CIRCLE_PLATFORM) {
            wxSendReq.scene = 1;
        }
        
        // A successful send reports nothing yet; the outcome comes later through the event handler
        // or the delayed thread. Only an immediate refusal is reported here.
        if (!m_wxApi.sendReq(wxSendReq)) {
            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), "sendReq fail");
            }
            m_bIsShareProcessRunning = false;
            GShareBaseUtility.doLogger("wxapi sendReq failed.");
            GShareLogUtils.e("wxapi sendReq fail");
        }
    }

    protected void onShareCallback(SendMessageToWX.Resp resp) {
        // Marking the result as received stops the delayed thread in handleShareCompleteStayWX
        // from also reporting completion.
        m_bIsReceivedShareRet = true;
        m_bIsShareProcessRunning = false;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            if (m_shareListener != null) {
                GShareBaseUtility.doLogger("weixin share complete.");
                m_shareListener.onComplete(m_platform.getPlatformType());
            }
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            if (m_shareListener != null) {
                GShareBaseUtility.doLogger("weixin share canceled.");
                m_shareListener.onCancel(m_platform.getPlatformType());
            }
            break;
        default:
            // The message is built from the code and text; for example, errCode -3 with errStr
            // "fail" becomes "weixin share error (-3):fail".
            CharSequence szInfo = TextUtils.concat("weixin share error (",
                    String.valueOf(resp.errCode),
                    "):",
                    resp.errStr);
            if (m_shareListener != null) {
                m_shareListener.onError(m_platform.getPlatformType(), szInfo.toString());
            }
            GShareBaseUtility.doLogger("weixin share error, " + szInfo.toString());
            break;
        }
    }
    
    private String buildTransaction(final String type) {
        // With type "webpage" at millisecond 1234 the result is "webpage1234"; a null type gives
        // just "1234". Two shares of the same type in the same millisecond get the same value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * 获得IWXAPI实例
     */
    public IWXAPI getWXApi() {
        // Returns null if onCreate has not run yet; the callback activity checks for this before
        // calling handleIntent.
        return m_wxApi;
    }
    
    /**
     * 获得IWXAPIEventHandler，用于回调Activity处理微信回调
     */
    public IWXAPIEventHandler getWXEventHandler() {
        // Returns the same handler instance for the engine's whole lifetime, so it always refers
        // to this engine's transaction and listener.
        return m_wxAPIEventHandler;
    }
}
