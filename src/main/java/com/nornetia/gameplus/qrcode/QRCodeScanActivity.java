/*
 * Runs a camera scanner and routes each decoded code by splitting it at '?' into a header and a
 * "codeKey=value" part. Malformed or unsupported codes finish the activity and pass the raw text
 * to the stored callback with -10869639. The close button and the back key report -10869640 with
 * empty qrdata. A valid code stores its parts and this activity in QRCodeStaticField, which the
 * login dialog and the pay callbacks read later. A login code opens the confirmation dialog. A pay
 * code posts to the confirm-pay URL and, on status 0, starts a payment using order fields from the
 * response JSON.
 */
package com.nornetia.gameplus.qrcode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.HttpCallback;
import com.nornetia.gameplus.utils.ResourceFinder;
import com.nornetia.gameplus.utils.log.Log;
import com.quararex.ghome.sdk.GHome;
import com.quararex.ghome.sdk.common.GHomeApiBase;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * zbar扫码界面
 */
public class QRCodeScanActivity extends Activity implements QRCodeView.Delegate
{
	private static final String TAG = QRCodeScanActivity.class.getSimpleName();
	private QRCodeView mQRCodeView;
	/**
	 * Headers must match these constants exactly; the earlier "sdo" prefix check only chooses
	 * which error message is reported.
	 */
	private final String TYPE_LOGIN = "sdo://login";
	private final String TYPE_PAY = "sdo://pay";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceFinder.getLayoutId(this, "gl_qrcodescan_activity"));
		// The cast needs the "zbarview" element in the layout to be a ZBarView.
		mQRCodeView = (ZBarView) findViewById(ResourceFinder.getId(this, "zbarview"));
		mQRCodeView.setDelegate(this);

		TextView closeBtn = (TextView) findViewById(ResourceFinder.getId(this, "btn_close"));
		closeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				QRCodeScanActivity.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						Map<String, String> data = new HashMap<String, String>();
						data.put("qrdata", "");
						QRCodeScanActivity.this.finish();
						// The activity is finished before the callback runs, so the game receives
						// the cancel after the scanner has started closing.
						GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869640, "二维码扫描取消", data);
					}
				});
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The camera is started on every resume and stopped in onPause, so it is held only while
		// the activity is in the foreground.
		mQRCodeView.showScanRect();
		mQRCodeView.startCamera();
		mQRCodeView.startSpot();
	}

	@Override
	protected void onPause()
	{
		mQRCodeView.stopCamera();
		mQRCodeView.stopSpot();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mQRCodeView.onDestroy();
		super.onDestroy();
	}

	private void vibrate()
	{
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 200 ms, which requires the VIBRATE permission.
		vibrator.vibrate(200);
	}

	@Override
	public void onScanQRCodeSuccess(String qrcodeString)
	{
		Log.debug(TAG, "QRCodeScanActivity.onScanQRCodeSuccess() -> qrcodeString : " + qrcodeString + "\n");
		vibrate();
		// Restarts spotting right away, so the scanner keeps looking while this result is handled.
		mQRCodeView.startSpot();

		String[] qrParts = qrcodeString.split("[?]");
		if (qrParts.length < 2)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Map<String, String> data = new HashMap<String, String>();
					data.put("qrdata", qrcodeString);
					QRCodeScanActivity.this.finish();
					GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, "二维码内容格式错误", data);
				}
			});
		}
		else
		{
			final String header = qrParts[0];
			final String codeKey = qrParts[1];
			if (!header.startsWith("sdo"))
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Map<String, String> data = new HashMap<String, String>();
						data.put("qrdata", qrcodeString);
						QRCodeScanActivity.this.finish();
						GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, "二维码内容格式错误", data);
					}
				});
			}
			else if (!header.equals(TYPE_LOGIN) && !header.equals(TYPE_PAY))
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Map<String, String> data = new HashMap<String, String>();
						data.put("qrdata", qrcodeString);
						QRCodeScanActivity.this.finish();
						GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, "二维码内容格式不支持", data);
					}
				});
			}
			else
			{
				// "codeKey=abc" gives ["codeKey", "abc"] and is accepted. "codeKey=a=b" gives
				// three parts, and "codeKey=" gives one because split drops trailing empty
				// strings; both are rejected.
				String[] codeKeyPair = codeKey.split("=");
				if (codeKeyPair.length == 2 && codeKeyPair[0].equals("codeKey"))
				{
					final String trueCodeKey = codeKeyPair[1];
					QRCodeStaticField.qrString = qrcodeString;
					QRCodeStaticField.header = header;
					// codeKey keeps the whole pair, which is posted as a request body, while
					// trueCodeKey holds only the value, which is placed in the pay extras.
					QRCodeStaticField.codeKey = codeKey;
					QRCodeStaticField.trueCodeKey = trueCodeKey;
					QRCodeStaticField.qrcodeScanActivity = this;
					if (header.equals(TYPE_LOGIN))
					{
						QRCodeLoginConfirmDialog qrCodeLoginConfirmDialog = new QRCodeLoginConfirmDialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
						qrCodeLoginConfirmDialog.show();
					}
					else if (header.equals(TYPE_PAY))
					{
						// Here the extend value goes in a parameter named qrcodeExtend, whereas
						// the login dialog sends it as extend.
						GamePlus.my_doPostRequest(this, this, QRCodeStaticField.getConfirmPayQRCodeUrl(), codeKey + "&qrcodeExtend=" + QRCodeStaticField.qrcodeExtend, new HttpCallback()
						{
							@Override
							public void callback(int statusCode, String responseMsg, Map<?, ?> responseParams)
							{
								if (statusCode == 0)
								{
									try
									{
										// A missing or non-string "data" value, or JSON that fails
										// to parse, lands in the catch below, where it is only
										// printed; nothing is shown or reported.
										String dataStr = (String) responseParams.get("data");
										JSONObject json = new JSONObject(dataStr);

										// optString returns "" for absent keys, so missing order
										// fields reach pay as empty strings.
										final String orderid = json.optString("orderId");
										final String areaid = json.optString("areaId");
										final String productid = json.optString("productId");
										final String extend = json.optString("extend");

										QRCodeScanActivity.this.runOnUiThread(new Runnable()
										{
											public void run()
											{
												QRCodeScanActivity.this.finish();
												JSONObject jsonObject = new JSONObject();
												try
												{
													// This JSON is serialized and passed to pay as its
													// extend argument.
													jsonObject.put("GHOME_CODE_KEY", QRCodeStaticField.trueCodeKey);
													jsonObject.put("GHOME_EXTEND", extend);
												}
												catch (JSONException e)
												{
													e.printStackTrace();
												}
												GHome.getInstance().pay(QRCodeStaticField.qrcodeActivity, orderid, areaid, productid, jsonObject.toString(), QRCodeStaticField.qrcodeCallback);

											}
										});
									}
									catch (Exception e)
									{
										e.printStackTrace();

									}
								}
								else
								{
									// resultMsg stays null when the data is not JSON or has no
									// resultMsg key, because getString throws; the generic failure
									// toast is then shown.
									String resultMsg = null;
									try
									{
										String dataStr = (String) responseParams.get("data");
										JSONObject json = new JSONObject(dataStr);
										resultMsg = json.getString("resultMsg");
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
									if (resultMsg != null && !resultMsg.equals(""))
									{
										// re-decode the message bytes as UTF-8
										try
										{
											// Turns each char back into one Latin-1 byte and
											// decodes the bytes as UTF-8, which recovers UTF-8
											// text that was earlier read as Latin-1.
											resultMsg = new String(resultMsg.getBytes("iso-8859-1"), "utf-8");
										}
										catch (UnsupportedEncodingException e)
										{
											e.printStackTrace();
										}
									}
									final String message = resultMsg;

									QRCodeScanActivity.this.runOnUiThread(new Runnable()
									{
										public void run()
										{
											if (message != null && !message.equals(""))
												Toast.makeText(QRCodeScanActivity.this, message, Toast.LENGTH_LONG).show();
											else
												Toast.makeText(QRCodeScanActivity.this, "获取支付参数失败", Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						});
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Map<String, String> data = new HashMap<String, String>();
								data.put("qrdata", QRCodeStaticField.qrString);
								QRCodeScanActivity.this.finish();
								GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, "二维码内容为非登录，非支付格式", data);
							}
						});
					}
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Map<String, String> data = new HashMap<String, String>();
							data.put("qrdata", qrcodeString);
							QRCodeScanActivity.this.finish();
							GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869639, "二维码内容格式不支持", data);
						}
					});
				}
			}
		}
	}

	@Override
	public void onScanQRCodeOpenCameraError()
	{
		// The failure is only logged; the activity stays open and no callback is made.
		Log.error(TAG, "打开相机出错");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Unlike the close button, this does not call finish itself; closing is left to the
			// superclass's handling of the key.
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Map<String, String> data = new HashMap<String, String>();
					data.put("qrdata", "");
					GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, -10869640, "二维码扫描取消", data);
				}
			});
		}
		return super.onKeyDown(keyCode, event);
	}
}
