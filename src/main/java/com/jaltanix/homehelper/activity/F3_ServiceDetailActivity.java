/*
 * Shows one service's details (name, current and old price, coupon, introductions and detail
 * images), fetched by the "id" extra, with buttons to call support, book and open coupons.
 * onCreate binds the header and call row; onStart then runs initViews, which binds the rest and
 * attaches adapters to serveIntroductions and detailImageUrls, and loadData, which fetches the
 * detail. The response is posted to the UI thread, where parseData fills the fields and lists and
 * hands one message to handler. The handler dismisses the dialog, then either toasts an error or
 * fills the texts and notifies both adapters. Booking needs a logged-in user; otherwise
 * LoginActivity opens with type 7.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import order.Question;

import com.jaltanix.homehelper.adapter.F2_ImageAdapter;
import com.jaltanix.homehelper.adapter.F2_ServiceAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.LoginChecker;
import com.jaltanix.util.PhoneCaller;
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class F3_ServiceDetailActivity extends AppCompatActivity implements View.OnClickListener {
    TextView titleText,serviceNameText,oldPriceText,newPriceText,couponText,phoneText;
    ImageView backButton;
    RelativeLayout callCustomerLayout;
    Button reservationButton;
    RecyclerView serviceListRecycler,detailImageList;
    F2_ServiceAdapter serviceAdapter;
    F2_ImageAdapter imageAdapter;
    public LoadingDialog loadingDialog;
    /**
     * Owned by this activity and handed to the adapters by reference, so parseData refills these
     * lists in place and never replaces them.
     */
    List<String> serveIntroductions = new ArrayList<String>();
    List<String> detailImageUrls = new ArrayList<String>();
    List<Question> questions = new ArrayList<Question>();
    /**
     * All text, not numbers. After parsing, discount holds the price shown as current and price
     * the struck-through one, or "" when there is no discount.
     */
    String price,discount,serviceName,couponDescription,serviceId;
    LoginChecker loginChecker;
    PhoneCaller phoneDialer;
    LinearLayout couponLayout;
    HttpClient httpClient = HttpClient.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f3_service_detail);
        SysApplication.getInstance().addActivity(this);

        Intent intent = getIntent();
        String titlename = intent.getStringExtra("title");
        // Used both in the request URL and, as the "serviceid" extra, for ConfirmOrderActivity.
        serviceId = intent.getStringExtra("id");
        callCustomerLayout = (RelativeLayout) findViewById(R.id.call_customer);
        titleText = (TextView) findViewById(R.id.firsttitle);
        backButton = (ImageView) findViewById(R.id.backbtn);
        phoneText = (TextView)findViewById(R.id.phone_text);


        titleText.setText(titlename);

        loginChecker = new LoginChecker(this);
        phoneDialer = new PhoneCaller();
        callCustomerLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so views are rebound and the detail
        // fetched again, for example after returning from login or booking.
        initViews();
        loadData();
    }
    public void initViews(){
        serviceListRecycler = (RecyclerView) findViewById(R.id.servicelist_recycler);
        oldPriceText = (TextView) findViewById(R.id.old_price);
        // Sets the strike-through flag on the old price so it reads as crossed out.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        detailImageList = (RecyclerView) findViewById(R.id.detail_image);
        reservationButton = (Button) findViewById(R.id.btn_reservation);
        serviceNameText = (TextView) findViewById(R.id.service_name);
        newPriceText = (TextView) findViewById(R.id.new_price);
        couponLayout = (LinearLayout) findViewById(R.id.couponlayout);
        couponText = (TextView) findViewById(R.id.coupontv);

        // Blanks the name and price until the response fills them.
        serviceNameText.setText("");
        newPriceText.setText("");
        reservationButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

        phoneText.setText(AppConstants.SERVICE_PHONE);
        setupServiceList();
        setupDetailImages();
    }
    public void setupServiceList(){
        // Emptied before the new adapter is attached, so a reload starts from an empty grid of two
        // columns.
        serveIntroductions.clear();
        serviceListRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        serviceAdapter= new F2_ServiceAdapter(this,serveIntroductions);
        serviceListRecycler.setAdapter(serviceAdapter);
    }

    public void setupDetailImages(){
        imageAdapter = new F2_ImageAdapter(this,detailImageUrls);
        // Vertical scrolling is turned off for this list, so it does not scroll by itself inside
        // the screen.
        WrapContentLinearLayoutManager layoutManager=new WrapContentLinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        detailImageList.setLayoutManager(layoutManager);
        detailImageList.setAdapter(imageAdapter);
    }
    public void loadData(){
        // Shown before the network check, so the offline branch must dismiss it itself.
        loadingDialog = LoadingDialog.show(
                this, "正在加载...", true,
                false);
        // serviceId is appended as-is, so SERVE_DETAIL_URL is expected to already end in a query
        // separator.
        String serviceUrl = AppConstants.SERVE_DETAIL_URL+"serveId="+serviceId;
        Log.e("getData", "getData-------------" + serviceUrl);
        if(HttpClient.isNetworkAvailable(this)) {
            httpClient.get(serviceUrl, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read on the callback thread; only the string crosses to
                    // the UI thread.
                    final String data= response.body().string();
                    Log.e("ServiceDetailActivity", "success--------"+data);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseData(data);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ServiceDetailActivity", "fail--------"+e.getMessage());
                    // A transport failure becomes a what 0 message carrying the exception message.
                    Message msg = handler.obtainMessage();
                    msg.what=0;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);

                }
            });
        }else{
            loadingDialog.dismiss();
            showToast("网络未连接！");
        }
    }

    /**
     * Runs on the UI thread and always hands exactly one message to the handler. It fills fields
     * and lists shared with the adapters, but only the handler notifies the adapters. "code" 1 means
     * success. Otherwise the server's "msg" or the exception message is shown.
     */
    public void parseData(String data){
        Message msg = handler.obtainMessage();
        try{
            JSONObject jo = new JSONObject(data);
            if(jo.getInt("code") == 1){
                JSONObject result = jo.getJSONObject("data");
                JSONObject serve = result.getJSONObject("serve");
                serviceName = serve.getString("name");
                JSONObject priceObj = serve.getJSONObject("serveDetail");
                price = priceObj.getString("price");
                // getString throws when a key is missing, so "discounts" is read only when that
                // text appears in the object; without it this load has no discount.
                discount = null;
                if(priceObj.toString().contains("discounts")) {
                    discount = priceObj.getString("discounts");
                }
                // Example: price "80" with discounts "60" shows 60 as current and 80 struck
                // through. Without discounts, or when it is "null" or blank, discount becomes "80"
                // and price "", so the old price shows only the currency text.
                if(discount==null||discount.equals("null")||discount.trim().equals("")){
                    discount=price;
                    price="";
                }
                // Cleared before "introduce" is read, so an empty or missing image list leaves no
                // images from a previous load.
                detailImageUrls.clear();
                String detailImageString = priceObj.getString("introduce");
                // "introduce" is a string holding a JSON array; null, "null" or blank means no
                // images. Each entry's "src" is joined to IMAGE_BASE_URL, e.g. src "a.jpg" gives
                // IMAGE_BASE_URL followed by "a.jpg".
                if (!(detailImageString == null || "null".equals(detailImageString.trim()) || "".equals(detailImageString.trim()))) {
                    JSONArray detailImages = new JSONArray(detailImageString);
                    for (int i = 0; i < detailImages.length(); i++) {
                        JSONObject detailImageObj = detailImages.getJSONObject(i);
                        detailImageUrls.add(AppConstants.IMAGE_BASE_URL + detailImageObj.getString("src"));
                    }
                }

                // Each introduction's "content" text becomes one cell of the two-column service
                // grid.
                JSONArray serviceIntroductionArray = result.getJSONArray("introductions");
                serveIntroductions.clear();
                for (int i = 0; i < serviceIntroductionArray.length(); i++) {
                    JSONObject serviceObj = serviceIntroductionArray.getJSONObject(i);
                    serveIntroductions.add(serviceObj.getString("content"));
                }

                // Each question's "ask" and "answer" are copied into a Question object in the
                // questions list.
                JSONArray questionsArray = result.getJSONArray("questions");
                questions.clear();
                for (int i = 0; i < questionsArray.length(); i++) {
                    JSONObject questionObj = questionsArray.getJSONObject(i);
                    Question question = new Question();
                    question.setAsk(questionObj.getString("ask"));
                    question.setAnswer(questionObj.getString("answer"));
                    questions.add(question);
                }
                if (result.getString("comment") != null && result.getString("comment").equals("null") && result.getString("comment").equals("")) {
                    result.getJSONObject("content");
                }
                // The coupon is read only when the response holds a "coupon" object. Otherwise
                // couponDescription stays null and the handler hides the coupon row. The text has
                // the form 满{consume}减{worth}, e.g. consume 100 and worth 20 give 满100减20.
                if (result.optJSONObject("coupon") != null) {
                    JSONObject couponObj = result.getJSONObject("coupon");

                    couponDescription = "满"+couponObj.getString("consume")+"减"+couponObj.getString("worth");
                }
                msg.what = 1;
            } else {
                msg.what = 0;
                msg.obj = jo.getString("msg");
            }
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        // dispatchMessage runs handleMessage right away on this thread instead of queuing it.
        handler.dispatchMessage(msg);
    }
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    @SuppressLint("HandlerLeak")
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast((String) msg.obj);
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    Log.e("handler","handler--------------"+msg.obj);
                    break;
                case 1:
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    serviceNameText.setText(serviceName);
                    // Both prices are prefixed with the str_money string, e.g. a discount of "60"
                    // displays as that string followed by 60.
                    newPriceText.setText(getResources().getString(R.string.str_money)+discount);
                    oldPriceText.setText(getResources().getString(R.string.str_money)+price);
                    serviceAdapter.notifyDataSetChanged();
                    imageAdapter.notifyDataSetChanged();
                    // A null couponDescription means the response had no "coupon" object, so the
                    // whole coupon row is hidden.
                    if(couponDescription!=null){
                        couponText.setText(couponDescription);
                    }else{
                        couponLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backbtn:
                this.finish();
                break;
            case R.id.call_customer:
                phoneDialer.call("000-00000000", this);
                break;
            case R.id.btn_reservation:
                // Only a logged-in user reaches order confirmation; everyone else is sent to login
                // first.
                if (loginChecker.isLoggedIn()) {
                    Intent pIntent = new Intent(this, ConfirmOrderActivity.class);
                    pIntent.putExtra("serviceid", serviceId);
                    startActivity(pIntent);
                } else {
                    goToLogin(7);
                }
                break;
            case R.id.couponlayout:
                // The coupon row opens the coupon screen without passing any extras.
                Intent intent = new Intent(this, ReceiveCouponActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The type is passed to LoginActivity as the "intotype" extra; this screen uses 7.
     */
    public void goToLogin(int type) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("intotype", type);
        startActivity(intent);
    }

}
