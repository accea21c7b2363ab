/*
 * Asks the user to confirm or cancel a QR-code login that the scan activity has already parsed.
 * Confirm posts the stored codeKey pair and qrcodeExtend value to the confirm-login URL. On status
 * 0 it closes the scan activity and passes the scanned string to the stored game callback; any
 * other status shows a failure toast. Cancel only dismisses the dialog and shows a toast.
 * Everything is read from static fields in QRCodeStaticField, so the scan activity must fill them
 * before calling show().
 */
package com.nornetia.gameplus.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.HttpCallback;
import com.nornetia.gameplus.utils.ResourceFinder;
import com.quararex.ghome.sdk.common.GHomeApiBase;

import java.util.HashMap;
import java.util.Map;

public class QRCodeLoginConfirmDialog extends Dialog
{
	private Activity context;
	/**
	 * Resolved in the constructor so that onCreate can inflate it; it stays 0 until then.
	 */
	protected int initLayoutId = 0;

	public QRCodeLoginConfirmDialog(Activity context, int theme)
	{
		super(context, theme);
		this.context = context;
		this.setOwnerActivity(context);
		// The layout is looked up by name at runtime, so a layout with this name must exist in the
		// host package.
		initLayoutId = ResourceFinder.getLayoutId(context,"gl_qrcode_login_confirm");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(initLayoutId);
		init();
    }
	
	public void init()
	{
		// Ids are resolved by name, so if the layout lacks either id, findViewById returns null
		// and the setOnClickListener call below throws.
		Button loginConfirmButton = (Button)findViewById(ResourceFinder.getId(context, "login_confirm"));
		Button loginCancelButton = (Button)findViewById(ResourceFinder.getId(context, "login_cancel"));

		loginConfirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The body reuses the stored pair, so "codeKey=abc" plus an extend of "X" is sent
				// as "codeKey=abc&extend=X".
				GamePlus.my_doPostRequest(this,context, QRCodeStaticField.getConfirmLoginQRCodeUrl(), QRCodeStaticField.codeKey + "&extend=" + QRCodeStaticField.qrcodeExtend, new HttpCallback()
				{
					@Override
					public void callback(int statusCode, String responseMsg, Map<?, ?> responseParams)
					{
						// Dismissing before the status check closes the dialog on both success and
						// failure.
						dismiss();
						if (statusCode == 0)
						{
							// Posted through qrcodeScanActivity so finishing and the game callback run on
							// its UI thread, whatever thread delivers the reply.
							QRCodeStaticField.qrcodeScanActivity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									Map<String, String> data = new HashMap<String, String>();
									data.put("qrdata", QRCodeStaticField.qrString);

									QRCodeStaticField.qrcodeScanActivity.finish();
									GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869637, "扫码登录成功", data);
								}
							});
						}
						else
						{
							QRCodeStaticField.qrcodeScanActivity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									Toast.makeText(QRCodeStaticField.qrcodeScanActivity, "QRCODE_DEBUG扫码登录失败！！！", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				});
				
			}
		});

		loginCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends no request and makes no game callback; the scan activity stays open.
				dismiss();
				QRCodeStaticField.qrcodeScanActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(QRCodeStaticField.qrcodeScanActivity, "扫码登录取消！！！", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
}
