/*
 * Lets the user set a six-digit numeric pay password. onCreate reads token and phone from the
 * USER_TABLE preferences once, and onClick validates both inputs before submitChangePassword posts
 * them with the "vercode" extra to MODIFY_PAY_PWD_URL. Every outcome, whether a parsed response
 * from parseResponse or a network failure, reaches resultHandler as one Message. resultHandler
 * then dismisses the loading dialog, shows a toast, and closes the screen only on success.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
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
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ModifyActivity extends AppCompatActivity implements View.OnClickListener {
  	TextView titleView;
   	ImageView backButton;
   	Button submitButton;
  	EditText newPassword,confirmPassword;
  	public LoadingDialog loadingDialog;
  	HttpClient httpHelper;
  	String verifyCode;
  	String token = "";
	String phone = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
		SysApplication.getInstance().addActivity(this);
		// This is null when the extra is absent, and it is sent as the "code" field.
		verifyCode = getIntent().getStringExtra("vercode");
		//标题相关内容
		backButton = (ImageView)findViewById(R.id.backbtn);
		titleView = (TextView) findViewById(R.id.firsttitle);
		titleView.setText(getResources().getString(R.string.str_set_password));
		backButton.setOnClickListener(this);
		//标题相关内容结束

		newPassword = (EditText)findViewById(R.id.newpassowrd);
		confirmPassword =  (EditText)findViewById(R.id.newpassowrdtwo);
		submitButton =  (Button)findViewById(R.id.makesure);
		submitButton.setOnClickListener(this);

		// Both values default to "" when absent and are read only here, so a login stored after
		// creation is not seen until the activity is recreated.
		final  SharedPreferences sp  = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
		token = sp.getString("token", "");
		phone = sp.getString("phone","");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
          	case R.id.backbtn:
          		//回退事件
				finish();
			  	break;
			case R.id.makesure:
				// An empty field has length 0, so it fails the length test below and gets the
				// length toast, not the empty toast.
				if(newPassword.getText() != null && confirmPassword.getText() !=null){
					// Both inputs must be exactly 6 chars long. Equality is tested next, then
					// digits, and each failure shows one toast and sends nothing.
					if(newPassword.getText().toString().length() == 6 && confirmPassword.getText().toString().length() == 6){
						if(!newPassword.getText().toString().equals(confirmPassword.getText().toString())){
							showToast("密码两次输入不一致！");
						}
						else if(!isDigitsOnly(newPassword.getText().toString())){
							showToast("密码必须是数字！");
						}
						else
							submitChangePassword();
					}
					else{
						showToast("密码长度不正确！");
					}
				}
				else{
					showToast("密码不能为空！");
				}

          	    break;

        }
    }

    /**
     * Only ASCII '0' to '9' pass, so full-width or other Unicode digits are rejected. An empty
     * string returns true, but the only caller passes 6-char strings.
     */
    public boolean isDigitsOnly(String password){
    	char[] chars = password.toCharArray();
    	// Adding 0 widens the char to its int code: '0' is 48 and '9' is 57. For "12a456", 'a' is
    	// 97, which is above 57, so the loop returns false.
    	int unicodeOfNine = '9' + 0;
       	int unicodeOfZero = '0' + 0;
       	int unicodeOfCurrent = 0;

       	for (int i = 0; i < password.length(); i++) {
			unicodeOfCurrent = chars[i] + 0;
			if (unicodeOfCurrent < unicodeOfZero || unicodeOfCurrent> unicodeOfNine) {
				return false;
			}
		}
       return true;
    }

	//重置密码
	public  void  submitChangePassword (){
		if(HttpClient.isNetworkAvailable(this)) {
			// The dialog opens before the request and is dismissed only in handler cases 0 and 1,
			// which each path below reaches exactly once.
			loadingDialog = LoadingDialog.show(this, "正在发送验证码...", true, false);
	   		httpHelper = HttpClient.getInstance();
	  		Map<String, String> maps = new HashMap<String, String>();

			maps.put("token", token);
			maps.put("phone", phone);
	  		maps.put("code", verifyCode);
			// Only the first field is sent. confirmPassword serves just the match check.
			maps.put("payPassword", newPassword.getText().toString());

			// Neither callback touches views. Each passes its result to resultHandler as a
			// Message.
			httpHelper.post(AppConstants.MODIFY_PAY_PWD_URL, maps, new HttpClient.HttpCallback() {
	  		@Override
	   		public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Log.e("LoginActivity", "success-------getveri-" + result);
				parseResponse(result);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("LoginActivity", "fail------getveri--" + e.getMessage());
				// e.getMessage() can be null. Case 0 still dismisses the dialog but shows no
				// toast.
				Message msg = resultHandler.obtainMessage();
				msg.what = 0;
			  	msg.obj = e.getMessage();
				resultHandler.sendMessage(msg);
			}
	  		});
		}
		else{
			showToast("网络未连接");
		}
	}

	/**
	 * Success needs code == 1 and data trimmed to "success". With code 1 and any other data, obj
	 * stays null, so the failure toast is skipped by showToast. Parse errors carry the exception
	 * message.
	 */
	public void parseResponse(String jsonString) {
		Message msg = resultHandler.obtainMessage();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A missing or non-numeric "code", or a body that is not JSON, throws into the catch,
			// which ends as what 0 carrying the exception text.
			int code = jsonObject.getInt("code");
			if(code == 1){
				String data = jsonObject.getString("data");
				if("success".equals(data.trim())){
					msg.what = 1;
				}
				else{
					msg.what = 0;
				}
			}
			else{
				msg.what = 0;
				// A code other than 1 with no "msg" key throws here as well, so the catch replaces
				// this with the exception message.
				msg.obj = jsonObject.getString("msg");

			}
		} catch (Exception e) {
		    msg.what = 0;
			msg.obj = e.getMessage();
		}
		// Exactly one message is sent per parsed response, whichever branch ran.
		resultHandler.sendMessage(msg);
	}

   	@SuppressLint("HandlerLeak")
    public Handler resultHandler = new Handler() {
   		@Override
       	public void handleMessage(Message msg) {
       		super.handleMessage(msg);
       		// Only what 0 and what 1 are handled. Any other value leaves the dialog open.
       		switch (msg.what) {
				case 1:
					if(loadingDialog!= null)
						loadingDialog.dismiss();
					showToast("密码修改成功！");
					// Only success closes the screen. On failure the typed passwords stay in place
					// for another try.
					finish();
	  			   	break;
				case 0:
				    if(loadingDialog!= null)
						loadingDialog.dismiss();
					showToast(msg.obj != null ? msg.obj.toString() : null);
					break;
			}

		}
    };

	public void showToast(String text) {
		// Null text, as from a failure with no message, makes this a no-op rather than an empty
		// toast.
		if (text !=null && this !=null){
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
