/*
 * Takes a six-digit numeric payment password and submits it to the pay-password endpoint. The
 * request also carries the stored token and phone and the verification code passed in as the
 * "vercode" extra. onCreate reads those inputs, and the next button validates the entry before
 * submitPassword posts the form. handleResponse parses the reply and reports it as a message to
 * the handler, which dismisses the loading dialog. On success it toasts and closes the screen;
 * otherwise it toasts the error text.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanix.passwordView.PayPsdInputView;
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.AppConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SetPassWordActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView backButton;
    TextView titleView;
    Button nextButton;
    PayPsdInputView passwordInput;
    /**
     * Read once in onCreate and sent unchanged as the code field.
     */
    String verificationCode;//验证码

    /**
     * Both default to an empty string when the preferences hold no value, and are sent as read.
     */
    String token="";
    String phone="";
    HttpClient httpHelper;
    public LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_word);
        SysApplication.getInstance().addActivity(this);
        backButton= (ImageView) findViewById(R.id.backbtn);
        titleView= (TextView) findViewById(R.id.firsttitle);
        titleView.setText(this.getResources().getString(R.string.str_set_password));
        backButton.setOnClickListener(this);

        verificationCode=getIntent().getStringExtra("vercode");
        nextButton= (Button) findViewById(R.id.nextstep);
        passwordInput= (PayPsdInputView) findViewById(R.id.passwordeditView);
        nextButton.setOnClickListener(this);

        SharedPreferences sharedprefser= getSharedPreferences(AppConstants.USER_TABLE, Activity.MODE_PRIVATE);
        token=sharedprefser.getString("token","");
        phone=sharedprefser.getString("phone","");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backbtn:
                finish();
                break;
            case R.id.nextstep:
                // Only lengths under 6 are rejected here. A longer entry goes on to the digit
                // check.
                if (passwordInput.getPasswordString()!=null&&passwordInput.getPasswordString().length()<6){
                    showToast("请输入6位数字密码！");
                }else if (!isNumeric(passwordInput.getPasswordString())){
                    showToast("密码必须是数字！");
                }else {
                    submitPassword();
                }
                break;

        }
    }
//判断是否为整数
    public boolean isNumeric(String str) {
        // Walks from the last character to the first and rejects anything outside character codes
        // 48 to 57, the ASCII digits. For example, "12a456" fails at 'a'. An empty string has
        // nothing to reject and returns true.
        for (int i = str.length(); --i >= 0; ) {
            int chr = str.charAt(i);
            if (chr < 48 || chr > 57)
                return false;
        }
        return true;
    }
    //提交密码
    public void submitPassword(){
        if (HttpClient.isNetworkAvailable(this)) {
            // The dialog is shown only when a request is actually sent, so the offline branch has
            // nothing to dismiss.
            loadingDialog = LoadingDialog.show(this, "正在发送验证码...", true, false);
            httpHelper = HttpClient.getInstance();
            Map<String,String> map=new HashMap<>();
            map.put("token",token);
            map.put("phone", phone);
            map.put("code",verificationCode);
            map.put("payPassword",passwordInput.getPasswordString());

            httpHelper.post(AppConstants.MODIFY_PAY_PWD_URL,map,new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String res = response.body().string();
                    Log.e("LoginActivity", "success-------getveri-" + res);
                    handleResponse(res);
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("LoginActivity", "fail------getveri--" + e.getMessage());
                    android.os.Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        }else {
            showToast("网络未连接");
        }
    }
    /**
     * Success needs both code 1 and a data value equal to "success" after trimming. Code 1 with
     * other data, or any other code, reports the server's msg, and a parse error reports the
     * exception message.
     */
    public void handleResponse(String res){
        android.os.Message message=handler.obtainMessage();
        try {
            JSONObject jsonObject=new JSONObject(res);
            int code=jsonObject.getInt("code");
            if (code==1){
                if("success".equals(jsonObject.getString("data").trim())){
                    message.what = 1;
                }else{
                    message.what = 0;
                    message.obj = jsonObject.getString("msg");
                }
            }else {
                message.what = 0;
                message.obj = jsonObject.getString("msg");
            }
        }catch (Exception e){
            message.what = 0;
            message.obj = e.getMessage();
        }
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak") public Handler handler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // On success the screen closes right after the toast.
                    showToast("密码设置成功！");
                    finish();
                    break;
                case 0:
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    showToast((String) msg.obj);
                    break;
            }
        }
    };
    public void showToast(String msg){
        // A null message, such as an exception without text, shows no toast.
        if (msg!=null&&SetPassWordActivity.this!=null){
            Toast.makeText(SetPassWordActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
