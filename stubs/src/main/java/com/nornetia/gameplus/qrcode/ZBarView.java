/* Stand-in for the ZBar decoding scanner view (camera scan library; the camera is a device): a plain QRCodeView. */
package com.nornetia.gameplus.qrcode;

import android.content.Context;
import android.util.AttributeSet;

public class ZBarView extends QRCodeView {
	public ZBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
