/*
 * Shows a payment result page and closes it after a countdown. onCreate fills the page from the
 * payresult extra and starts countdownTask, which runs once per second on handler. onStart and
 * onNewIntent pass the intent to the WeChat SDK, whose onResp callback overwrites the page with
 * the WeChat outcome. On a successful WeChat payment, or when the countdown ends with payresult 3,
 * the order-confirmation and shopping-cart screens held in static fields are finished.
 */
package com.jaltanix.homehelper.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jaltanix.homehelper.activity.ConfirmOrderActivity;
import com.jaltanix.homehelper.activity.F4_ConfirmOrderActivity;
import com.jaltanix.homehelper.activity.F4_ShoppingCartActivity;
import com.jaltanix.homehelper.activity.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	TextView titleView;
	ImageView backButton;

	TextView countdownView, payResultView, payTipView;

	ImageView payImage;
	private IWXAPI wxApi;
	private static String TAG = "wxapi.WXPayEntryActivity";

	private long countdown = 4;
	/**
	 * 1 while the countdown runs; when it is not 1, countdownTask does nothing and stops
	 * rescheduling itself.
	 */
	private int counting = 0;
	int payResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// Values 1 to 4 select the image and text below; 0, which is the default, or any other
		// value leaves both as the layout defines them.
		payResult = getIntent().getIntExtra("payresult", 0);
		titleView = (TextView) findViewById(R.id.firsttitle);
		backButton = (ImageView) findViewById(R.id.backbtn);
		titleView.setText("支付结果");

		payTipView = (TextView) findViewById(R.id.tv);
		payImage = (ImageView) findViewById(R.id.payimg);
		payResultView = (TextView) findViewById(R.id.payresuylt);
		countdownView = (TextView) findViewById(R.id.times);
		// 设置倒计时
		counting = 1;
		countdownView.setText("" + countdown);
		handler.postDelayed(countdownTask, 1000);

		switch (payResult) {
		case 1:
			payImage.setImageResource(R.drawable.pay_success);
			payResultView.setText("余额支付成功！");
			break;
		case 2:
			payImage.setImageResource(R.drawable.pay_fail);
			payResultView.setText("余额支付失败！");
			break;
		case 3:
			payImage.setImageResource(R.drawable.pay_success);
			payResultView.setText("支付宝支付成功！");
			break;
		case 4:
			payImage.setImageResource(R.drawable.pay_fail);
			payResultView.setText("支付宝支付失败！");
			break;
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The SDK object is created again on every start and handed the current intent, which
		// leads to a call of onReq or onResp.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(this.getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest launch; wxApi here is the object
		// created in an earlier onStart.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "onPayFinish,onReq errCode = " + req.getType());

		int errCode = req.getType();
		if (errCode == 0) {// 支付成功
			payImage.setImageResource(R.drawable.pay_success);
			payResultView.setText("微信支付成功！");
			showToast("支付成功！");
		} else if (errCode == -2) {// 支付取消
			payImage.setImageResource(R.drawable.pay_fail);
			payResultView.setText("微信支付已取消！");
			showToast("订单已取消");
		} else {
			payImage.setImageResource(R.drawable.pay_fail);
			payResultView.setText("微信支付失败！");
			showToast("支付失败！");
		}

		// finish runs right after the toast on every branch, so this path does not wait for the
		// countdown.
		finish();

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish,onResp errCode = " + resp.errCode);
		int errCode = resp.errCode;
		// The WeChat image replaces any image chosen from payresult, and the activity stays open
		// until countdownTask closes it.
		payImage.setImageResource(R.drawable.img_wechat_login);
		if (errCode == 0) {// 支付成功
			payResultView.setText("微信支付成功！");
			showToast("支付成功！");
			// Each static reference is checked for null because the screen it points to may not be
			// open.
			if (ConfirmOrderActivity.currentInstance != null) {
				ConfirmOrderActivity.currentInstance.finish();
			}
			if (F4_ConfirmOrderActivity.instance != null) {
				F4_ConfirmOrderActivity.instance.finish();
			}
			if (F4_ShoppingCartActivity.instance != null) {
				F4_ShoppingCartActivity.instance.finish();
			}
		} else if (errCode == -2) {// 支付取消
			payResultView.setText("微信支付已取消！");
			showToast("订单已取消");
		} else {
			payResultView.setText("微信支付失败！");
			showToast("支付失败！");
		}
		int type = resp.getType();
	}

	public void showToast(String msg) {
		if (msg != null && this != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler();

	/**
	 * Worked timeline: onCreate shows 4 and posts the first run at 1 s; the runs at 1, 2, 3 and 4
	 * s show 3, 2, 1 and 0; the run at 5 s sees 0, resets the fields and finishes, so the page
	 * closes about five seconds after it opens.
	 */
	Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			if (counting == 1) {
				if (countdown == 0) {
					counting = 0;
					countdown = 4;
					// Only payresult 3 clears the order and cart screens when time runs out; any
					// other code closes just this page.
					if (payResult == 3) {
						if (ConfirmOrderActivity.currentInstance != null) {
							ConfirmOrderActivity.currentInstance.finish();
						}
						if (F4_ConfirmOrderActivity.instance != null) {
							F4_ConfirmOrderActivity.instance.finish();
						}
						if (F4_ShoppingCartActivity.instance != null) {
							F4_ShoppingCartActivity.instance.finish();
						}
					}
					finish();

				} else {
					countdown--;
					countdownView.setText("" + countdown);
					handler.postDelayed(this, 1000);
				}

			}
		}

	};
}
