/* Stand-in for the Sina Weibo SDK (the Weibo app is another program on the phone): the image of a Weibo message. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
