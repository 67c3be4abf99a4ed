/*
 * Lists available coupons and lets a logged-in user claim one by tapping it. onCreate starts
 * loadCoupons, whose reply is parsed on the handler's thread into couponList, the same list the
 * adapter shows. onResume rereads the token and installs the tap listener. A tap either opens the
 * login screen or calls receiveCoupon, and the isRequesting flag keeps a second claim from
 * starting until handler sees the first claim's result. Handler message 0 reports an error, 1
 * redraws the list, and 2 reports a finished claim.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import order.Coupon;

import com.jaltanix.homehelper.adapter.CouponListAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.LoginChecker;
import com.jaltanix.util.SysApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveCouponActivity extends AppCompatActivity implements View.OnClickListener {
    Button completeButton;
    RecyclerView recyclerView;
    /**
     * The adapter is given this same instance. The list is refilled in place and never reassigned,
     * so notifyDataSetChanged shows the new contents.
     */
    List<Coupon> couponList = new ArrayList<Coupon>();
    CouponListAdapter couponAdapter;

    public LoadingDialog loadingDialog;
    HttpClient httpClient;
    String token,phone;
    LoginChecker loginStatus;
    /**
     * Set on a tap just before receiveCoupon. It is cleared by handler cases 0 and 2 or by the
     * offline branch of receiveCoupon; case 1 leaves it alone, since only the list load sends 1.
     */
    boolean isRequesting;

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
                    // List-load errors also arrive as case 0, so they clear the flag as well.
                    isRequesting = false;
                    showToast((String) msg.obj);
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Log.e("handleMessage", "handleMessage");
                    // couponList has already been refilled in the same posted runnable when this
                    // runs.
                    couponAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // obj is the server's data string for a claim, and a null value skips the
                    // toast.
                    if (msg.obj != null) {
                        showToast((String) msg.obj);
                    }
                    isRequesting = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_coupon);
        SysApplication.getInstance().addActivity(ReceiveCouponActivity.this);
        SharedPreferences preferences = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
        phone = preferences.getString("phone", "");
        completeButton = (Button) findViewById(R.id.completebtn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        couponAdapter = new CouponListAdapter(this, couponList);
        recyclerView.setAdapter(couponAdapter);

        loginStatus = new LoginChecker(this);
        // Loaded once per creation, unlike the token, which onResume rereads.
        loadCoupons();
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次显示时读取令牌: 从登录页返回时已变
        token = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE).getString("token", "");

        // Replaced on every resume. The claim uses the token field as it stands at tap time, which
        // is the value from the last resume.
        couponAdapter.setOnItemClickListener(new CouponListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Example: a logged-out tap opens LoginActivity with intotype 7, and a logged-in
                // tap while a claim is pending only shows a toast.
                if(loginStatus.isLoggedIn()){
                    if(!isRequesting){
                        isRequesting = true;
                        receiveCoupon(couponList.get(position).getId(),token);
                    }else {
                        showToast("正在领取优惠券，请稍后");
                    }
                }else {
                    openLoginActivity(7);
                }
            }
        });
    }

    public void loadCoupons(){
        if(HttpClient.isNetworkAvailable(this)){
            httpClient = HttpClient.getInstance();
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            httpClient.get(AppConstants.COUPON_LIST_URL,new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    Log.e("getCouponInfo", "success-------" + result);
                    // Parsed on the UI thread, where the list it fills is read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            try{
                                JSONObject jo = new JSONObject(result);
                                // "data" is looked for in the whole reply text. On a code other
                                // than 1, or with no such text, the reply becomes message 0 with
                                // msg. The list is cleared only on success, so earlier items stay
                                // after an error.
                                if(jo.getInt("code") == 1 && jo.toString().contains("data")){
                                    JSONArray ja = jo.getJSONArray("data");
                                    couponList.clear();
                                    for(int i=0; i < ja.length(); i++){
                                        Coupon coupon = new Coupon();
                                        JSONObject jo2 = ja.getJSONObject(i);
                                        coupon.setConsume(jo2.getDouble("consume"));
                                        coupon.setWorth(jo2.getString("worth"));
                                        coupon.setId(jo2.getString("id"));
                                        // For example, createTime "s" and endTime "e" give the
                                        // validity text "s--e".
                                        coupon.setValidPeriod(jo2.getString("createTime") + "--" + jo2.getString("endTime"));
                                        couponList.add(coupon);
                                    }
                                    msg.what = 1;
                                }else {
                                    msg.what = 0;
                                    msg.obj = jo.getString("msg");
                                }
                            }catch (Exception e){
                                msg.what = 0;
                                msg.obj = e.getMessage();
                            }
                            // dispatchMessage handles the message at once inside this runnable
                            // instead of queueing it, so the clear, the refill and the redraw run
                            // as one step.
                            handler.dispatchMessage(msg);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("FillInInformation", "fail------" + e.getMessage());
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    // A failed list load sends message 0 like a failed claim, so the loading
                    // dialog is dismissed and the error is shown.
                    handler.sendMessage(message);
                }
            });
        }else {
            showToast("网络未连接！");
        }

    }

    /**
     * Posts the token and coupon id. Code 1 yields message 2 with the data string as its text, and
     * anything else yields 0; both cases clear isRequesting in handler.
     */
    public void receiveCoupon(String id, String mtoken){
        if(HttpClient.isNetworkAvailable(this)){
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            httpClient = HttpClient.getInstance();
            Map<String,String> map = new HashMap<String,String>();
            map.put("token",mtoken);
            map.put("couponId",id);
            httpClient.post(AppConstants.GET_COUPON_URL, map, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.e("getCouponInfo", "success-------" + result);
                    Message msg = handler.obtainMessage();
                    try{
                        JSONObject jo = new JSONObject(result);
                        if(jo.getInt("code") == 1){
                            msg.what = 2;
                            // A reply with code 1 but no data key throws here and falls to message
                            // 0 with the exception text.
                            msg.obj = jo.getString("data");
                        }else {
                            msg.what = 0;
                            msg.obj = jo.getString("msg");
                        }
                    }catch (Exception e){
                        msg.what = 0;
                        msg.obj = e.getMessage();
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call call,IOException e) {
                    Log.e("FillInInformation", "fail------" + e.getMessage());
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        }else {
            // No request means no handler message will arrive, so the guard set by the tap is
            // cleared here instead.
            isRequesting = false;
            showToast("网络未连接！");
        }

    }

    /**
     * Passes type as the intotype extra; the coupon tap uses 7.
     */
    public void openLoginActivity(int type){
        Intent it = new Intent(this, LoginActivity.class);
        it.putExtra("intotype", type);
        startActivity(it);
    }

    public void showToast(String content){
        if(content != null && this != null){
            Toast.makeText(this,content,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0,R.anim.exit);
    }
}
