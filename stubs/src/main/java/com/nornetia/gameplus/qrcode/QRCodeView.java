/* Stand-in for the QR code scanner view of the camera scan library (the camera is a device): a View that keeps
 * its Delegate; the camera and the scan-line calls do nothing. A test plays the camera by calling the Delegate
 * with a decoded string. */
package com.nornetia.gameplus.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class QRCodeView extends View {
	public interface Delegate {
		void onScanQRCodeSuccess(String result);

		void onScanQRCodeOpenCameraError();
	}

	protected Delegate mDelegate;

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public void showScanRect() {
	}

	public void startCamera() {
	}

	public void stopCamera() {
	}

	public void startSpot() {
	}

	public void stopSpot() {
	}

	public void onDestroy() {
		mDelegate = null;
	}
}
