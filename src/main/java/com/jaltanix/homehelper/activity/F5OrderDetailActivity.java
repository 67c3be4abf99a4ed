/*
 * Shows one order's details fetched from the server and offers actions that depend on the order:
 * pay, delete, request a refund, or confirm receipt or service completion. onCreate reads the
 * order id and type flags from the Intent and the token and phone from shared preferences, then
 * loadDetail posts the detail request. Its response is parsed into fields and goodsList on the UI
 * thread, and message 1 fills the views and calls updateStatus. Delete and confirm requests answer
 * on the HTTP callback thread and report back through the handler by message code (0 failure, 2
 * deleted, 4 confirmed), after which a confirmed order is reloaded.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanix.homehelper.adapter.F5_Order_Commodity_item;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;
import order.OrderItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class F5OrderDetailActivity extends AppCompatActivity implements View.OnClickListener {

    TextView titleView;
    ImageView backButton;

    TextView createTimeView;
    TextView payTimeView;
    TextView sendTimeView;
    TextView receiverView;
    TextView phoneView;
    TextView addressView;
    TextView amountView;
    TextView couponView;
    TextView totalView;
    TextView orderCodeView;
    TextView realMoneyView;

    RecyclerView recyclerView;
    F5_Order_Commodity_item adapter;

    HttpClient httpClient;
    public LoadingDialog loadingDialog;

    /**
     * Server status code of the order, set by parseOrderJson; drives updateStatus and the checks
     * in the pay-button branch of onClick.
     */
    int status;
    String tradeTime;
    String address;
    String shipName;
    double amount;
    double realAmount;
    double couponMoney;
    String telephone;
    String orderCode;
    String createTime;
    String payTime;
    /**
     * Comes from the "currType" extra and decides what the two bottom buttons do in onClick,
     * independently of the server status.
     */
    int currType;//1表示待支付   2表示待发货

    Button cancelButton;
    Button payButton;
    LinearLayout bottomLayout;
    String orderId;

    /**
     * The same list instance is handed to the adapter, so parseOrderJson's clear and add calls
     * show up after notifyDataSetChanged; it is also passed serialized to the refund screen.
     */
    ArrayList<OrderItem> goodsList = new ArrayList<>();//商品列表

    /**
     * Starts empty so the handler leaves the reservation and duration views untouched when the
     * response has no such fields.
     */
    String serviceTime = "";//预约时间
    String timeCount = "";//用时（分钟）
    TextView reserveTimeView;
    TextView serviceHoursView;
    TextView statusView;

    String token="";
    String account="";

    /**
     * Read from the "commdityType" extra; 1 switches status texts to service wording, 2 hides the
     * reservation and duration views.
     */
    int commodityType = 0;//为1表示服务

    int counter=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f5_order_detail);
        SysApplication.getInstance().addActivity(this);

        // With no "currType" or "commdityType" extras both default to 0, which matches none of the
        // button branches in onClick.
        orderId = getIntent().getStringExtra("orderid");
        currType = getIntent().getIntExtra("currType", 0);
        commodityType = getIntent().getIntExtra("commdityType",0);
        Log.e("orderinfo", "orderifd-------------" + orderId + "   " + currType + "   "+ commodityType+"   ");

        receiverView = findViewById(R.id.receiver);
        phoneView = findViewById(R.id.phonenumber);
        addressView = findViewById(R.id.address);
        amountView = findViewById(R.id.amount);
        couponView = findViewById(R.id.coupon);
        totalView = findViewById(R.id.total);
        orderCodeView = findViewById(R.id.ordercode);
        realMoneyView =  findViewById(R.id.real_money);
        createTimeView = findViewById(R.id.order_create);
        payTimeView = findViewById(R.id.paytime);
        sendTimeView = findViewById(R.id.sendtime);
        cancelButton = findViewById(R.id.cancal_payments);
        payButton = findViewById(R.id.payments);
        titleView = findViewById(R.id.firsttitle);
        backButton = findViewById(R.id.backbtn);
        bottomLayout = findViewById(R.id.detail_buttom);
        reserveTimeView = findViewById(R.id.reserve_time);
        serviceHoursView = findViewById(R.id.service_hours);
        statusView = findViewById(R.id.statusTv);

        titleView.setText(getResources().getString(R.string.str_my_order_detail));

        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // Only the value 2 hides these views; for 0 or 1 they stay in the layout and are filled
        // only when the response carries the matching fields.
        if(commodityType==2){//不显示预约时间，服务时长
            reserveTimeView.setVisibility(View.GONE);
            serviceHoursView.setVisibility(View.GONE);
        }

        httpClient = HttpClient.getInstance();

        recyclerView = findViewById(R.id.recyclerview);
        // Turning off the list's own vertical scrolling keeps it from taking vertical drag
        // gestures over the item rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // The adapter also gets commodityType, so it can render service and goods rows
        // differently.
        adapter= new F5_Order_Commodity_item(this,goodsList,commodityType);
        recyclerView.setAdapter(adapter);

        // Missing login values fall back to empty strings and are still sent with every request
        // below.
        SharedPreferences preferences = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
        token = preferences.getString("token","");
        account = preferences.getString("phone","");

        // Blanks the receiver, phone and address views before the first load; the same pair of
        // calls is repeated after a successful confirm.
        clearInfo();
        loadDetail();
    }

    /**
     * Maps a server status code to the status text and the visibility and labels of the bottom
     * buttons. Visibility set by one call is never reset by a later one, so after a reload the bar
     * stays hidden if an earlier status hid it. Case 1 changes no visibility and relies on the
     * layout's defaults. Cases 9 and 11 change nothing unless commodityType is 1. Example: status
     * 5 with commodityType 2 shows "shipped" plus a confirm-receipt button, while with
     * commodityType 1 it shows "not accepted" and hides the pay button.
     */
    public void updateStatus(int status){
        switch (status){
            case 0:
                bottomLayout.setVisibility(View.GONE);
                break;
            case 1://待支付
                payButton.setText(getResources().getString(R.string.str_payments));
                statusView.setText("待付款");
                break;
            // Pending shipment or visit: only the refund button stays, and its label is replaced.
            case 2:
                if(commodityType==1)
                statusView.setText("服务待上门");
                else
                statusView.setText("商品待发货");
                cancelButton.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                cancelButton.setText(getResources().getString(R.string.request_refund));
                break;
            case 3://订单取消
                statusView.setText("已取消");
                cancelButton.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                break;
            case 4:
                statusView.setText("已退款");
                cancelButton.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                break;
            case 5:
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(getResources().getString(R.string.request_refund));
                if(commodityType==1){
                    payButton.setVisibility(View.GONE);
                    statusView.setText("服务未接单");
                }else{
                    payButton.setVisibility(View.VISIBLE);
                    payButton.setText(getResources().getString(R.string.confirm_receipt));
                    statusView.setText("商品已发货");
                }
                break;
            case 6:
                statusView.setText("退款中");
                cancelButton.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                break;
            case 7:
                statusView.setText("待评价");
                cancelButton.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                break;
            case 8:
                statusView.setText("已完成");
                cancelButton.setVisibility(View.GONE);
                payButton.setVisibility(View.GONE);
                break;
            case 9:
                if(commodityType==1) {
                    cancelButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                    cancelButton.setText(getResources().getString(R.string.request_refund));
                    statusView.setText("服务已接单");
                }
                break;
            // Unlike the other cases this hides the whole bottom bar, not just the buttons.
            case 10:
                statusView.setText("服务中");
                bottomLayout.setVisibility(View.GONE);
                break;
            case 11:
                if(commodityType==1) {
                    cancelButton.setVisibility(View.GONE);
                    payButton.setVisibility(View.VISIBLE);
                    payButton.setText(getResources().getString(R.string.service_end));
                    statusView.setText("服务已完成");
                }
                break;
            // Any code outside 0..11 hides the bottom bar.
            default:
                bottomLayout.setVisibility(View.GONE);
                break;
        }
    }

    public void clearInfo(){
        receiverView.setText("");
        phoneView.setText("");
        addressView.setText("");
    }

    /**
     * Posts orderId, token and account to the detail endpoint and then sets the adapter's item
     * click listener. Each reload repeats both steps.
     */
    public void loadDetail(){//加载详情
        Map<String,String> params = new HashMap<>();
        params.put("orderId",orderId);
        params.put("token",token);
        params.put("account",account);
        postRequest(AppConstants.ORDER_DETAIL_URL,params);
        adapter.setClickListener(new F5_Order_Commodity_item.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = null;
                // The static orderType of MyOrderActivity picks the target screen: "1" opens the
                // service detail, "2" the commodity detail, and any other value leaves intent null
                // so the click does nothing.
                if(MyOrderActivity.orderType.equals("1")){
                    intent= new Intent(F5OrderDetailActivity.this,CommodityServiceDetailActivity.class);
                    intent.putExtra("id",goodsList.get(position).getCommodityId());
                    intent.putExtra("title",goodsList.get(position).getName());
                }else if(MyOrderActivity.orderType.equals("2")){
                    intent = new Intent(F5OrderDetailActivity.this,F4_CommodDetail.class);
                    intent.putExtra("title",goodsList.get(position).getName());
                    intent.putExtra("id",goodsList.get(position).getCommodityId());
                }

                if(intent!=null){
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the loading dialog only when a network is available; otherwise it just toasts, so no
     * dialog is left to dismiss. The response body is read as a string on the callback thread
     * before being handed to the main thread.
     */
    public void postRequest(String url, Map<String,String> params){
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            httpClient.post(url, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    Log.e("F5OrderDetailActivity","success--------"+result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseOrderJson(result);
                        }
                    });
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures go through message 0, which dismisses the dialog and only logs the
                    // text.
                    Log.e("F5OrderDetailActivity","fail--------"+e.getMessage());
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        } else {
            showToast("无网络");
        }
    }

    /**
     * Sends the order id as "id" to the confirm endpoint. Server code 1 becomes message 4 (reload
     * and toast). Any other code becomes message 0 carrying the server's msg. Unparseable JSON
     * becomes message 0 with a fixed text.
     */
    public void confirmReceipt(String id){
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            Map<String,String> params = new HashMap<>();
            params.put("id",id);
            params.put("token",token);
            params.put("account",account);
            httpClient.post(AppConstants.CONFIRM_ORDER_URL, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.e("TobeDelivered","success confirm order--------"+result);
                    // The handler was built on the main thread, so sending from this callback
                    // thread runs handleMessage on the main thread.
                    Message message = handler.obtainMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if(code==1){
                            message.what = 4;
                        }else{
                            message.what = 0;
                            message.obj = jsonObject.getString("msg");
                        }
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A fresh message is obtained here, and the one taken before the parse is
                        // left unsent.
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.obj ="确认收货失败！";
                        handler.sendMessage(message);
                    }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("TobeDelivered","fail--------"+e.getMessage());
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        } else {
            showToast("无网络");
        }
    }

    /**
     * Only the first element of the "data" array is read. On code 1 the order fields and goodsList
     * are rebuilt; otherwise message 0 carries the server's msg. Any exception, including an empty
     * data array or a missing required key, becomes message 0 with the exception text.
     */
    public void parseOrderJson(String result){
        Message message = handler.obtainMessage();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String msg = jsonObject.getString("msg");
            int code = jsonObject.getInt("code");
            if(code==1){
                // Cleared before refilling so a reload does not append duplicates; with a non-1
                // code the previous items stay.
                goodsList.clear();
                JSONArray array = jsonObject.getJSONArray("data");
                JSONObject order = array.getJSONObject(0);
                // The four parts are joined with no separator, e.g. "P" + "C" + "A" + "Street 5"
                // gives "PCAStreet 5".
                address = order.getString("provinceName")+order.getString("cityName")+order.getString("areaName")+order.getString("address");
                shipName = order.getString("shipName");
                amount = order.getDouble("amount");
                realAmount = order.getDouble("realAmount");
                telephone = order.getString("telephone");
                orderCode = order.getString("code");
                status = order.getInt("status");
                createTime = order.getString("createTime");
                // These checks search the whole response text, not just the order object; when a
                // check passes, the key is read from the order and a failed read drops into the
                // catch as message 0. A field that is absent keeps its value from the previous
                // load.
                if(result.contains("couponMoney"))
                couponMoney = order.getDouble("couponMoney");
                if(result.contains("tradeTime"))
                tradeTime = order.getString("tradeTime");
                if(result.contains("payTime"))
                payTime = order.getString("payTime");
                if(result.contains("serviceTime")){
                    serviceTime = order.getString("serviceTime");
                }
                if(result.contains("timecount")){
                    timeCount = order.getString("timecount");
                }
                JSONArray brray = order.getJSONArray("orderItem");
                for(int j = 0; j < brray.length(); j++){
                    JSONObject goods = brray.getJSONObject(j);
                    OrderItem orderItem = new OrderItem();
                    orderItem.setCommodityId(goods.getString("commodityId"));
                    orderItem.setId(goods.getString("id"));
                    orderItem.setName(goods.getString("name"));
                    // Same substring test, run on this item's text; when it fails, shipPic is not
                    // set on the item.
                    if(goods.toString().contains("shipPic"))
                    orderItem.setShipPic(goods.getString("shipPic"));
                    orderItem.setNum(goods.getString("num"));
                    orderItem.setPrice(goods.getString("price"));
                    orderItem.setStatus(goods.getString("status"));
                    goodsList.add(orderItem);
                }
                message.what=1;
            }else{
                message.what = 0;
                message.obj = msg;
            }
        } catch (Exception e) {
            message.what =0;
            message.obj = e.getMessage();
        }
        // dispatchMessage calls handleMessage right away on the current thread rather than
        // queueing, so the views are filled before this method returns.
        handler.dispatchMessage(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbtn:
                finish();
                break;
            // currType 1 asks before deleting the order; currType 2 opens the refund screen with
            // realAmount as text (e.g. 99.5 becomes "99.5"), the order id and the item list.
            case R.id.cancal_payments:
                //取消订单 或  申请退款
                if (currType == 1) {
                    //取消订单
                    showDeleteDialog();
                } else if (currType == 2) {//待发货 , 申请退款
                    Intent intent = new Intent(this, RequestRefundActivity.class);
                    intent.putExtra("detailinto",true);
                    intent.putExtra("ordermoney",""+realAmount);
                    intent.putExtra("orderid",orderId);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodsList",goodsList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.payments:
                // Payment starts only when orderId is non-empty; the total is passed as the text
                // form of realAmount.
                if(currType==1){
                    //去支付
                    if(!orderId.equals("")){
                        Intent intent = new Intent(this, PaySelectActivity.class);
                        intent.putExtra("paypage", 2);//2表示在订单详情页面
                        intent.putExtra("orderid", orderId);
                        intent.putExtra("totalprice",""+realAmount);
                        startActivity(intent);
                    }
                }else if(currType==2){
                     // Status 2 means not yet shipped or visited, so confirming is refused with a
                     // message that depends on MyOrderActivity.orderType.
                     if(status==2) {
                         if (MyOrderActivity.orderType.equals("1")) {
                             showMessageDialog("阿姨还未上门服务，不能确认完成该服务哦！");
                         }else{
                             showMessageDialog("该商品还未发货，不能确认收货哦！");
                         }
                     }else {
                         // Service orders can be confirmed complete at any status other than 2,
                         // while goods orders only at status 5; other statuses do nothing.
                         if (commodityType == 1) {
                             showConfirmDialog("确定要完成该服务吗？",orderId);
                         } else if (status == 5) {
                             showConfirmDialog("确定要收货吗？",orderId);
                         }
                     }
                }
        }
    }

    /**
     * The positive button calls cancelOrder with request false, so success ends in message 2: a
     * toast, with no reload and the screen left open.
     */
    public void showDeleteDialog(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定要删除该订单吗？")
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelOrder(orderId,false);
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Posts the order id to the cancel endpoint. The request flag picks the success message: 3
     * reloads the detail, 2 only toasts. On a non-1 code the message sent carries the server's
     * msg, since that assignment comes last.
     */
    public void cancelOrder(String id,boolean request) {
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            Map<String,String> params = new HashMap<>();
            params.put("orderId",id);
            params.put("token",token);
            params.put("account",account);
            httpClient.post(AppConstants.CANCEL_ORDER_URL, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.e("PendingPayment","success----cancleOrder----"+result);
                    Message message = handler.obtainMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if(code==1){
                            if(request)
                                message.what = 3;
                            else
                            message.what=2;//取消订单成功
                        }else{
                            message.what=0;
                            if(request)
                                message.obj = "申请失败！";
                            else
                            message.obj = "订单取消失败！";
                            message.obj = jsonObject.getString("msg");
                        }
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.obj = e.getMessage();
                        handler.sendMessage(message);
                    }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("PendingPayment","fail-----cancleOrder---"+e.getMessage());
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        } else {
            showToast("无网络");
        }
    }

    /**
     * Informational dialog with a single close button and no follow-up action.
     */
    public void showMessageDialog(String msg){
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(msg)
                .setNegativeButton("关闭",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }
    /**
     * Used both for confirming receipt of goods and for confirming a finished service; "yes" sends
     * the same confirm request with the given id.
     */
    public void showConfirmDialog(String info,String orderid){
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage(info)
                .setNegativeButton("否",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("是",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmReceipt(orderid);
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * A null text is skipped, e.g. when a failure's exception message is null.
     */
    public void showToast(String msg){
        if(msg==null)
            return;
        if(this!=null)
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Created during field initialization on the main thread, so every message, including those
     * sent from HTTP callback threads, is handled there. Each case that ends a request dismisses
     * the loading dialog; default does not.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Failures only close the dialog and log the text; nothing is shown to the user.
                case 0://失败提示
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    Log.e("handler","" + msg.obj);
                    break;
                case 1://订单详情
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    receiverView.setText(shipName);
                    phoneView.setText(telephone);
                    addressView.setText(address);
                    payTimeView.setText(payTime);
                    createTimeView.setText(createTime);
                    sendTimeView.setText(tradeTime);
                    // Amounts are appended as Java double text after the currency prefix, e.g. 10
                    // shows as "10.0" and 12.5 as "12.5"; couponMoney shows 0.0 when never set.
                    amountView.setText(getResources().getString(R.string.str_money)+amount);
                    couponView.setText(getResources().getString(R.string.str_money)+couponMoney);
                    totalView.setText(getResources().getString(R.string.str_money)+realAmount);
                    realMoneyView.setText(getResources().getString(R.string.str_money)+realAmount);
                    orderCodeView.setText(orderCode);
                    if(serviceTime!=null&&!serviceTime.equals(""))
                    reserveTimeView.setText(""+serviceTime);
                    if(timeCount!=null&&!timeCount.equals(""))
                    serviceHoursView.setText(timeCount+getResources().getString(R.string.str_minute));
                    // The status view and buttons are updated only when the order has at least one
                    // item.
                    if(goodsList.size()>0)
                    updateStatus(status);
                    orderCodeView.setText(orderCode);
                    adapter.notifyDataSetChanged();
                    break;
                case 2://取消成功
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    showToast("删除成功！");
                    break;
                // Reloading calls loadDetail again, which shows a new loading dialog after this
                // one is dismissed.
                case 3://申请成功
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    clearInfo();
                    loadDetail();
                    showToast("申请成功，请耐心等待！");
                    break;
                // Shown after a successful confirm; the reload brings the new server status, and
                // updateStatus adjusts the buttons for it.
                case 4:
                    if(loadingDialog!=null)
                    loadingDialog.dismiss();
                    clearInfo();
                    loadDetail();
                    showToast("确认收货成功！");
                    break;
                default:
                    break;
            }
        }
    };
}
