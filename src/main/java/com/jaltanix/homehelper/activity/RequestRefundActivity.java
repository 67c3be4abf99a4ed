/*
 * Lets the user ask for a refund on an order: it shows the order's goods and amount, fetches the
 * refund reasons from the server, and posts the chosen reason with optional free text. Network
 * callbacks turn results into Message codes for one main-thread Handler: 0 dismisses the loading
 * dialog and toasts an error, 1 toasts success and closes the screen, and 2 only dismisses the
 * dialog once reasons load. The reason list is a static field shared by onResume, the submit
 * branch and onDestroy, and the selected reason is the first entry with isSelected set.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import order.Order;
import order.OrderItem;
import order.RefundReason;

import com.jaltanix.homehelper.adapter.F5_Order_Commodity_item;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestRefundActivity extends AppCompatActivity implements View.OnClickListener {
    TextView titleText, selectReasonText, pleaseSelectText, refundMoneyText;
    ImageView backButton;
    EditText reasonEdit;
    Button submitButton;
    RecyclerView recyclerView;
    F5_Order_Commodity_item goodsAdapter;
    List<OrderItem> goodsList;
    String token = "";
    String phone = "";
    /**
     * Static, so it outlives this activity instance; parseRefundReasons appends to it, and only
     * onDestroy empties it.
     */
    public static List<RefundReason> refundReasonList = new ArrayList<>();
    HttpClient httpClient;
    public LoadingDialog loadingDialog;
    String orderMoney = "", orderId = "";
    Order refundOrder;
    /**
     * True when the caller passed the goods list, amount and order id as separate extras; false
     * when the "goodsList" extra holds a whole Order instead.
     */
    boolean detailInto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_refund);
        // Both launch paths use the same "goodsList" key but expect different types, so this flag
        // has to be read before the cast is chosen.
        detailInto = getIntent().getBooleanExtra("detailinto", false);
        if (detailInto) {
            goodsList = (List<OrderItem>) getIntent().getSerializableExtra("goodsList");
            orderMoney = getIntent().getStringExtra("ordermoney");
            orderId = getIntent().getStringExtra("orderid");
        } else {
            refundOrder = (Order) getIntent().getSerializableExtra("goodsList");
            goodsList = refundOrder.getGoodsList();
            orderId = refundOrder.getOrderId();
        }
        backButton = findViewById(R.id.backbtn);
        titleText = findViewById(R.id.firsttitle);
        titleText.setText(getResources().getString(R.string.request_refund));
        selectReasonText = findViewById(R.id.select_reason);
        pleaseSelectText = findViewById(R.id.please_select);
        refundMoneyText = findViewById(R.id.refund_money);
        reasonEdit = findViewById(R.id.edit_reason);
        submitButton = findViewById(R.id.submitbtn);
        recyclerView = findViewById(R.id.recyclerview);
        // The adapter is built before setItemListener, which attaches a listener to it, so these
        // lines must stay in this order.
        goodsAdapter = new F5_Order_Commodity_item(this, goodsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(goodsAdapter);
        backButton.setOnClickListener(this);
        pleaseSelectText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        setItemListener();
        // Token and phone default to empty strings when absent and are sent unchanged with the
        // refund request.
        SharedPreferences settings = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
        token = settings.getString("token", "");
        phone = settings.getString("phone", "");
        if (detailInto) {
            refundMoneyText.setText(getResources().getString(R.string.str_money) + orderMoney);
        } else {
            refundMoneyText.setText(getResources().getString(R.string.str_money) + refundOrder.getOrderMoney());
        }

        // Runs once per onCreate, so each new instance appends a fresh copy of the reasons to the
        // static list.
        loadRefundReasons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the reason label each time the screen comes back to the front, for example
        // after RefundReasonListFilterActivity, started from please_select, finishes. The first
        // selected entry wins, and the label is left unchanged if none is selected.
        for (int i = 0; i < refundReasonList.size(); i ++) {
            if (refundReasonList.get(i).isSelected()) {
                selectReasonText.setText(refundReasonList.get(i).getName());
                break;
            }
        }
    }

    public void setItemListener() {
        // The click listener is empty, so tapping a goods row does nothing.
        goodsAdapter.setClickListener(new F5_Order_Commodity_item.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbtn:
                finish();
                break;
            case R.id.please_select:
                startActivity(new Intent(this, RefundReasonListFilterActivity.class));
                break;
            case R.id.submitbtn:
                // Takes the id of the first entry with isSelected set; if none is selected or the
                // list never loaded, the id stays empty and the toast below stops the submit.
                String refundAttributeId = "";
                for (int i = 0; i < refundReasonList.size(); i ++) {
                    if (refundReasonList.get(i).isSelected()) {
                        refundAttributeId = refundReasonList.get(i).getId();
                        break;
                    }
                }
                if (refundAttributeId == null || refundAttributeId.equals("")) {
                    showToast("请选择退款原因！");
                    return;
                }
                // The request sends orderId, token, account (the stored phone), refundAttributeId
                // and refundReasons; refundReasons is an empty string when the edit text has no
                // content object.
                Map<String, String> map = new HashMap<>();
                map.put("orderId", orderId);
                map.put("token", token);
                map.put("account", phone);
                map.put("refundAttributeId", refundAttributeId);
                if (reasonEdit.getText() != null) {
                    map.put("refundReasons", reasonEdit.getText().toString());
                } else {
                    map.put("refundReasons", "");
                }
                Log.e("map", "map-----------" + map.keySet());
                submitRefund(map);
                break;
        }
    }

    public void loadRefundReasons() {
        httpClient = HttpClient.getInstance();
        // Without a network, no dialog is shown and only a toast appears; the list stays as it
        // was.
        if (HttpClient.isNetworkAvailable(this)) {
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            httpClient.get(AppConstants.REFUND_ATTRIBUTE_URL, new HttpClient.HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("RequestRefundActivity", "fail-getRefundReasonList-------" + e.getMessage());
                    // A failure is sent as code 0 with the exception text in obj, which the
                    // handler shows as a toast.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    Log.e("RequestRefundActivity", "success--getRefundReasonList------" + result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseRefundReasons(result);
                        }
                    });
                }
            });
        } else {
            showToast("无网络");
        }
    }

    /**
     * Runs on the main thread. Message codes are 2 when the reasons are loaded and 0 on
     * failure, with the text in obj. A missing key or bad JSON lands in the catch with the
     * exception message. Entries are appended and never replaced here.
     */
    public void parseRefundReasons(String result) {
        Message msg = handler.obtainMessage();
        try {
            JSONObject jsonObject = new JSONObject(result);
            RefundReason reason;
            if (jsonObject.getInt("code") == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    reason = new RefundReason();
                    reason.setId(obj.getString("id"));
                    reason.setName(obj.getString("reasonsName"));
                    reason.setSelected(false);
                    refundReasonList.add(reason);
                }
                msg.what = 2;
            } else {
                msg.what = 0;
                msg.obj = jsonObject.getString("msg");
            }
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        // dispatchMessage calls handleMessage directly on the current thread instead of queuing
        // the message; here that is the main thread, because the parse was posted to the handler.
        handler.dispatchMessage(msg);
    }

    public void submitRefund(Map<String, String> map) {
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            loadingDialog = LoadingDialog.show(this, "正在申请...", true, false);
            // The dialog stays open until the handler receives code 0 or 1 from this request.
            httpClient.post(AppConstants.REFUND_APPLY_URL, map, new HttpClient.HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("TobeDelivered", "fail--------" + e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Unlike the reason load, this reply is parsed here on the callback thread,
                    // and only the outcome is sent to the handler.
                    String result = response.body().string();
                    Log.e("TobeDelivered", "success--------" + result);
                    Message msg = handler.obtainMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            msg.what = 1;
                        } else {
                            msg.what = 0;
                            msg.obj = jsonObject.getString("msg");
                        }
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = "申请退款失败！";
                        handler.sendMessage(msg);
                    }
                }
            });
        } else {
            showToast("无网络");
        }
    }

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
                    // A null obj, as from a failure with no exception message, dismisses the
                    // dialog without a toast.
                    if (msg.obj != null) {
                        showToast((String) msg.obj);
                        Log.e("handler", "" + msg.obj);
                    }
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showToast("申请成功！请耐心等待");
                    // A successful request closes the screen, which later clears the static reason
                    // list through onDestroy.
                    finish();
                    break;
                case 2:
                    // Once reasons are loaded, only the dialog closes; the label is filled later
                    // in onResume when a reason is selected.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void showToast(String info) {
        if (info == null || this == null) {
            return;
        }
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared list so that a later refund screen starts without stale reasons or a
        // leftover selection.
        refundReasonList.clear();
    }
}
