/*
 * Lets the user top up a balance through WeChat Pay. It fetches preset amounts from the server
 * into a three-column grid, takes either a typed amount or the grid selection, requests an order,
 * and hands the returned signed order to the WeChat SDK. Network callbacks arrive off the UI
 * thread and reach the screen through the handler, whose message codes link the steps. Typed text
 * and the adapter's static selectedPosition are kept apart: typing clears the selection, and
 * submission prefers the typed text.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jaltanix.homehelper.adapter.F5_RechargeAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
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

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleView;
    RecyclerView rechargeRecyclerView;
    F5_RechargeAdapter rechargeAdapter;
    /**
     * Filled from the server's "data" array in parseRechargeOptions. It is cleared and refilled in
     * place and never reassigned, so it stays the same object that was handed to the adapter in
     * onCreate.
     */
    List<String> rechargeOptions=new ArrayList<>();
    Button wechatPayButton,alipayButton;
    HttpClient httpClient;
    String token,phone;
    public LoadingDialog loadingDialog;
    private IWXAPI wxApi;
    /**
     * Static so that the static setMoneyText can reach it without an activity reference; it points
     * at the input of whichever RechargeActivity ran onCreate last.
     */
    static EditText moneyInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        SysApplication.getInstance().addActivity(this);
        backButton=(ImageView)findViewById(R.id.backbtn);
        titleView=(TextView)findViewById(R.id.firsttitle);
        titleView.setText(getResources().getString(R.string.str_recharge));
        wechatPayButton=(Button)findViewById(R.id.wechatpay);
        alipayButton=(Button)findViewById(R.id.alipay);
        rechargeRecyclerView=(RecyclerView)findViewById(R.id.recyclerview);
        moneyInput=(EditText)findViewById(R.id.input_money);
        backButton.setOnClickListener(this);
        wechatPayButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        rechargeAdapter=new F5_RechargeAdapter(this,rechargeOptions);
        rechargeRecyclerView.setLayoutManager(new GridLayoutManager(RechargeActivity.this,3));
        rechargeRecyclerView.setAdapter(rechargeAdapter);
        // The API object is created here but is registered with the app ID only when the pay
        // button is pressed, just before the order request.
        wxApi = WXAPIFactory.createWXAPI(RechargeActivity.this, "YOUR_WECHAT_APP_ID");
        SharedPreferences sharedPreferences=getSharedPreferences(AppConstants.USER_TABLE,MODE_PRIVATE);
        // Both values default to an empty string when absent and are sent as "token" and "account"
        // with each request this screen makes.
        token=sharedPreferences.getString("token","");
        phone=sharedPreferences.getString("phone","");
        httpClient=HttpClient.getInstance();
        loadRechargeOptions();
        addMoneyTextWatcher();

    }

    private void addMoneyTextWatcher() {
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 手动输入金额时取消列表选中
                F5_RechargeAdapter.selectedPosition=-1;
                // Redraws the grid so that no cell still looks selected once the user starts
                // typing.
                rechargeAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Setting the text fires the TextWatcher from addMoneyTextWatcher, so each call here also
     * resets F5_RechargeAdapter.selectedPosition to -1 and redraws the grid. Any non-blank text
     * set here is what the pay button submits.
     */
    public static void setMoneyText(String money){
        moneyInput.setText(money);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backbtn:
                finish();
                break;
            case R.id.wechatpay:
                // Rejects only when both sources are empty. A grid selection with blank input
                // passes, and so does typed input with no selection.
                if(F5_RechargeAdapter.selectedPosition<0&&(moneyInput.getText()==null||moneyInput.getText().toString().trim().equals(""))){
                    showToast("请选择或输入充值金额！");
                    break;
                }

                // Disabled so a second order cannot start while one is in flight. The zero-amount
                // branch, the handler's error case and startWechatPay turn it back on.
                wechatPayButton.setEnabled(false);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                // Typed text wins over the grid selection: input "50" with the second cell
                // selected submits "50". The text is sent untrimmed.
                if(moneyInput.getText()!=null&&!moneyInput.getText().toString().trim().equals("")) {
                    // The trimmed text is parsed as a whole number, and "0" is refused here with a
                    // toast.
                    if (Integer.parseInt(moneyInput.getText().toString().trim()) != 0) {
                        submitRecharge(moneyInput.getText().toString());
                    } else {
                        showToast("充值金额不能为0");
                        wechatPayButton.setEnabled(true);
                    }
                }else{
                    // Reached only with blank input, so the check above means selectedPosition is
                    // at least 0 here. The value indexes rechargeOptions directly.
                    submitRecharge(rechargeOptions.get(F5_RechargeAdapter.selectedPosition));
                }
                break;
        }
    }


    /**
     * Posts token and account to the amount-list endpoint behind a loading dialog. With no network
     * it shows a toast and sends no request.
     */
    public void loadRechargeOptions(){
        httpClient=HttpClient.getInstance();
        if(HttpClient.isNetworkAvailable(this)) {
            loadingDialog= LoadingDialog.show(this, "正在加载...", true, false);
            Map<String, String> postmap = new HashMap<>();
            postmap.put("token", token);
            postmap.put("account", phone);
            httpClient.post(AppConstants.ALL_RECHARGE_MONEY_URL, postmap, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the HTTP callback thread, and only the resulting string
                    // crosses to the UI thread.
                    final String data = response.body().string();
                    Log.e("Fragment5", "success-rechargelist-------" + data);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseRechargeOptions(data);
                        }
                    });
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("Fragment5", "fail--rechargelist------" + e.getMessage());
                    // A failure goes through the handler as code 0, so the exception text becomes
                    // the toast.
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        }else {
             showToast("网络未连接！");
        }
    }
    /**
     * Runs on the UI thread because loadRechargeOptions posts it through the handler. Success
     * needs "code" 1 and a "data" array of strings, which replace the current options. Anything
     * else, including unparsable JSON, becomes code 0 carrying the server's "msg" or the exception
     * text.
     */
    public void parseRechargeOptions(String data){
        Message message = handler.obtainMessage();
        try{
            JSONObject jsonObject = new JSONObject(data);
            int ret = jsonObject.getInt("code");
            if (ret == 1) {
                rechargeOptions.clear();
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                for(int i=0;i<jsonArray.length();i++){
                    rechargeOptions.add(jsonArray.getString(i));
                }
                message.what = 2;
            } else {
                message.what = 0;
                message.obj = jsonObject.getString("msg");
            }
        }catch (Exception e){
            message.what = 0;
            message.obj =e.getMessage();
        }
        // dispatchMessage calls handleMessage at once on this thread instead of queueing, so the
        // grid is refreshed before this method returns.
        handler.dispatchMessage(message);
    }

    /**
     * Called from onClick after the amount has been validated and chosen. The response is parsed
     * on the HTTP callback thread by handleOrderResponse, which queues its result back to the
     * handler.
     */
    public void submitRecharge(String money){
        Map<String,String>postMap=new HashMap<>();
        postMap.put("money",money);
        postMap.put("token",token);
        postMap.put("account",phone);
        loadingDialog= LoadingDialog.show(this,"正在加载...",true, false);
        httpClient.post(AppConstants.RECHARGE_BALANCE_URL, postMap, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data=response.body().string();
                Log.e("RechargeActivity","success--------"+data);
                handleOrderResponse(data);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("RechargeActivity","fail--------"+e.getMessage());
                Message message=handler.obtainMessage();
                message.what=0;
                message.obj=e.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    public void handleOrderResponse(String data){
        Message message=handler.obtainMessage();
        try{
            JSONObject jsonObject=new JSONObject(data);
            // "msg" is read before "code", so a body without "msg" falls into the catch even when
            // code is 1, and the raw body is shown as the error.
            String tempMsg=jsonObject.getString("msg");
            int temp=jsonObject.getInt("code");
            if(temp==1){
                message.what=1;
                // The whole body is passed on rather than just the order, because startWechatPay
                // does its own parsing.
                message.obj=data;
            }else{
                message.what=0;
                message.obj=tempMsg;
            }
        }catch (Exception e){
            message.what=0;
            message.obj=data;
        }
        // Unlike the dispatchMessage in parseRechargeOptions, sendMessage queues the message to
        // the handler's thread, which is needed because this runs on the HTTP callback thread.
        handler.sendMessage(message);
    }
    /**
     * Expects the order fields under data.data, as in
     * {"code":1,"data":{"data":{"appid":...,"prepayid":...}}}, copies the seven fields into a
     * PayReq and sends it to the WeChat app. A missing field throws and is shown as a toast, and
     * the pay button is re-enabled after either outcome.
     */
    public void startWechatPay(String data){
        try {
            if(data !=null && data.length()>0){
                JSONObject json = new JSONObject(data);
                JSONObject tempObject=json.getJSONObject("data");
                JSONObject orderObject = tempObject.getJSONObject("data");
                PayReq req = new PayReq();
                req.appId = orderObject.getString("appid");
                req.sign = orderObject.getString("sign");
                req.nonceStr = orderObject.getString("noncestr");
                req.timeStamp = orderObject.getString("timestamp");
                req.partnerId = orderObject.getString("partnerid");
                req.prepayId=orderObject.getString("prepayid");
                req.packageValue = orderObject.getString("package");
                wxApi.sendReq(req);
                // The dialog is dismissed here rather than in the handler, because the handler's
                // case 1 only calls this method.
                if(loadingDialog!=null){
                    loadingDialog.dismiss();
                }
            }else{
                Log.d("PAY_GET", "服务器请求错误");
                Toast.makeText(RechargeActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("PAY_GET", "异常："+e.getMessage());
            Toast.makeText(RechargeActivity.this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        wechatPayButton.setEnabled(true);
    }

    public void showToast(String toast){
        // A null message, such as a failure whose exception had no text, is dropped without a
        // toast.
        if(toast==null||this==null){
            return;
        }
        Toast.makeText(this,toast,Toast.LENGTH_SHORT).show();
    }
    // 0: 失败提示, 1: 发起微信支付, 2: 刷新充值金额列表
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    rechargeAdapter.notifyDataSetChanged();
                    break;
                // Shared by network failures, non-1 response codes and parse errors from both
                // requests. It re-enables the pay button even when the failure came from loading
                // the option list.
                case 0:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    wechatPayButton.setEnabled(true);
                    showToast((String) msg.obj);
                    break;
                case 1:
                    startWechatPay(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
}
