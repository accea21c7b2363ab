/* Stand-in for the WeChat open SDK (the WeChat app is another program on the phone): a video link in a shared message. */
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
