/*
 * Lets the user request a verification code for the phone number saved in the user preferences,
 * then type it in and go on to a password screen. onCreate loads the stored phone number and shows
 * it masked. Tapping the get-code view sends one GET request at a time, guarded by isSending. The
 * HTTP callbacks route every result through handleCodeResponse or onFailure into the handler,
 * which closes the loading dialog, clears the guard and shows a toast. The next button forwards
 * the typed code to ModifyActivity or SetPassWordActivity, chosen by the passwordtype extra.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity implements View.OnClickListener {

	TextView titleView, phoneView, getCodeView;
	ImageView backButton;
	EditText codeEdit;
	Button nextButton;
	public LoadingDialog loadingDialog;
	/**
	 * 1 sends the user to ModifyActivity after the code is entered; any other value, including the
	 * default 2 when the extra is absent, goes to SetPassWordActivity.
	 */
	int passwordType;
	/**
	 * True from the moment a request starts until the handler or the offline branch clears it;
	 * while it is true, further taps on the get-code view are ignored.
	 */
	boolean isSending;
	/**
	 * verCode receives the data field of a code-1 response; phone is an empty string when nothing
	 * is stored, so the request URL then ends in "phone=".
	 */
	String verCode = "", token = "", phone = "";

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			case 1:// 获取验证码成功

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				isSending = false;
				showToast("验证码发送成功！");

				break;

			case 0:// 获取验证码失败
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				isSending = false;
				showToast((String) msg.obj);

				break;

			default:
				break;
			}
		}

	};

	HttpClient http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);

		SysApplication.getInstance().addActivity(this);

		passwordType = getIntent().getIntExtra("passwordtype", 2);
		backButton = (ImageView) findViewById(R.id.backbtn);
		titleView = (TextView) findViewById(R.id.firsttitle);
		titleView.setText(getResources().getString(R.string.str_set_password));
		backButton.setOnClickListener(this);

		phoneView = (TextView) findViewById(R.id.phonetv);
		getCodeView = (TextView) findViewById(R.id.getvercode);
		codeEdit = (EditText) findViewById(R.id.edittext);
		nextButton = (Button) findViewById(R.id.nextstep);

		getCodeView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		SharedPreferences preferences = getSharedPreferences(AppConstants.USER_TABLE,
				MODE_PRIVATE);
		token = preferences.getString("token", "");
		phone = preferences.getString("phone", "");
		// Masks the middle of an 11-digit number; with no number stored the label stays empty.
		if (phone.length() >= 11) {
			phoneView.setText(phone.substring(0, 3) + "****"
					+ phone.substring(7, 11));
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.backbtn:
			finish();
			break;
		case R.id.getvercode:
			// Uses the full stored number, not the masked text shown on screen.
			String url = AppConstants.SEND_VERIFY_URL + "phone=" + phone;
			Log.e("url1", "url1================" + url);
			requestVerificationCode(url);
			break;
		case R.id.nextstep:
			// Only an empty or all-whitespace entry is rejected; any length passes, and the
			// untrimmed text is what gets forwarded as vercode.
			if (codeEdit.getText() != null && !codeEdit.getText().toString().trim().equals("")) {
				if (passwordType == 1) {
					Intent intent = new Intent(VerificationActivity.this,
							ModifyActivity.class);
					intent.putExtra("vercode", codeEdit.getText().toString());
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(VerificationActivity.this,
							SetPassWordActivity.class);
					intent.putExtra("vercode", codeEdit.getText().toString());
					startActivity(intent);
					finish();
				}
			} else {
				showToast("验证码长度不正确！");
			}

			break;
		default:
			break;
		}

	}

	public void requestVerificationCode(String verUrl) {

		// 假如用户点击快了，这里强制只响应一次

		if (!isSending) {
			// The dialog and the flag are set before the network check, so both exits, the offline
			// branch below and the handler, have something to undo.
			loadingDialog = LoadingDialog
					.show(VerificationActivity.this, "正在发送验证码...", true, false);
			isSending = true;
			if (HttpClient.isNetworkAvailable(VerificationActivity.this)) {

				http = HttpClient.getInstance();
				http.get(verUrl, new HttpClient.HttpCallback() {
					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// Parsing is left to handleCodeResponse, which posts exactly one message
						// for any body it is given.
						String res = response.body().string();
						Log.e("LoginActivity", "success-------getveri-");
						handleCodeResponse(res);
					}

					@Override
					public void onFailure(Call call, IOException error) {
						Log.e("LoginActivity",
								"fail------getveri--" + error.getMessage());
						// 告诉主线程，网络发生异常
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = error.getMessage();
						handler.sendMessage(msg);
					}
				});

			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				isSending = false;
				showToast("网络未连接");
			}
		}

	}

	/**
	 * Turns a response body into one handler message: for {"code":1,"data":"X"}, verCode becomes X
	 * and what is 1; any other code posts what 0 with the server's msg text; unparseable JSON or a
	 * missing key posts what 0 with the exception message.
	 */
	public void handleCodeResponse(String res) {
		Message msg = handler.obtainMessage();
		try {
			JSONObject jsonObj = new JSONObject(res);
			int code = jsonObj.getInt("code");
			if (code == 1) {
				verCode = jsonObj.getString("data");
				msg.what = 1;
			} else {
				msg.what = 0;
				msg.obj = jsonObj.getString("msg");
			}
		} catch (Exception e) {
			msg.what = 0;
			msg.obj = e.getMessage();
		}
		// 到主线程更新UI
		handler.sendMessage(msg);
	}

	public void showToast(String msg) {
		if (msg != null && this != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
