/*
 * Tests the QR scan activity without a camera. Each test calls onScanQRCodeSuccess with a decoded
 * string or clicks the close button, then drains the main looper. It checks the codes the static
 * callback received and that the activity is finishing. setUp puts a plain host Activity and a
 * recording callback into QRCodeStaticField before it builds the scan activity.
 */
package com.nornetia.gameplus.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.nornetia.bop.R;
import com.nornetia.gameplus.GamePlus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The QR screens, the camera played by calling the scanner's Delegate with a decoded string. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {
	/**
	 * Holds the codes and result maps the callback received, in call order; the message argument
	 * is dropped.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private QRCodeScanActivity scan;

	@Before
	public void setUp() {
		QRCodeStaticField.qrcodeActivity = Robolectric.setupActivity(Activity.class);
		QRCodeStaticField.qrcodeCallback = (code, message, result) -> {
			codes.add(code);
			data.add(result);
		};
		scan = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginCodeConfirmedCallsBackWithQrData() {
		scan.onScanQRCodeSuccess("sdo://login?codeKey=K");
		// A login code shows a dialog, read back through ShadowDialog, and the test goes on by
		// clicking its confirm button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.login_confirm).performClick();
		// Drains posted tasks so the callback, the dialog dismissal and finish have all run before
		// the asserts.
		idle();
		assertEquals(List.of(-10869637), codes);
		assertEquals("sdo://login?codeKey=K", data.get(0).get("qrdata"));
		assertFalse(dialog.isShowing());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void payCodeFetchesParametersAndStartsGHomePay() {
		// Cleared so the assert below proves that this scan set it.
		GamePlus.payCdKey = null;
		scan.onScanQRCodeSuccess("sdo://pay?codeKey=K");
		idle();
		// The codeKey value lands in GamePlus.payCdKey, and the pay path answers PAY_UNAVAILABLE
		// in this environment.
		assertEquals("K", GamePlus.payCdKey);
		assertEquals(List.of(GamePlus.PAY_UNAVAILABLE), codes);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void closeButtonCallsBackCancel() {
		scan.findViewById(R.id.btn_close).performClick();
		idle();
		assertEquals(List.of(-10869640), codes);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void malformedOrUnknownCodesCallBackFormatError() {
		// Each string breaks one part of the form: no scheme, another scheme, another host, an
		// empty key, another parameter name, or a value holding an extra equals sign.
		String[] bad = {"nosuch", "http://x?codeKey=K", "sdo://share?codeKey=K", "sdo://login?codeKey=",
				"sdo://login?key=K", "sdo://login?codeKey=K=1"};
		for (String code : bad) {
			codes.clear();
			// Builds a fresh activity for each code, since the previous one is already finishing.
			QRCodeScanActivity activity = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
			activity.onScanQRCodeSuccess(code);
			idle();
			// Passing the code as the assertion message names the input that failed.
			assertEquals(code, List.of(-10869639), codes);
			assertTrue(code, activity.isFinishing());
		}
	}
}
