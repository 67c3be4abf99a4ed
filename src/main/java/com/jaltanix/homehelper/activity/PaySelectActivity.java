/*
 * Lets the user choose a payment method (account balance, Alipay or WeChat) for an order, then
 * runs the payment. onCreate reads the order fields from the launching intent, and the token and
 * phone from shared preferences. A tap on the pay button posts them to a server endpoint chosen by
 * payType and payPage. Every HTTP callback turns the reply into a Message on handler, whose what
 * code picks the next step: a WeChat PayReq, an Alipay PayTask on a worker thread, or the result
 * screen. Balance and Alipay outcomes reach WXPayEntryActivity as a "payresult" extra from 1 to 4,
 * and this screen then finishes.
 */
package com.jaltanix.homehelper.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jaltanix.aliPayUtils.PayResult;
import com.jaltanix.homehelper.activity.wxapi.WXPayEntryActivity;
import com.jaltanix.passwordView.OnPasswordInputFinish;
import com.jaltanix.passwordView.PasswordView;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectActivity extends AppCompatActivity implements
		View.OnClickListener {

	/**
	 * Two pairs of panels swap visibility: selectLayout (the method list) against payLayout (the
	 * summary with the pay button), and inputLayout (password entry) against payFullLayout.
	 */
	LinearLayout selectLayout;
	LinearLayout payLayout;
	ImageView closeImg;
	ImageView backImg;

	LinearLayout accountLayout;
	LinearLayout alipayLayout;
	LinearLayout wechatLayout;

	ImageView accountImg;
	ImageView alipayImg;
	ImageView wechatImg;

	LinearLayout showSelectLayout;
	TextView payText;
	Button payButton;

	/**
	 * Set by requestPayment and requestWechatOrder and dismissed in handler cases 0, 2, 3 and 4;
	 * on a path that shows no dialog it may be null or still refer to an earlier one.
	 */
	public LoadingDialog loadingDialog;
	HttpClient httpClient;
	/**
	 * token and phone are filled in onCreate from shared preferences and are an empty string when
	 * absent.
	 */
	String token;
	String phone;
	String serveId;
	String coupon;
	String count;
	String consignee;
	String serviceTime;
	String orderId;
	String totalPrice;
	TextView totalPriceText;
	LinearLayout payFullLayout;

	LinearLayout inputLayout;
	PasswordView passwordView;
	/**
	 * Latest entry from passwordView, sent as the password parameter of a balance payment.
	 */
	String password = "";

	int payPage; // 1:下单页；2：订单页；
	int payType = DEFAULT_PAY_TYPE; // 1:账户余额；2：支付宝；3：微信；

	private IWXAPI wxApi;

	private static final int DEFAULT_PAY_TYPE = 1; // 默认支付方式：余额支付

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; the
	 * HTTP callbacks post here so that dialogs, toasts and activity changes happen on that thread.
	 * The what codes are: 0 order request failed, 1 WeChat order data, 2 balance payment
	 * succeeded, 3 balance payment failed, 4 Alipay order data.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// A failed WeChat order leaves the button free for another try.
					payButton.setEnabled(true);
					showToast((String) msg.obj);
					break;

				case 1:
					// msg.obj holds the whole reply JSON from requestAlipayOrder; payWithWechat
					// reads its data object.
					payWithWechat(msg.obj.toString());
					break;

				case 2:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					showToast("支付成功！");
					// payresult 1 tells WXPayEntryActivity that the balance payment succeeded.
					Intent intent = new Intent(PaySelectActivity.this,
							WXPayEntryActivity.class);
					intent.putExtra("payresult", 1);
					startActivity(intent);

					// Closes the order screens beneath this one so that going back does not land
					// on an order already paid; their static instance fields are null-checked
					// because those screens may already be gone.
					if (payPage == 1) {// 下单页支付
						if (ConfirmOrderActivity.currentInstance != null) {
							ConfirmOrderActivity.currentInstance.finish();
						}
					} else if (payPage == 2) {// 订单页支付
						if (F4_ConfirmOrderActivity.instance != null) {
							F4_ConfirmOrderActivity.instance.finish();
						}
						if (F4_ShoppingCartActivity.instance != null) {
							F4_ShoppingCartActivity.instance.finish();
						}
					}

					finish();
					break;

				case 3:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}

					Intent intent1 = new Intent(PaySelectActivity.this,
							WXPayEntryActivity.class);
					// payresult 2 marks a failed balance payment; the server message or exception
					// text is shown as a toast.
					intent1.putExtra("payresult", 2);
					startActivity(intent1);
					finish();
					showToast((String) msg.obj);
					break;

				case 4:
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// Reply from requestWechatOrder, whose data string is passed on to the Alipay
					// SDK.
					if (msg.obj != null) {
						parseAlipayData(msg.obj.toString());
					}
					break;
			}
		}
	};

	/**
	 * Receives the map returned by PayTask.payV2 from the worker thread in payWithAlipay; only
	 * what 1 is ever sent here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler alipayHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 获取交易状态码
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					Log.e("111111111111111", "resultStatus-----------"
							+ resultStatus);
					Intent intent = new Intent(PaySelectActivity.this,
							WXPayEntryActivity.class);
					// Only status "9000" counts as success (payresult 3); every other status gives
					// payresult 4.
					if (TextUtils.equals(resultStatus, "9000")) {
						intent.putExtra("payresult", 3);
					} else {
						intent.putExtra("payresult", 4);
					}
					startActivity(intent);

					finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_select);
		SysApplication.getInstance().addActivity(this);
		// 0 when the extra is missing; in that case neither group of order fields is read, and all
		// of them stay null.
		payPage = getIntent().getIntExtra("paypage", 0);
		if (payPage == 1) {// 下单页支付
			serveId = getIntent().getStringExtra("serveId");
			coupon = getIntent().getStringExtra("coupon");
			count = getIntent().getStringExtra("count");
			consignee = getIntent().getStringExtra("consignee");
			serviceTime = getIntent().getStringExtra("serviceTime");
		} else if (payPage == 2) {// 订单页支付
			orderId = getIntent().getStringExtra("orderid");
		}
		// Shown as given; no amount is computed on this screen.
		totalPrice = getIntent().getStringExtra("totalprice");
		selectLayout = (LinearLayout) findViewById(R.id.select_layout);
		payLayout = (LinearLayout) findViewById(R.id.pay_layout);
		closeImg = (ImageView) findViewById(R.id.close_img);
		backImg = (ImageView) findViewById(R.id.back_img);

		accountLayout = (LinearLayout) findViewById(R.id.account_layout);
		alipayLayout = (LinearLayout) findViewById(R.id.alipay_layout);
		wechatLayout = (LinearLayout) findViewById(R.id.wechat_layout);

		accountImg = (ImageView) findViewById(R.id.account_img);
		alipayImg = (ImageView) findViewById(R.id.alipay_img);
		wechatImg = (ImageView) findViewById(R.id.wechat_img);

		showSelectLayout = (LinearLayout) findViewById(R.id.show_select_layout);
		payText = (TextView) findViewById(R.id.paytext);
		payButton = (Button) findViewById(R.id.paybtn);
		totalPriceText = (TextView) findViewById(R.id.totalprice);
		payFullLayout = (LinearLayout) findViewById(R.id.payfullayout);
		payFullLayout.setVisibility(View.VISIBLE);
		totalPriceText.setText(totalPrice);

		closeImg.setOnClickListener(this);
		backImg.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		showSelectLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);

		passwordView = (PasswordView) findViewById(R.id.pwd_view);
		inputLayout = (LinearLayout) findViewById(R.id.input_layout);
		// Must come after the lookup of pwd_view, because the listener is attached to that view.
		setupPasswordInput();

		// Balance is preselected, matching the check mark made visible on accountImg.
		payType = DEFAULT_PAY_TYPE;
		accountImg.setVisibility(View.VISIBLE);
		alipayImg.setVisibility(View.GONE);
		wechatImg.setVisibility(View.GONE);

		// Used by payWithWechat and by the WeChat branch of the pay button, both of which call
		// registerApp again before sending.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		SharedPreferences sp = getSharedPreferences(AppConstants.USER_TABLE,
				Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		phone = sp.getString("phone", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any partly typed password when the screen returns to the foreground.
		passwordView.reset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Applies the exit animation as the activity is torn down.
		overridePendingTransition(0, R.anim.exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_img:
				// The first close backs out of the password panel; only a second close leaves the
				// screen.
				if (inputLayout.getVisibility() == View.VISIBLE) {
					inputLayout.setVisibility(View.GONE);
					payFullLayout.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
				break;

			case R.id.back_img:
				// Returns from the method list without changing payType.
				selectLayout.setVisibility(View.GONE);
				payLayout.setVisibility(View.VISIBLE);
				break;

			// Each method row sets payType, shows its own check mark and hides the others, then
			// returns to the summary panel.
			case R.id.account_layout:
				payType = 1;
				payText.setText(getResources().getString(R.string.account_balance));
				accountImg.setVisibility(View.VISIBLE);
				alipayImg.setVisibility(View.GONE);
				wechatImg.setVisibility(View.GONE);
				selectLayout.setVisibility(View.GONE);
				payLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.alipay_layout:
				payType = 2;
				payText.setText(getResources().getString(R.string.str_alipay));
				accountImg.setVisibility(View.GONE);
				alipayImg.setVisibility(View.VISIBLE);
				wechatImg.setVisibility(View.GONE);
				selectLayout.setVisibility(View.GONE);
				payLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.wechat_layout:
				payType = 3;
				payText.setText(getResources().getString(R.string.str_wechat));
				accountImg.setVisibility(View.GONE);
				alipayImg.setVisibility(View.GONE);
				wechatImg.setVisibility(View.VISIBLE);
				selectLayout.setVisibility(View.GONE);
				payLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.show_select_layout:
				selectLayout.setVisibility(View.VISIBLE);
				payLayout.setVisibility(View.GONE);
				break;

			case R.id.paybtn:
				// Balance payment only opens the password panel; the request is sent by the
				// listener in setupPasswordInput once input is complete.
				if (payType == 1) {
					inputLayout.setVisibility(View.VISIBLE);
					payFullLayout.setVisibility(View.GONE);
				} else if (payType == 2) {
					// payPage 1 creates the order from the service fields; any other value pays an
					// existing order by orderId, which is null unless payPage is 2.
					if (payPage == 1) {
						String api = AppConstants.ALI_PAY_ORDER_URL;
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", token);
						params.put("serveId", serveId);
						params.put("coupon", coupon);
						params.put("count", count);
						params.put("consignee", consignee);
						params.put("serviceTime", serviceTime);
						requestWechatOrder(api, params);
					} else {
						String api = AppConstants.GOODS_PAY_ORDER_URL;
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", token);
						params.put("orderId", orderId);
						requestWechatOrder(api, params);
					}
				} else {
					// Disabled until payWithWechat runs or the order fails, so repeated taps do not post several
					// orders.
					payButton.setEnabled(false);

					wxApi.registerApp("YOUR_WECHAT_APP_ID");

					// payType 3 goes through requestAlipayOrder, whose success reply (what 1)
					// payWithWechat turns into a WeChat PayReq.
					if (payPage == 1) {
						String api = AppConstants.CREATE_ORDER_URL;
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", token);
						params.put("account", phone);
						params.put("serveId", serveId);
						params.put("coupon", coupon);
						params.put("count", count);
						params.put("consignee", consignee);
						params.put("serviceTime", serviceTime);
						requestAlipayOrder(api, params);
					} else {
						String api = AppConstants.WX_PAY_ORDER_URL;
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", token);
						params.put("account", phone);
						params.put("orderId", orderId);
						requestAlipayOrder(api, params);
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Expects the signed order string under data, as in {"code":1,"msg":"ok","data":"..."}; a
	 * missing data key is only logged, and the user stays on this screen with no payment started.
	 */
	public void parseAlipayData(String msg) {
		try {
			JSONObject resultJSONObject = new JSONObject(msg);
			String param = resultJSONObject.getString("data");
			payWithAlipay(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * PayTask.payV2 blocks until the Alipay flow returns, so it runs on a new thread and hands the
	 * result map to alipayHandler.
	 */
	public void payWithAlipay(final String params) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PaySelectActivity.this);
				Map<String, String> result = alipay.payV2(params, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				alipayHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Builds a PayReq from the keys sign, noncestr, timestamp, partnerid, prepayid and package in
	 * the reply's data object and hands it to WeChat; a missing key throws and is shown as a
	 * toast. The screen finishes right after sending, so the WeChat result is not handled here.
	 */
	public void payWithWechat(String msg) {
		try {
			if (msg != null && msg.length() > 0) {
				wxApi.registerApp("YOUR_WECHAT_APP_ID");
				JSONObject resultJSONObject = new JSONObject(msg);
				JSONObject wxJSONObject = resultJSONObject
						.getJSONObject("data");
				PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				req.sign = wxJSONObject.getString("sign");
				req.nonceStr = wxJSONObject.getString("noncestr");
				req.timeStamp = wxJSONObject.getString("timestamp");
				req.partnerId = wxJSONObject.getString("partnerid");
				req.prepayId = wxJSONObject.getString("prepayid");
				req.packageValue = wxJSONObject.getString("package");
				wxApi.sendReq(req);
				finish();
			} else {
				Log.d("PAY_GET", "服务器请求错误");
				showToast("服务器请求错误");
			}
		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			showToast("异常：" + e.getMessage());
		}
		// Reached after a sent request, an empty reply and an exception alike.
		payButton.setEnabled(true);
	}

	/**
	 * Posts the order and reports through handler: code 1 sends the whole reply as what 1, and any
	 * other code sends the server msg as what 0. msg is read before code, so a reply without msg,
	 * even one with code 1, falls into the catch and ends as what 0. No loading dialog is shown
	 * for this request.
	 */
	public void requestAlipayOrder(String url, Map<String, String> params) {
		HttpClient.getInstance().post(url, params, new HttpClient.HttpCallback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A body that is not JSON fails in the JSONObject constructor and is reported as
				// what 0 with the exception text.
				String resultStr = response.body().string();
				Log.e("PayActivity", "success--------" + resultStr);

				Message msg = handler.obtainMessage();
				try {
					JSONObject resultJSONObject = new JSONObject(resultStr);
					String message = resultJSONObject.getString("msg");
					int code = resultJSONObject.getInt("code");
					if (code == 1) {
						msg.what = 1;
						msg.obj = resultStr;
					} else {
						msg.what = 0;
						msg.obj = message;
					}
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("PayActivity", "fail--------" + e.getMessage());
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Sends a balance payment that carries the password; code 1 maps to what 2 (the success flow),
	 * anything else maps to what 3 with the message. Without a network connection only a toast is
	 * shown and nothing is posted.
	 */
	public void requestPayment(String url, Map<String, String> params) {
		httpClient = HttpClient.getInstance();
		if (HttpClient.isNetworkAvailable(PaySelectActivity.this)) {
			loadingDialog = LoadingDialog.show(PaySelectActivity.this, "正在加载...",
					true, false);
			httpClient.post(url, params, new HttpClient.HttpCallback() {

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					final String resultStr = response.body().string();
					Log.e("paySelectactivity", "success--------" + resultStr);

					Message msg = handler.obtainMessage();
					try {
						JSONObject resultJSONObject = new JSONObject(resultStr);
						String message = resultJSONObject.getString("msg");
						int code = resultJSONObject.getInt("code");
						if (code == 1) {
							msg.what = 2;
						} else {
							msg.what = 3;
							msg.obj = message;
						}
					} catch (Exception e) {
						msg.what = 3;
						msg.obj = e.getMessage();
					}
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					Log.e("paySelectactivity", "fail--------" + e.getMessage());
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			});
		} else {
			showToast("网络未连接！");
		}
	}

	/**
	 * Handles replies like requestAlipayOrder, except that success is what 4, which leads to the
	 * Alipay SDK. It shows the loading dialog that case 0 or 4 later dismisses, and does not check
	 * the network first.
	 */
	public void requestWechatOrder(String url, Map<String, String> params) {
		HttpClient httpClient = HttpClient.getInstance();
		loadingDialog = LoadingDialog.show(PaySelectActivity.this, "正在加载...", true,
				false);
		httpClient.post(url, params, new HttpClient.HttpCallback() {

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				final String resultStr = response.body().string();
				Log.e("PayActivity", "success--------" + resultStr);

				Message msg = handler.obtainMessage();
				try {
					JSONObject resultJSONObject = new JSONObject(resultStr);
					String message = resultJSONObject.getString("msg");
					int code = resultJSONObject.getInt("code");
					if (code == 1) {
						msg.what = 4;
						msg.obj = resultStr;
					} else {
						msg.what = 0;
						msg.obj = message;
					}
				} catch (Exception e) {
					msg.what = 0;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("PayActivity", "fail--------" + e.getMessage());
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Maps a reply JSON onto handler codes: code 1 runs the balance success flow (what 2), and
	 * anything else runs the failure toast (what 0) with the msg text.
	 */
	public void notifyPayResult(String msg) {
		Message msg1 = handler.obtainMessage();
		try {
			JSONObject resultJSONObject = new JSONObject(msg);
			int code = resultJSONObject.getInt("code");
			if (code == 1) {
				msg1.what = 2;
			} else {
				msg1.what = 0;
				msg1.obj = resultJSONObject.getString("msg");
			}
		} catch (Exception e) {
			msg1.what = 0;
			msg1.obj = e.getMessage();
		}
		handler.sendMessage(msg1);
	}

	/**
	 * Once the password view reports full input, sends a balance payment: payPage 1 creates and
	 * pays an order from the service fields, and payPage 2 pays orderId. For any other payPage
	 * nothing is sent.
	 */
	private void setupPasswordInput() {
		passwordView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				password = passwordView.getStrPassword();
				// An empty entry sends nothing.
				if (password.equals("") || password == null) {
					return;
				}
				if (payPage == 1) {
					String api = AppConstants.CREATE_ORDER_BALANCE_URL;
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("account", phone);
					params.put("serveId", serveId);
					params.put("coupon", coupon);
					params.put("count", count);
					params.put("consignee", consignee);
					params.put("serviceTime", serviceTime);
					params.put("password", password);
					requestPayment(api, params);
				} else if (payPage == 2) {
					String api = AppConstants.VIP_PAY_ORDER_URL;
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", token);
					params.put("account", phone);
					params.put("orderId", orderId);
					params.put("password", password);
					requestPayment(api, params);
				}
			}
		});
	}

	/**
	 * 请求支付宝 SDK 所需的权限
	 *
	 */
	private void requestPayPermissions() {
		// Asks for phone state and storage write together; if both are already held, only a toast
		// is shown. The answer arrives in onRequestPermissionsResult under
		// PERMISSION_REQUEST_CODE.
		if (ContextCompat.checkSelfPermission(PaySelectActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(PaySelectActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			showToast("支付宝 SDK 已有所需的权限");
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Lets onRequestPermissionsResult tell apart the answers to requestPayPermissions.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1002;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE)
        {
            // An empty result array means the request was interrupted, and it is reported like a
            // denial.
            if (grantResults.length == 0)
            {
                showToast("无法获取支付宝 SDK 所需的权限, 请到系统设置开启");
                return;
            }
            // One denied permission is enough to report failure.
            for (int result : grantResults)
            {
                if (result == PackageManager.PERMISSION_DENIED)
                {
                    showToast("无法获取支付宝 SDK 所需的权限, 请到系统设置开启");
                    return;
                }
            }
            showToast("支付宝 SDK 所需的权限已经正常获取");
        }
	}

	/**
	 * AlertDialog.Builder.setOnDismissListener needs API 17, hence the annotation; the listener
	 * runs however the dialog is closed, including by its single confirm button.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static void showMessageDialog(final Context context, String message,
			DialogInterface.OnDismissListener onDismissListener) {

		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", null)
				.setOnDismissListener(onDismissListener).show();
	}

	/**
	 * Skips null text, which arrives when an exception carries no message.
	 */
	public void showToast(String msg) {
		if (msg != null && this != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
