/*
 * Drives phone-number sign-in or registration: the user requests an SMS code, then posts phone and
 * code to a login endpoint, or starts a WeChat authorisation instead. Network callbacks parse the
 * JSON reply into a Message whose what code (0 error, 1 code sent, 2 logged in, 3 WeChat data
 * saved) the field handler acts on, so widget and dialog work happens on the thread that built the
 * activity. A successful login saves the token and phone in shared preferences, may upload the
 * static WeChat profile, starts push, then opens the page chosen by the intotype extra and closes.
 * The sendingCode and loggingIn flags and the countdown state block repeat requests while one is
 * pending or the lockout runs.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.HttpClient.HttpCallback;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.WxConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton;
    TextView titleView;
    EditText codeEdit;
    Button loginButton, getCodeButton;
    EditText phoneEdit;
    FrameLayout frameLayout;
    LinearLayout linearLayout, wechatLoginLayout;
    CheckBox serverCheckBox;
    TextView agreementView, serverAgreementView, versionView;
    HttpClient apiClient = HttpClient.getInstance();
    public LoadingDialog progressDialog;
    /**
     * Set from the data string of a successful send-code reply in handleVerifyCodeResponse.
     */
    String token = "";
    IWXAPI wxApi;    // 微信接口
    /**
     * Re-entry guards: sendingCode is true while a code request is pending and loggingIn while a
     * login request is pending; the handler clears the matching flag on success and both on any
     * what-0 error.
     */
    boolean sendingCode, loggingIn;

    /**
     * Static, so a WeChat profile stored here outlives this instance; a non-empty openId switches
     * the screen to phone binding in onResume, and any non-null one routes a successful login
     * through loginByWechat.
     */
    public static String openId, nickName, headImgUrl, sex;
    // 登录类型--0为注册界面  1为登录界面
    int loginType;
    int intoType;   // 页面跳转类型--登录成功后进入相应的页面
    String versionName = "";

    /** 标识：是否停止了倒计时  0表示停止了 1表示没停止*/
    private int countdownState = 0;
    /**
     * Seconds left before another code may be requested; countdownRunnable counts it down from 60
     * and restores 60 once it reaches 0.
     */
    private long countdownSeconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SysApplication.getInstance().addActivity(this);
        titleView = (TextView)findViewById(R.id.firsttitle);
        backButton = (ImageView)findViewById(R.id.backbtn);
        // 获取注册(0)、登录(1)类型--默认为登录
        loginType = getIntent().getIntExtra("type", 1);
        // Defaults to -1 when the extra is absent, a value for which jumpToIntoTypePage starts
        // nothing.
        intoType = getIntent().getIntExtra("intotype", -1);
        Log.e("intotype", "intotype--------" + intoType);
        backButton.setOnClickListener(this);
        codeEdit = (EditText)findViewById(R.id.editcode);
        phoneEdit = (EditText)findViewById(R.id.phoneedit);
        getCodeButton = (Button)findViewById(R.id.getcode);
        loginButton = (Button)findViewById(R.id.loginbtn);
        wechatLoginLayout = (LinearLayout) findViewById(R.id.wechat_login);
        serverCheckBox = (CheckBox) findViewById(R.id.server_checkbox);
        serverAgreementView = (TextView) findViewById(R.id.server_agreement);
        agreementView = (TextView) findViewById(R.id.agreement);
        versionView = (TextView) findViewById(R.id.versiontv);
        agreementView.setOnClickListener(this);
        serverAgreementView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        wechatLoginLayout.setOnClickListener(this);
        // 若为注册类型
        if (loginType == 0) {
            titleView.setText("注册");
            loginButton.setText("注册");
        }
        else {
            titleView.setText("登录");
            loginButton.setText("登录");
        }
        // Shows the installed version under the form; a lookup failure is only logged and leaves
        // the label as laid out.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null && !versionName.equals("")) {
                versionView.setText("v" + versionName);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in onCreate, so an openId set while this
        // activity was paused still switches the title and button to binding wording.
        if (openId != null && !openId.equals("")) {
            // 修改标题、按钮
            titleView.setText(getResources().getString(R.string.str_please_bind_phone));
            loginButton.setText(getResources().getString(R.string.str_bind));
        }
    }

    @Override
    public void onClick(View v) {
        String url;
        switch (v.getId()) {
            case R.id.backbtn:
                finish();
                break;
            case R.id.getcode:
                // Empty or blank text is rejected first, then any length other than 11; the length
                // check uses the untrimmed text, so surrounding spaces count toward the 11.
                if (phoneEdit.getText() == null || phoneEdit.getText().toString().trim().equals("")) {
                    showToast("手机号码不能为空！");
                    break;
                }
                else if (phoneEdit.getText().toString().length() != 11) {
                    showToast("电话号码格式错误！");
                    break;
                }
                // The phone number is appended as-is, so SEND_VERIFY_URL must already end where a
                // query parameter can follow.
                url = AppConstants.SEND_VERIFY_URL + "phone=" + phoneEdit.getText().toString();
                Log.e("url1", "url1================" + url);
                // 判断是否停止了倒计时
                if (countdownState == 1) {
                    showToast("请一分钟之后再获取！");
                }
                else {
                    sendVerificationCode(url);
                }
                break;
            case R.id.loginbtn:
                // Only the code field is checked here; the phone field is sent as typed. Taps are
                // dropped while loggingIn is true.
                if (codeEdit.getText() == null || codeEdit.getText().toString().trim().equals("")) {
                    showToast("验证码不能为空！");
                }
                else {
                    if (!loggingIn) {
                        url = AppConstants.LOGIN_URL;
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("account", phoneEdit.getText().toString());
                        params.put("code", codeEdit.getText().toString());
                        login(url, params);
                        Log.e("vericode", "vericode length===========" + codeEdit.getText().toString().length());
                    }
                }
                break;
            case R.id.wechat_login:
                // A fresh API object is created and registered on each tap, and startWechatLogin
                // depends on wxApi being assigned here first.
                wxApi = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID, true);
                // 将应用的appId注册到微信
                wxApi.registerApp(WxConstants.APP_ID);
                startWechatLogin();
                break;
            case R.id.server_agreement:
            case R.id.agreement:
                startActivity(new Intent(LoginActivity.this, ServiceAgreementActivity.class));
                break;
        }
    }

    /** 调用微信登录 */
    public void startWechatLogin() {
        // When WeChat is not installed the user only gets a toast and no request is sent.
        boolean isWXAppInstalledAndSupported = wxApi.isWXAppInstalled();
        if (!isWXAppInstalledAndSupported) {
            showToast("您暂未安装微信！");
        }
        else {
            // Resets the shared auth flag before the authorisation request goes out.
            AppConstants.WECHAT_AUTH_FLAG = false;
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }
    }

    /*
	  * 发送验证码
	  * */
    public void sendVerificationCode(String url) {
        // Ignored while a send is pending. The dialog and flag are set before the network check,
        // so the offline branch has to undo both.
        if (!sendingCode) {
            progressDialog = LoadingDialog.show(this, "正在发送验证码...", true, false);
            sendingCode = true;
            if (HttpClient.isNetworkAvailable(this)) {
                // Neither callback touches views: a reply is parsed by handleVerifyCodeResponse, a
                // transport failure becomes a what-0 message carrying the exception text.
                apiClient.get(url, new HttpCallback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.e("LoginActivity", "success-------getveri-" + response.code());
                        handleVerifyCodeResponse(result);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("LoginActivity", "fail------getveri--" + e.getMessage());
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                });
            }
            else {
                progressDialog.dismiss();
                sendingCode = false;
                showToast("网络未连接");
            }
        }
    }


    /*
      * 发送登录请求
      * */
    public void login(String url, Map<String, String> params) {
        // Unlike sendVerificationCode, the busy flag and dialog are set only once the network is
        // known to be up, so the offline branch just shows a toast.
        if (HttpClient.isNetworkAvailable(this)) {
            loggingIn = true;
            progressDialog = LoadingDialog.show(this, "正在登录...", true, false);
            // Posts the params map; a reply goes to handleLoginResponse, a transport failure to a
            // what-0 error message.
            apiClient.post(url, params, new HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.e("LoginActivity", "success-------login-" + response.code());
                    handleLoginResponse(result);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("LoginActivity", "fail-------login-" + e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        }
        else {
            showToast("无网络");
        }
    }


    /*
      * 处理发送验证码响应对象
      * */
    public void handleVerifyCodeResponse(String result) {
        // The reply must be JSON with an integer code; code 1 means sent and its data string is
        // kept in token, any other code passes the server msg to the error toast. Unparsable text
        // or a missing key falls into the catch, so the toast shows the parser's message instead.
        Message msg = handler.obtainMessage();
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("code") == 1) {
                // 获取验证码值
                token = object.getString("data");
                msg.what = 1;
            }
            else {
                msg.what = 0;
                msg.obj = object.getString("msg");
            }
        }
        catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        // Called on whichever thread delivered the reply; handler then processes the result on its
        // own looper.
        handler.sendMessage(msg);
    }


    /*
     * 处理登录响应对象
     * */
    public void handleLoginResponse(String result) {
        // Same format as the send-code reply, but data must be an object holding a token string;
        // for example {"code":1,"data":{"token":"t"}} yields what 2 with obj "t", while a data
        // value that is not an object ends in the catch as what 0.
        Message msg = handler.obtainMessage();
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("code") == 1) {
                JSONObject jsonObj = object.getJSONObject("data");
                msg.what = 2;
                msg.obj = jsonObj.getString("token");
            }
            else {
                msg.what = 0;
                msg.obj = object.getString("msg");
            }
        }
        catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        handler.sendMessage(msg);
    }


    /**
     * Created during field initialisation, so it binds to the looper of the thread constructing
     * the activity; every network result is funnelled here before any view, dialog or preference
     * is touched.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Any failure closes the dialog, clears both busy flags so either button works
                // again, and shows the text in obj.
                case 0:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    sendingCode = false;
                    loggingIn = false;
                    showToast((String) msg.obj);
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    sendingCode = false;
                    showToast("验证码发送成功！");
                    // Starts the lockout: the runnable first runs one second later and then
                    // reschedules itself each second.
                    countdownState = 1;
                    handler.postDelayed(countdownRunnable, 1000);
                    break;
                case 2:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    loggingIn = false;
                    // apply updates the in-memory preferences at once, which is why initPush
                    // further down can already read the new phone even though the disk write
                    // happens later.
                    SharedPreferences sp = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // 保存token
                    editor.putString("token", msg.obj.toString());
                    // 保存手机号码
                    editor.putString("phone", phoneEdit.getText().toString().trim());
                    editor.apply();
                    // 微信用户登录
                    if (openId != null) {
                        Map<String, String> mapParams = new HashMap<String, String>();
                        sp = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
                        // 登录token
                        mapParams.put("token", msg.obj.toString());
                        // 手机号码
                        mapParams.put("account", phoneEdit.getText().toString().trim());
                        // 微信openId
                        mapParams.put("openid", openId);
                        // 微信昵称
                        mapParams.put("nickName", nickName);
                        // 微信用户性别
                        mapParams.put("sex", sex);
                        // 微信用户头像
                        mapParams.put("headImgUrl", headImgUrl);
                        loginByWechat(mapParams);
                    }
                    else {
                        // 跳转回相应的界面
                        jumpToIntoTypePage();
                        finish();
                    }

                    // 初始化个推推送服务
                    initPush();
                    break;
                case 3:
                    // 跳转回相应的界面
                    jumpToIntoTypePage();
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getCodeButton.setText(--countdownSeconds + "s");
        }
    };

    Handler timerHandler = new Handler();

    /**
     * Countdown step, first posted on handler and then reposted on timerHandler. Starting from 60,
     * each run decrements and shows the value: the run at one second shows 59s, the run at sixty
     * seconds shows 0s, and the next run sees 0, clears countdownState and restores the button
     * label, so requests reopen after about 61 seconds. If countdownState is already 0 the
     * runnable stops without rescheduling.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // 判断是否停止了倒计时
            if (countdownState == 1) {
                if (countdownSeconds == 0) {
                    countdownState = 0;
                    countdownSeconds = 60;
                    getCodeButton.setText(getResources().getString(R.string.get_verification_code));
                }
                else {
                    countdownSeconds -= 1;
                    getCodeButton.setText("" + countdownSeconds + "s");
                    timerHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Null text is skipped, so a failure whose message is null shows no toast.
     */
    public void showToast(String info) {
        if (info != null && this != null){
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
        }
    }

    /** 微信用户登录 */
    public void loginByWechat(Map<String, String> params) {
        if (HttpClient.isNetworkAvailable(this)) {
            // Uploads the profile map built in handler case 2. Every outcome, whether a JSON body,
            // an unparsable body or a transport failure, sends what 3, so the user moves on to the
            // target page whether or not the save succeeded.
            apiClient.post(AppConstants.SAVE_WX_INFO_URL, params, new HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.e("LoginActivity", "success-------wechat_login-" + result);
                    Message msg = handler.obtainMessage();
                    try {
                        JSONObject object = new JSONObject(result);
                        msg.what = 3;
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 3;
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("LoginActivity", "fail-------login-" + e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        }
        else {
            // Offline, no message is sent, so the activity stays open on this screen.
            showToast("无网络");
        }
    }

    /** 跳转回相应的界面 */
    public void jumpToIntoTypePage() {
        // Maps intoType 0 to 6 onto a target screen; any other value, including the default -1,
        // leaves intent null and nothing starts, so only the caller's finish runs.
        Intent intent = null;
        switch (intoType) {
            case 0: {
                intent = new Intent(LoginActivity.this, PersonInfoActivity.class);
                break;
            }
            case 1: {
                intent = new Intent(LoginActivity.this, RechargeActivity.class);
                break;
            }
            case 2: {
                intent = new Intent(LoginActivity.this, CouponActivity.class);
                break;
            }
            case 3: {
                intent = new Intent(LoginActivity.this, MyOrderActivity.class);
                break;
            }
            case 4: {
                intent = new Intent(LoginActivity.this, RechargeRecordActivity.class);
                break;
            }
            case 5: {
                intent = new Intent(LoginActivity.this, TransactionRecordActivity.class);
                break;
            }
            case 6: {
                intent = new Intent(LoginActivity.this, MyAddressActivity.class);
                break;
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Starts the push service and its intent service with the application context, then binds the
     * phone stored in preferences as the push alias; with no stored phone the alias step is
     * skipped.
     */
    public void initPush() {
        // 初始化推送服务
        PushManager.getInstance().initialize(this.getApplicationContext(), com.jaltanix.homehelper.activity.getui.DemoPushService.class);
        // 注册接收个推消息的相关服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), com.jaltanix.homehelper.activity.getui.DemoIntentService.class);
        Log.e("ClientId", "ClientId--------" + PushManager.getInstance().getClientid(this));
        // 获取应用中设置的手机号码
        SharedPreferences shareP = this.getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
        String phone = shareP.getString("phone", "");
        if (phone != null && !phone.equals("")) {
            // 绑定个推别名
            PushManager.getInstance().bindAlias(this, phone, "111");
        }
    }
}
