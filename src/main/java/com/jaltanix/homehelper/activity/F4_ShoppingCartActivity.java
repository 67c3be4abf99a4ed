/*
 * Shows the signed-in user's shopping cart. It loads the cart from the server, lets the user
 * change quantities and select items, then either checks the selection out or deletes it,
 * switching between the two through the static editMode flag. The static cartItems list is shared
 * with the adapter and with the static helpers updateCountText and updateTotalPrice. Each network
 * callback reports back through handler by message code: 0 for an error, 1 for a reloaded list, 2
 * for a changed quantity and 3 for deleted items; the handler dismisses the loading dialog and
 * refreshes the views. onStart binds the views, reads token and phone and builds the adapter
 * before onResume reloads the cart, and onDestroy clears the static state.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import order.OrderItem;
import order.ShoppingCartEvent;

import com.aspsine.irecyclerview.IRecyclerView;
import com.jaltanix.IRecyclerViewPackage.LoadMoreFooterView;
import com.jaltanix.homehelper.adapter.F4_ShoppingCartAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.PriceFormatter;
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.WrapContentLinearLayoutManager;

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
import org.json.JSONObject;

public class F4_ShoppingCartActivity extends AppCompatActivity implements View.OnClickListener {

    CheckBox deleteSelectAllCheckBox;
    ImageView backButton;

    /**
     * Set in onCreate and set back to null in onDestroy, so it refers to the live activity only
     * while one exists.
     */
    public static F4_ShoppingCartActivity instance;

    LinearLayout accountLayout;
    CheckBox selectAllCheckBox;
    /**
     * These views are static so the static helpers can write to them. They hold whatever views the
     * most recent onStart looked up.
     */
    static TextView totalPriceView;
    static TextView closeAccountView;
    static TextView selectedNumberView;
    TextView editSwitchView;
    /**
     * parseCartList refills this list in place, with clear then add, instead of assigning a new
     * list. The same object handed to the adapter in setupRecyclerView is therefore the one this
     * class keeps changing.
     */
    static List<OrderItem> cartItems = new ArrayList<>();//购物车数据
    /**
     * Loaded from preferences in onStart and sent with every request. It stays an empty string if
     * nothing is stored.
     */
    public String token = "";
    String phone = "";
    /**
     * Static so the static helpers below can read it. 0 shows accountLayout (checkout), 1 shows
     * deleteLayout (delete). Reset on destroy, as the layouts start in checkout.
     */
    public static int editMode = 0;                                                           // 编辑模式 0=非编辑状态 1=编辑状态
    LinearLayout deleteLayout;
    TextView deleteOrderView;
    IRecyclerView recyclerView;
    F4_ShoppingCartAdapter adapter;

    private LoadMoreFooterView loadMoreFooter; //可加载更多
    public LoadingDialog loadingDialog;
    HttpClient httpClient;
    PriceFormatter priceFormatter;
    //异步回调
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Created by field initialisation while the activity is built, so it handles messages on
        // the main thread. The network callbacks send their results here instead of touching views
        // themselves.
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 0://出错
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // msg.obj can be null when an exception has no message, and showToast ignores
                    // a null message.
                    showToast((String) msg.obj);
                    Log.e("handler", "handler----" + msg.obj);
                    break;
                case 1://刷新列表
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    adapter.notifyDataSetChanged();
                    break;

                case 2://编辑购物车内容
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    adapter.notifyDataSetChanged();
                    // The payable total is the sum of discount times quantity over the selected
                    // items only. For example, a discount of "12.5" with a quantity of "3" adds
                    // 37.5, and a missing or empty quantity counts as 0.
                    double myDiscount = 0;
                    for (int j = 0; j < cartItems.size(); j++) {
                        if (cartItems.get(j).isSelected()) {
                            String quality = cartItems.get(j).getQuantity();
                            if (quality == null || quality.equals("")) {
                                quality = "0";
                            }
                            myDiscount += (Double.parseDouble(cartItems.get(j).getDiscount()) * Integer.parseInt(quality));
                        }
                    }
                    totalPriceView.setText("" + priceFormatter.roundToTwoDecimals(myDiscount));

                    break;
                case 3://删除购物车成功
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    //修改显示数据
                    try {
                        // msg.obj holds the same JSON array of cart ids that sendDeleteRequest
                        // sent to the server. Only those ids are removed from the local list, and
                        // only after the server reports success.
                        JSONArray shopCartIdArray = new JSONArray(msg.obj.toString());
                        for (int i = 0; i < shopCartIdArray.length(); i++) {
                            for (int j = 0; j < cartItems.size(); j++) {
                                if (shopCartIdArray.getString(i).equals(cartItems.get(j).getCartId())) {
                                    cartItems.remove(j);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the back button is looked up, because findViewById needs
        // the inflated layout.
        setContentView(R.layout.activity_f4__shopping_cart);
        SysApplication.getInstance().addActivity(this);
        instance = this;

        //回退
        backButton = findViewById(R.id.backbtn);
        backButton.setOnClickListener(this);

        // Registration lets shoppingCartEvent receive quantity events. onDestroy unregisters to
        // balance it.
        EventBus.getDefault().register(this);
        priceFormatter = new PriceFormatter();
    }

    /**
     * The views, the credentials and a new adapter are set up again on every start. Because
     * onStart runs before onResume, loadShoppingCart already has the token when it runs.
     */
    protected void onStart() {
        super.onStart();
        recyclerView = findViewById(R.id.iRecyclerView);
        // 编辑模式
        editSwitchView = findViewById(R.id.switchmd);
        editSwitchView.setOnClickListener(this);
        // 非编辑模式
        accountLayout = findViewById(R.id.accountLayout);
        selectAllCheckBox = findViewById(R.id.select_all);
        totalPriceView = findViewById(R.id.paytotle);
        closeAccountView = findViewById(R.id.close_account);
        closeAccountView.setOnClickListener(this);
        // 编辑模式
        selectedNumberView = findViewById(R.id.selected_number);
        deleteOrderView = findViewById(R.id.delete_order);
        deleteLayout = findViewById(R.id.deleteLayout);
        deleteSelectAllCheckBox = findViewById(R.id.delete_select_all);
        deleteOrderView.setOnClickListener(this);
        SharedPreferences preferences = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
        token = preferences.getString("token", "");
        phone = preferences.getString("phone", "");
        setupRecyclerView();
    }

    protected void onResume() {
        super.onResume();
        // Display counters start at zero on each resume, since the reload below replaces the list
        // and selections are not carried over.
        totalPriceView.setText("0");
        closeAccountView.setText("结算(0)");
        // 设置选择框监听器
        setupCheckListeners();
        // 加载购物车
        loadShoppingCart();
    }

    /**
     * The adapter is given this activity and the shared list. The item-click callback does
     * nothing, so taps on items are handled inside the adapter if at all.
     */
    public void setupRecyclerView() {
        adapter = new F4_ShoppingCartAdapter(this, cartItems);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setIAdapter(adapter);
        onAdapterReady();
        adapter.setItemClickListener(new F4_ShoppingCartAdapter.CartClickListener() {
            @Override
            public void onCartItemClick(View v, int position) {
            }
        });
    }


    //加载购物车
    public void loadShoppingCart() {
        // Posts only the token to the cart-detail endpoint. When the network is unavailable, the
        // method shows a toast without opening a dialog or sending a request.
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            // 显示加载对话框
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            httpClient.post(AppConstants.CART_DETAIL_URL, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into a string inside the callback. Only the finished text
                    // crosses to the handler.
                    final String result = response.body().string();
                    Log.e("ShoppingCartList", "success--------" + result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseCartList(result);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ShoppingCartList", "fail--------" + e.getMessage());
                    // A transport failure becomes code 0, which dismisses the dialog and shows the
                    // exception message.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else {
            showToast("网络未连接！");
        }
    }

    //解析数据
    public void parseCartList(String json) {
        // A response with code 1 replaces the list and produces code 1. Any other code produces
        // code 0 carrying the server's "msg". A JSON or parse exception produces code 0 carrying
        // the exception message.
        Message msg = handler.obtainMessage();
        try {
            JSONObject datas = new JSONObject(json);
            int code = datas.getInt("code");
            if (code == 1) {
                JSONArray array = datas.getJSONArray("data");
                // The list is cleared only after the code is confirmed as 1, so a failure response
                // leaves the items shown before untouched.
                cartItems.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    OrderItem orderItem = new OrderItem();
                    orderItem.setWaresId(obj.getString("idWares"));
                    orderItem.setCartId(obj.getString("idShoppingCart"));
                    orderItem.setWaresName(obj.getString("waresName"));
                    orderItem.setDiscount(obj.getString("waresDiscounts"));
                    orderItem.setPrice(obj.getString("waresPrice"));
                    orderItem.setImage(obj.getString("waresImg"));
                    orderItem.setQuantity(obj.getString("quantityOfGoods"));
                    orderItem.setType(obj.getString("commodityType"));
                    cartItems.add(orderItem);
                }
                msg.what = 1;
            } else {
                msg.what = 0;
                msg.obj = datas.getString("msg");
            }
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        // dispatchMessage runs handleMessage immediately on the current thread instead of queueing
        // the message. Because parseCartList is called from a Runnable posted to the handler, the
        // refresh happens on the main thread right after the list changes.
        handler.dispatchMessage(msg);
    }

    //弹出消息
    public void showToast(String msg) {
        if (msg != null && this != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The number goes to whichever control the current mode shows. For example, 3 sets the
     * checkout button to "结算(3)" in mode 0 and the label to "已选3件" in mode 1.
     */
    public static void updateCountText(int number) {
        if (editMode == 0) {
            closeAccountView.setText("结算(" + number + ")");
        } else {
            selectedNumberView.setText("已选" + number + "件");
        }
    }

    // 监听数量增减按钮
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shoppingCartEvent(ShoppingCartEvent event) {
        Log.e("shoppingCartEvent", "shoppingCartEvent--------" + event.getQuantity() + "   " + event.getPosition());
        if (editMode == 0) {
            updateCartItemQuantity(event.getPosition(), event.getQuantity());
        }
    }

    // 更新购物车总价
    public static void updateTotalPrice() {
        // Uses the same sum as handler case 2. In edit mode nothing is recomputed, so the total
        // stays at the "0" that onClick sets when edit mode begins.
        if (editMode == 0) {
            PriceFormatter priceFormatter = new PriceFormatter();
            double myDiscount = 0;
            for (int j = 0; j < cartItems.size(); j++) {
                if (cartItems.get(j).isSelected()) {
                    String quality = cartItems.get(j).getQuantity();
                    if (quality == null || quality.equals("")) {
                        quality = "0";
                    }
                    myDiscount += (Double.parseDouble(cartItems.get(j).getDiscount()) * Integer.parseInt(quality));
                }
            }
            totalPriceView.setText("" + priceFormatter.roundToTwoDecimals(myDiscount));
        }
    }

    // 设置各个选择框监听器
    public void setupCheckListeners() {
        // 非编辑模式下的全选按钮
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int j = 0; j < cartItems.size(); j++) {
                        cartItems.get(j).setSelected(true);
                    }
                    updateCountText(cartItems.size());
                    updateTotalPrice();
                } else {
                    for (int j = 0; j < cartItems.size(); j++) {
                        cartItems.get(j).setSelected(false);
                    }
                    updateCountText(0);
                    updateTotalPrice();
                }
                adapter.notifyDataSetChanged();
            }
        });
        // 编辑模式下的全选按钮
        deleteSelectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int j = 0; j < cartItems.size(); j++) {
                        cartItems.get(j).setSelected(true);
                    }
                    updateCountText(cartItems.size());
                } else {
                    for (int j = 0; j < cartItems.size(); j++) {
                        cartItems.get(j).setSelected(false);
                    }
                    updateCountText(0);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    //点击事件
    public void onClick(View v) {
        int buttonId = v.getId();
        switch (buttonId) {
            case R.id.backbtn://回退按钮
                finish();
                break;
            case R.id.switchmd:
                // Selections are cleared before the mode flips, so no selection carries from
                // checkout into delete mode or back. setChecked(false) fires the listeners only if
                // a box was checked, and they then write a count of 0.
                for (int i = 0; i < cartItems.size(); i++) {
                    cartItems.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
                selectAllCheckBox.setChecked(false);
                deleteSelectAllCheckBox.setChecked(false);
                if (editMode == 0) {
                    accountLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    // The total is reset here because updateTotalPrice stops updating it while
                    // editMode is 1.
                    totalPriceView.setText("0");
                    editMode = 1;
                    editSwitchView.setText(getResources().getString(R.string.complete_cart));
                    // updateCountText is called after editMode has changed, so the 0 goes to the
                    // control of the mode just entered.
                    updateCountText(0);
                } else {
                    accountLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    editMode = 0;
                    editSwitchView.setText(getResources().getString(R.string.edit_cart));
                    // Back in checkout mode, the count returns to "结算(0)". The total is not
                    // recomputed here, but it needs no update because every selection was just
                    // cleared.
                    updateCountText(0);
                }
                break;
            case R.id.close_account://结算
                // The cart ids of the selected items are collected into a JSON array string. The
                // order-confirmation screen receives it as "shCartList" together with intotype 2.
                JSONArray shCartList = new JSONArray();
                for (int i = 0; i < cartItems.size(); i++) {
                    if (cartItems.get(i).isSelected()) {
                        shCartList.put(cartItems.get(i).getCartId());
                    }
                }
                if (shCartList.length() > 0) {
                    Intent it = new Intent(F4_ShoppingCartActivity.this, F4_ConfirmOrderActivity.class);
                    it.putExtra("shCartList", shCartList.toString());
                    it.putExtra("intotype", 2);
                    startActivity(it);
                } else {
                    showToast("请先选择要购买的商品！");
                }
                break;
            case R.id.delete_order://删除
                // The same id array string goes both into the request and into sendDeleteRequest's
                // third argument, so handler case 3 can remove exactly those ids from the list.
                JSONArray shopCartList = new JSONArray();
                for (int i = 0; i < cartItems.size(); i++) {
                    if (cartItems.get(i).isSelected()) {
                        shopCartList.put(cartItems.get(i).getCartId());
                    }
                }
                if (shopCartList.length() > 0) {
                    String url = AppConstants.DEL_CART_URL;
                    Map<String, String> deleteParams = new HashMap<>();
                    deleteParams.put("token", token);
                    deleteParams.put("shCartList", shopCartList.toString());
                    Log.e("shCartList", "shCartList===" + shopCartList.toString());
                    sendDeleteRequest(url, deleteParams, shopCartList.toString());
                } else {
                    showToast("您还没选择商品");
                }
                break;
            default:
                break;
        }
    }

    //删除购物车
    public void sendDeleteRequest(String url, Map<String, String> params, final String cartIdsJson) {
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            // 显示加载对话框
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            httpClient.post(url, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.e("deleteShoppingCart", "success--------" + result);
                    Message msg = handler.obtainMessage();
                    try {
                        JSONObject data = new JSONObject(result);
                        int code = data.getInt("code");
                        if (code == 1) {//删除成功
                            msg.what = 3;
                            msg.obj = cartIdsJson;
                        } else {
                            msg.what = 0;
                            msg.obj = data.getString("msg");
                        }
                    } catch (Exception e) {
                        msg.what = 0;
                        msg.obj = e.getMessage();
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("deleteShoppingCart", "fail--------" + e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else {
            showToast("网络未连接！");
        }
    }

    // 修改购物车
    public void updateCartItemQuantity(final int position, final int quantity) {
        // The item is taken by position before the request is sent, and the same position is
        // written back on success. The request is always sent with commdityType "1" and the
        // quantity as a decimal string.
        final OrderItem orderItem = cartItems.get(position);
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            // 显示加载对话框
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            // 请求后台数据
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("account", phone);
            params.put("waresId", orderItem.getWaresId());
            params.put("commdityType", "1");
            params.put("quantityOfGoods", quantity + "");
            params.put("shoppingCartId", orderItem.getCartId());
            httpClient.post(AppConstants.PUT_CART_URL, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.e("updateShoppingCart", "success--------" + result);
                    Message msg = handler.obtainMessage();
                    try {
                        JSONObject data = new JSONObject(result);
                        int code = data.getInt("code");
                        if (code == 1) {  // 修改成功
                            // The new quantity is stored before message 2 is sent, so the total
                            // that the handler recomputes already includes it. A failure leaves
                            // the old quantity in place.
                            cartItems.get(position).setQuantity(quantity + "");
                            msg.what = 2;
                        } else {
                            msg.what = 0;
                            msg.obj = data.getString("msg");
                        }
                    } catch (Exception e) {
                        msg.what = 0;
                        msg.obj = e.getMessage();
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("updateShoppingCart", "fail--------" + e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else {
            showToast("网络未连接！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        cartItems.clear();
        editMode = 0;
        this.instance = null;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key dismisses any open dialog, clears the shared list and finishes. It returns
        // false instead of passing the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            cartItems.clear();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from setupRecyclerView right after the adapter is attached, and currently empty.
     */
    public void onAdapterReady() {

    }


}
