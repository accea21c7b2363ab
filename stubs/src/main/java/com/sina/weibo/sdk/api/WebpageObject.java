/* Stand-in for the Sina Weibo SDK (the Weibo app is another program on the phone): a web page in a Weibo message. */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
