/* Stand-in for the WeChat open SDK (the WeChat app is another program on the phone): a web page in a shared message. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
