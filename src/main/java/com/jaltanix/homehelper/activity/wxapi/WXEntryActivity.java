/*
 * Completes a WeChat login. The SDK delivers the authorization response to onResp, the auth code
 * is exchanged for an access token and openid, and these are used to fetch the user profile, whose
 * fields are written into static fields on LoginActivity. Each network step runs through
 * HttpClient callbacks that post a message to the handler, which either chains the next request or
 * closes the screen. accessToken and openId are shared between the callback thread and the
 * handler, and both must be set before message 1 arrives. The screen closes after the profile
 * step, on a token-field or profile failure, and whenever authorization is not granted.
 */
package com.jaltanix.homehelper.activity.wxapi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.WxConstants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    private String appSecret;
    private String authCode;
    HttpClient http;
    String accessToken = null;
    String openId = null;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    // Guards against a 1 message arriving without both values; in that case
                    // nothing happens and the activity stays open.
                    if (accessToken != null && openId != null) {
                        String strUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
                                + accessToken + "&openid=" + openId;
                        fetchUserInfo(strUrl);
                    }
                    break;

                case 2:
                    showToast("微信登录成功！请绑定手机号");
                    finish();
                    break;

                case 3:
                    showToast("微信登录失败");
                    finish();
                    break;

                case 0:// 错误处理
                    Log.e("handleMessage", "handleMessage000");
                    showToast((String) msg.obj);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hands the launching intent to the SDK, which reports its content back through onReq or
        // onResp on this activity.
        wxApi = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID, false);
        wxApi.handleIntent(this.getIntent(), this);
        Log.e("WXEntryActivity", "WXEntryActivity------");
        // A raised AppConstants.finishWxEntry is consumed here: it is reset to false and the
        // screen closes at once, and a token request already started from handleIntent is not
        // cancelled by this.
        if (AppConstants.finishWxEntry == true) {
            AppConstants.finishWxEntry = false;
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 处理失败情况
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // 处理成功情况
                requestAccessToken(((SendAuth.Resp) resp).code);
                break;
            default:
                finish();
                break;
        }

    }

    private void requestAccessToken(String code) {
        // Builds the access_token request from the app id, the app secret, the one-time code and
        // grant_type=authorization_code.
        StringBuffer authURL = new StringBuffer();
        authURL.append("https://api.weixin.qq.com/sns/oauth2/access_token");
        authURL.append("?appid=").append(WxConstants.APP_ID);
        authURL.append("&secret=").append(WxConstants.APP_SECRET);
        authURL.append("&code=").append(code);
        authURL.append("&grant_type=authorization_code");
        fetchAccessToken(authURL.toString());
    }

    public void fetchAccessToken(String accessUrl) {

        http = HttpClient.getInstance();
        http.get(accessUrl, new HttpClient.HttpCallback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                String res = response.body().string();
                Log.e("getCouponInfo", "success-------");
                Message msg = handler.obtainMessage();
                // The outer parse turns a non-JSON body into message 0, which only toasts. A JSON
                // body that lacks access_token or openid throws JSONException inside and becomes
                // message 3, which finishes.
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    try {
                        JSONObject json1 = new JSONObject(res);
                        // Both values are assigned before handler.sendMessage, so case 1 of the
                        // handler reads them already set.
                        accessToken = json1.getString("access_token");
                        openId = json1.getString("openid");
                        msg.what = 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 3;
                    }

                } catch (Exception e) {
                    msg.what = 0;
                    msg.obj = e.getMessage();
                }
                // 到主线程更新UI
                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(Call call, IOException error) {
                Log.e("FillInInformation", "fail------" + error.getMessage());
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = error.getMessage();
                // 告诉主线程，网络发生异常
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Copies openid, nickname, sex and headimgurl from the profile JSON into LoginActivity's
     * static fields; a missing key, a parse error or a network failure posts message 3, which
     * closes the activity just as message 2 does.
     */
    public void fetchUserInfo(String userInfoUrl) {

        http = HttpClient.getInstance();
        http.get(userInfoUrl, new HttpClient.HttpCallback() {

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                String res = response.body().string();
                Log.e("getCouponInfo", "success-------" + res);
                Message msg = handler.obtainMessage();
                try {
                    try {
                        JSONObject json1 = new JSONObject(res);

                        // If a later key is missing, the fields already assigned in this block
                        // keep their new values.
                        LoginActivity.openId = json1.getString("openid");
                        LoginActivity.nickName = json1.getString("nickname");
                        LoginActivity.sex = json1.getString("sex");
                        LoginActivity.headImgUrl = json1.getString("headimgurl");

                        msg.what = 2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 3;
                        msg.obj = e.getMessage();
                    }
                } catch (Exception e) {
                    msg.what = 3;
                    msg.obj = e.getMessage();
                }

                // 到主线程更新UI
                handler.sendMessage(msg);

            }

            @Override
            public void onFailure(Call call, IOException error) {
                Log.e("FillInInformation", "fail------" + error.getMessage());
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = error.getMessage();
                // 告诉主线程，网络发生异常
                handler.sendMessage(msg);
            }
        });

    }

    public void showToast(String msg) {
        if (msg != null && this != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        // Zero enter and exit animations remove the transition when this screen goes away.
        overridePendingTransition(0, 0);
        super.onPause();

    }

}
