/* Stand-in for the Sina Weibo SDK (the Weibo app is another program on the phone): the text of a Weibo message. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
