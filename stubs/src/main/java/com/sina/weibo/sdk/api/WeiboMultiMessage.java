/* Stand-in for the Sina Weibo SDK (the Weibo app is another program on the phone): a shared Weibo message. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
