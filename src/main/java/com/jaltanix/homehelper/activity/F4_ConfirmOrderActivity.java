/*
 * Shows an order for confirmation, lets the user pick a delivery address, and submits the order
 * before moving on to payment. onCreate reads the launch extras and the stored login to build one
 * request, and parseOrderInfo turns its reply into coupon, address and item fields. The handler
 * then fills the views and sums the price. An address chosen on another screen arrives through
 * EventBus in getReceiptAddress. Submitting posts the same item parameters plus coupon, remark and
 * address; on success the handler opens the payment screen and sets orderCreated, which makes
 * onResume close this screen.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import order.AddressEvent2;
import order.OrderItem;

import com.jaltanix.homehelper.adapter.F4_OrderAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.PriceFormatter;
import com.jaltanix.util.SysApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class F4_ConfirmOrderActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    F4_OrderAdapter orderAdapter;
    HttpClient httpHelper;
    public LoadingDialog loadingDialog;
    String token;
    String phone;
    String shCartList;
    String addressText;
    /**
     * Launch mode from the "intotype" extra, default 0. 0 or 1 means a single item named by
     * waresId and quantity; any other value means a cart given as the shCartList text. Both the
     * load request and the submit request branch on it the same way.
     */
    int intoType;
    /**
     * The adapter was built from this list, so parseOrderInfo clears and refills it in place
     * before notifyDataSetChanged rather than assigning a new list.
     */
    List<OrderItem> orderList= new ArrayList<>();
    /**
     * Static reference to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static F4_ConfirmOrderActivity instance;
    TextView titleText,addressTextView,couponTextView,remarkText,totalPriceText,
            shouldPayText,submitButton,addressNameText;
    ImageView backButton;
    PriceFormatter priceFormatter;
    /**
     * These start as empty strings in onCreate, and empty means not set. An empty couponId shows
     * the no-coupon text, an empty couponMoney leaves the total undiscounted, and an empty
     * addressId blocks submit. They must stay non-null because they are compared with equals.
     */
    String couponMoney,addressId,couponId,receiverName,orderId,waresId,quantity;
    /**
     * Set by handler message 2 once the server has created the order; onResume reads it to close
     * this screen.
     */
    boolean orderCreated;
    LinearLayout addressLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f4_confirm_order);
        SysApplication.getInstance().addActivity(F4_ConfirmOrderActivity.this);
        instance = this;

        addressText = "";
        addressId = "";
        couponMoney = "";
        couponId = "";
        receiverName = "";

        intoType = getIntent().getIntExtra("intotype",0);
        if (intoType==0 || intoType==1){
            waresId = getIntent().getStringExtra("waresId");
            quantity=  getIntent().getStringExtra("quantityOfGoods");
        }else{
            shCartList = getIntent().getStringExtra("shCartList");
        }
        // Missing login values default to empty strings and are still sent as token and account.
        SharedPreferences preferences = getSharedPreferences(AppConstants.USER_TABLE,
                Activity.MODE_PRIVATE);
        token = preferences.getString("token", "");
        phone = preferences.getString("phone", "");

        // Needed for getReceiptAddress to receive address events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        orderCreated = false;
        initViews();

        // sign "1" with waresId, commodity type and quantity for a single item, or sign "0" with
        // the cart text. onClick rebuilds the same keys when submitting.
        Map< String,String> params= new HashMap<>();
        params.put("token",token);
        params.put("account",phone);
        if (intoType==0 || intoType==1){
            params.put("sign","1");
            params.put("waresId",waresId);
            params.put("commdityType","1");
            params.put("quantityOfGoods",quantity);
        }else{
            params.put("sign","0");
            params.put("shCartList",shCartList);
        }
        loadOrderInfo(params);
        // Created after the request starts, but the reply is handled through the handler's queue
        // after onCreate returns, so it is set before message 1 uses it.
        priceFormatter = new PriceFormatter();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
    private void initViews() {
        titleText = (TextView)findViewById(R.id.firsttitle);
        backButton = (ImageView)findViewById(R.id.backbtn);
        titleText.setText(getResources().getString(R.string.confirm_order));
        addressTextView = (TextView)findViewById(R.id.addresstv);
        couponTextView = (TextView)findViewById(R.id.coupon);
        remarkText = (TextView)findViewById(R.id.remarkset);
        totalPriceText = (TextView)findViewById(R.id.totalprice);
        shouldPayText = (TextView)findViewById(R.id.shouldpay);
        submitButton = (TextView)findViewById(R.id.submit);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        addressLayout = (LinearLayout)findViewById(R.id.address_layout);
        addressNameText = (TextView)findViewById(R.id.addressname);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter = new F4_OrderAdapter(this,orderList);
        recyclerView.setAdapter(orderAdapter);
        addressLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the payment screen after an order was created closes this screen, so
        // the same order cannot be submitted again from it.
        if (orderCreated)
            finish();
    }
    /**
     * Without a network only a toast is shown and no dialog opens. Otherwise the loading dialog is
     * stored in the field so whichever handler message arrives can dismiss it.
     */
    public void loadOrderInfo(Map< String,String> params){
        httpHelper = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)){
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            httpHelper.post(AppConstants.ORDER_WARES_URL, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept in a final local for the
                    // posted Runnable.
                    final String string = response.body().string();
                    Log.e("Fragment4","success--------"+string);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseOrderInfo(string);
                        }
                    });
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("Fragment4","fail--------"+e.getMessage());
                    // Failures reach the handler as message 0 with the exception text, which the
                    // handler shows as a toast.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else
            showToast("网络未连接！");
    }

    /**
     * Runs on the main thread. It only fills fields and orderList, then hands the handler message 1
     * (loaded) or 0 (error, with text in obj). All view updates happen in the handler.
     */
    public void parseOrderInfo(String resp){
        // One message serves every path: each branch sets what, and the error paths also set obj
        // before the single dispatch at the end.
        Message msg = handler.obtainMessage();
        try {
            JSONObject jsonObject = new JSONObject(resp);
            int code = jsonObject.getInt("code");
            if (code==1){
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONArray couponArray = dataObject.getJSONArray("coupon");
                // Only the first coupon in the array is used; with none, couponMoney and couponId
                // keep their earlier values.
                if (couponArray.length()>0){
                    JSONObject couponObject = couponArray.getJSONObject(0);
                    couponMoney = couponObject.getString("couponMoney");
                    couponId = couponObject.getString("couponId");
                }
                // The address is read only if the key occurs in the data text and its value is not
                // the text "null" and not blank; otherwise the earlier address fields stay.
                if (dataObject.toString().contains("shippingAddress")&&
                        dataObject.getString("shippingAddress")!=null&&
                        !dataObject.getString("shippingAddress").equals("null")&&
                        !dataObject.getString("shippingAddress").trim().equals("")){
                    JSONObject shippingAddress = dataObject.getJSONObject("shippingAddress");
                    addressText = shippingAddress.getString("provinceName")+
                            shippingAddress.getString("cityName")+
                            shippingAddress.getString("areaName")+
                            shippingAddress.getString("address");
                    addressId = shippingAddress.getString("id");
                    receiverName = shippingAddress.getString("shipName")+"    "+
                            shippingAddress.getString("telephone");
                }
                JSONArray orderArray = dataObject.getJSONArray("waresVoList");
                // Cleared first so a repeated load replaces the items instead of appending to
                // them.
                orderList.clear();
                for (int i=0;i<orderArray.length();i++){
                    OrderItem orderItem = new OrderItem();
                    JSONObject itemObject = orderArray.getJSONObject(i);
                    orderItem.setImage(itemObject.getString("image"));
                    orderItem.setName(itemObject.getString("name"));
                    orderItem.setPrice(itemObject.getString("price"));
                    // setDiscounts is called only when "discounts" appears in the item's text;
                    // otherwise the item keeps whatever discounts value OrderItem starts with.
                    if (itemObject.toString().contains("discounts"))
                        orderItem.setDiscounts(itemObject.getString("discounts"));
                    orderItem.setCount(itemObject.getString("count"));
                    orderList.add(orderItem);
                }
                msg.what = 1;
            } else{
                msg.what = 0;
                msg.obj = jsonObject.getString("msg");
            }

        }catch (Exception e){
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        // dispatchMessage calls handleMessage right away on this thread instead of queueing it,
        // which is fine because this already runs on the main thread.
        handler.dispatchMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://出错

                    if (loadingDialog!=null)
                        loadingDialog.dismiss();
                    showToast(msg.obj+"");
                    Log.e("handler","handler----"+msg.obj);
                    break;
                case 1://加载订单信息成功

                    if (loadingDialog!=null)
                        loadingDialog.dismiss();
                    addressTextView.setText(addressText);
                    orderAdapter.notifyDataSetChanged();
                    couponTextView.setText(couponMoney);
                    addressNameText.setText(receiverName);
                    if (couponId.equals(""))
                        couponTextView.setText(getResources().getString(R.string.no_coupon_use));
                    // Each item adds its discounts price if non-empty, else its price, times its
                    // count. For example, discounts "9.5" with count "2" plus price "12" with
                    // count "1" gives 19 + 12 = 31.
                    double totalPrice = 0;
                    for (int i=0;i<orderList.size();i++){
                        OrderItem item = orderList.get(i);
                        if (!item.getDiscounts().equals("")){
                            totalPrice += Double.parseDouble(item.getDiscounts())*Double.parseDouble(item.getCount());
                        }else if(!item.getPrice().equals("")){
                            totalPrice += Double.parseDouble(item.getPrice())*Double.parseDouble(item.getCount());
                        }
                    }
                    // The coupon amount is subtracted once from the whole sum, so 31 with
                    // couponMoney "5" shows 26. Both views get the same rounded value.
                    if (!couponMoney.equals("")){
                        totalPriceText.setText(priceFormatter.roundToTwoDecimals(totalPrice-Double.parseDouble(couponMoney))+"");
                        shouldPayText.setText(priceFormatter.roundToTwoDecimals(totalPrice-Double.parseDouble(couponMoney))+"");
                    }else{
                        totalPriceText.setText(priceFormatter.roundToTwoDecimals(totalPrice)+"");
                        shouldPayText.setText(priceFormatter.roundToTwoDecimals(totalPrice)+"");
                    }
                    break;
                case 2://订单提交成功

                    if (loadingDialog!=null)
                        loadingDialog.dismiss();
                    showToast("订单生成成功！");
                    Intent toThome = new Intent(F4_ConfirmOrderActivity.this,PaySelectActivity.class);
                    toThome.putExtra("paypage",2);
                    toThome.putExtra("orderid",orderId);
                    // The amount passed on is the displayed amount to pay, after any coupon.
                    toThome.putExtra("totalprice",shouldPayText.getText().toString());
                    startActivity(toThome);
                    // Set after starting the payment screen, so onResume finishes this one when
                    // the user returns.
                    orderCreated = true;
                    break;


            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backbtn:
                finish();
                break;
            case R.id.address_layout:
                // Opens the address list in selection mode; the choice comes back as an
                // AddressEvent2 handled by getReceiptAddress, not as an activity result.
                Intent intent = new Intent(F4_ConfirmOrderActivity.this,MyAddressActivity.class);
                intent.putExtra("isSelectAddress",true);
                startActivity(intent);
                break;
            case R.id.submit:
                Map< String,String> params= new HashMap<>();
                params.put("token",token);
                params.put("account",phone);
                params.put("couponId",couponId);
                params.put("remark",""+remarkText.getText());
                params.put("addressId",addressId);
                // Without an address nothing is sent. The parameters built above are used only
                // when an address has been set by the load reply or by an address event.
                if (addressId.equals("")){
                    showToast("请选择收货地址！");
                }else{
                    if (intoType==0 || intoType==1){
                        params.put("sign","1");
                        params.put("waresId",waresId);
                        params.put("commdityType","1");
                        params.put("quantityOfGoods",quantity);
                        submitOrder(params);
                    }else{
                        params.put("sign","0");
                        params.put("shCartList",shCartList);
                        submitOrder(params);
                    }
                }
                break;
        }
    }

    /**
     * Delivered on the main thread, so it can update the views directly. Setting addressId here is
     * what lets a later submit pass the address check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getReceiptAddress(AddressEvent2 addressEvent2){
        Log.d("getReceiptAddress","getReceiptAddress----------"+addressEvent2.getShipName());
        addressText = addressEvent2.getProvinceName()+addressEvent2.getCityName()+
                addressEvent2.getAreaName()+
                addressEvent2.getAddress();
        addressId = addressEvent2.getId();
        receiverName = addressEvent2.getShipName()+
                "     "+addressEvent2.getTelephone();
        addressTextView.setText(addressText);
        addressNameText.setText(receiverName);
    }
    /**
     * Mirrors loadOrderInfo but parses the reply inside the callback and only posts the outcome to
     * the handler.
     */
    public void submitOrder(Map< String,String> params){
        httpHelper = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)){
            loadingDialog = LoadingDialog.show(this, "正在提交订单...", true, false);
            httpHelper.post(AppConstants.ADD_ORDERS_URL, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String string = response.body().string();
                    Log.e("F4_confirmOrder","success--------"+string);
                    Message msg = handler.obtainMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.getInt("code");
                        if (code==1){
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // Written before the message is sent, so handler message 2 reads this
                            // id when starting the payment screen.
                            orderId = dataObject.getString("orderId");
                            msg.what = 2;
                        }else{
                            orderCreated = false;
                            msg.what = 0;
                            msg.obj = jsonObject.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even when the reply is not valid JSON; the message then keeps its
                    // default what of 0 and is handled as an error.
                    handler.sendMessage(msg);
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("F4_confirmOrder","fail--------"+e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else
            showToast("网络未连接！");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference and unregistering stop this destroyed screen from being
        // reached through instance or by EventBus.
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    public void showToast(String text) {
        // Null text, such as a missing message, is ignored rather than shown.
        if (text != null) {
            if (F4_ConfirmOrderActivity.this != null) {
                Toast.makeText(F4_ConfirmOrderActivity.this,text, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
