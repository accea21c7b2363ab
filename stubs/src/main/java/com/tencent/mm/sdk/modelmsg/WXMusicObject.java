/* Stand-in for the WeChat open SDK (the WeChat app is another program on the phone): a music link in a shared message. */
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
