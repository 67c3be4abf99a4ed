/*
 * Shows the signed-in user's nickname, phone, password status and avatar, and offers password
 * setup and logout. Each time the screen resumes, loadUserInfo posts the stored token and phone to
 * the profile URL. parseUserInfo turns the reply into the user fields and sends a message to
 * handler, which updates the views or shows an error toast on the main thread. The password row
 * uses the flag from the last successful load, so it does nothing until one has arrived. Logout
 * removes the push alias, blanks the stored credentials and then calls the application-wide exit.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.CircleImageView;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class PersonInfoActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleText;
    TextView nicknameText;
    TextView phoneText;
    LinearLayout passwordLayout;
    TextView passwordText;
    Button exitButton;
    TextView versionText;

    CircleImageView avatarView;
    public LoadingDialog loadingDialog;
    /**
     * Filled by parseUserInfo and read by handler and onClick. A key missing from a reply leaves
     * the previous value, so the empty defaults stand until some reply carries that key; photoUrl
     * starts as null.
     */
    String userName = "", userPhone = "", passwordFlag = "",photoUrl,versionName;
    /**
     * Read once in onCreate from the USER_TABLE preferences. An absent entry gives an empty
     * string, which is still sent with every load.
     */
    String phone,token;
    HttpClient httpClient;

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
                    // obj is null when the exception had no message, and showToast then shows
                    // nothing.
                    showToast((String) msg.obj);
                    Log.e("handler", "handler----" + msg.obj);
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    nicknameText.setText(userName);
                    phoneText.setText(userPhone);
                    // Flag "1" picks the setting_password text; any other value, including the
                    // empty default, picks set_password.
                    if (passwordFlag.equals("1")) {
                        passwordText.setText(getResources().getString(R.string.setting_password));
                    } else {
                        passwordText.setText(getResources().getString(R.string.set_password));
                    }
                    // A reply can come after the screen was closed, when no picture may be loaded.
                    if (!isFinishing()) Glide.with(PersonInfoActivity.this).load(photoUrl).placeholder(R.drawable.default_person_img).into(avatarView);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        SysApplication.getInstance().addActivity(PersonInfoActivity.this);
        backButton = (ImageView) findViewById(R.id.backbtn);
        avatarView = (CircleImageView) findViewById(R.id.people_img);
        titleText = (TextView) findViewById(R.id.firsttitle);
        nicknameText = (TextView) findViewById(R.id.nickname);
        phoneText = (TextView) findViewById(R.id.phonenum);
        passwordLayout = (LinearLayout) findViewById(R.id.passwordlayout);
        passwordText = (TextView) findViewById(R.id.passwordtv);
        exitButton = (Button) findViewById(R.id.exitbtn);
        versionText = (TextView) findViewById(R.id.version);

        // If the package lookup fails, the version label keeps its layout text.
        try {
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionText.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences preferences = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
        token = preferences.getString("token", "");
        phone = preferences.getString("phone", "");

        titleText.setText(getResources().getString(R.string.str_personal_info));

        // All three views route to onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate refreshes the fields every time the screen comes
        // back, so values changed on other screens, such as after VerificationActivity, show on
        // return.
        loadUserInfo();
    }

    public void loadUserInfo() {
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            // Shown before the request; handler dismisses it in both the error and the success
            // case.
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            Map<String, String> map1 = new HashMap<String, String>();
            map1.put("token", token);
            map1.put("account", phone);
            httpClient.post(AppConstants.MYSELF_URL, map1, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only the body is read here. parseUserInfo reports through handler, so no
                    // view is touched from this callback.
                    String result = response.body().string();
                    Log.e("Fragment5", "success--------" + result);
                    parseUserInfo(result);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("Fragment5", "fail--------" + e.getMessage());
                    // A transport failure becomes what 0, with the exception text as the toast.
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            });
        }else {
            // Offline, no request is sent and no dialog is shown, so the fields keep their earlier
            // values.
            showToast("网络未连接！");
        }

    }

    /**
     * Expects an object with code, data and msg. Code 1 fills the fields from data and sends what
     * 1; any other code sends what 0 with msg; a parse error or a missing key sends what 0 with
     * the exception text. Each field is read only when its key name appears somewhere in data's
     * JSON text. For example, data {"name":"A","phone":"B"} sets userName to A and userPhone to B,
     * and leaves the flag and photo as they were.
     */
    public void parseUserInfo(String result) {
        Message msg = handler.obtainMessage();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("code") == 1) {
                JSONObject dataObject = jsonObject.getJSONObject("data");

                if (dataObject.toString().contains("name")) {
                    userName = dataObject.getString("name");
                }

                if (dataObject.toString().contains("phone")) {
                    userPhone = dataObject.getString("phone");
                }

                if (dataObject.toString().contains("flag")) {
                    passwordFlag = dataObject.getString("flag");
                }

                if(dataObject.toString().contains("photo")){
                    photoUrl = dataObject.getString("photo");
                }

                msg.what = 1;

            } else {
                msg.what = 0;
                msg.obj = jsonObject.getString("msg");
            }
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        handler.sendMessage(msg);
    }

    /**
     * simplify Toast
     */
    public void showToast(String content) {
        if (content != null && this != null) {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbtn:
                finish();
                break;
            case R.id.passwordlayout:
                // Example: flag "1" starts VerificationActivity with passwordtype 1, and flag "0"
                // starts it with 2. An empty flag means no load has supplied one, and the tap is
                // ignored.
                if (passwordFlag != null && !passwordFlag.equals("")) {
                    Intent it = new Intent(this, VerificationActivity.class);
                    if (passwordFlag.equals("1")) {
                        it.putExtra("passwordtype", 1);
                    } else {
                        it.putExtra("passwordtype", 2);
                    }
                    startActivity(it);
                }
                break;
            case R.id.exitbtn:
                showExitDialog();
                break;
        }
    }

    public void showExitDialog() {
        new AlertDialog.Builder(PersonInfoActivity.this).setTitle("提示").setMessage("确定要退出吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The alias removed is the phone read in onCreate, and the field still holds it
                // after the stored copy is blanked below.
                PushManager.getInstance().unBindAlias(PersonInfoActivity.this, phone, false, "222");
                SharedPreferences preferences = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Blanked entries mean any screen that later reads USER_TABLE, as onCreate here
                // does, gets empty credentials. commit writes them synchronously before the exit
                // call.
                editor.putString("token", "");
                editor.putString("phone", "");
                editor.commit();
                dialog.dismiss();
                finish();
                SysApplication.getInstance().exitApp();
            }
        }).create().show();
    }
}
