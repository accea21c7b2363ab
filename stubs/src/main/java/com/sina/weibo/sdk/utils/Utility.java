/* Stand-in for the Sina Weibo SDK (the Weibo app is another program on the phone): helpers. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
