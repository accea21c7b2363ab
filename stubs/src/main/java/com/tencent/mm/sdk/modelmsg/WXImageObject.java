/* Stand-in for the WeChat open SDK (the WeChat app is another program on the phone): an image in a shared message. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
}
