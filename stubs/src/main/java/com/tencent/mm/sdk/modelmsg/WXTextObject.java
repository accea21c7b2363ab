/* Stand-in for the WeChat open SDK (the WeChat app is another program on the phone): a text in a shared message. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
