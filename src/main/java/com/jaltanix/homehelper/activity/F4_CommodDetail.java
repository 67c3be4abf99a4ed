/*
 * Shows one product's detail screen. It posts the product id and the saved login token to the
 * detail endpoint, parses the JSON reply into price, images, service items, questions, one
 * comment, a coupon and a cart count, and binds them to the views. Network results reach the
 * main-thread handler as messages: 0 carries an error text for a toast, 1 means the detail fields
 * are filled, and 2 means an add-to-cart post succeeded. Views and adapters are rebuilt in
 * onStart, and the detail is reloaded in every onResume after the token and phone are read again
 * from shared preferences. Buttons open order, cart, comment, coupon and login screens, post
 * add-to-cart requests, call the service line or share a link.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.adapter.BannerImageLoader;
import com.jaltanix.homehelper.adapter.F2_ImageAdapter;
import com.jaltanix.homehelper.adapter.F2_QuestionAdapter;
import com.jaltanix.homehelper.adapter.F2_ServiceAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.CircleImageView;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.LoginChecker;
import com.jaltanix.util.PhoneCaller;
import com.jaltanix.util.ShareHelper;
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物页，产品详情
 */
public class F4_CommodDetail extends AppCompatActivity implements View.OnClickListener {
    RecyclerView serviceRecyclerView, questionRecyclerView, imageRecyclerView;
    F2_ServiceAdapter adapter;
    F2_QuestionAdapter questionAdapter;
    F2_ImageAdapter imageAdapter;
    /**
     * Filled by parseDetail and shown by the two-column grid adapter. The adapter holds this same
     * list object, so it is cleared and refilled in place and is never reassigned.
     */
    List<String> serviceItems = new ArrayList<>();
    /**
     * Question and answer pairs from the reply's questions array, shared in the same way with the
     * question adapter.
     */
    List<Question> questions = new ArrayList<>();
    /**
     * Full image URLs for the long detail picture list, filled from the introduce field.
     */
    List<String> detailImages = new ArrayList<>();
    ImageView shoppingCartIcon, backButton;
    BGABanner banner;
    TextView buyNowView, addCartView, phoneText, serviceNameView, newPriceView,
            oldPriceView, evaluatorNameView, evaluatorContentView, moreCommentsView, couponText,
            cartCountText, titleView;
    RelativeLayout callCustomerLayout, commentLayout;
    CircleImageView evaluatorImageView;
    HttpClient httpClient;
    public LoadingDialog loadingDialog;
    LinearLayout couponLayout, redCartLayout;
    Button shareButton;
    String title, productId;
    /**
     * Full banner image URLs. They are handed to the banner again through setData in handler case
     * 1.
     */
    List<String> bannerImages = new ArrayList<>();
    /**
     * Parsed detail values that handler case 1 reads. token and phone start as empty strings and
     * are reloaded from shared preferences in each onResume.
     */
    String discount, price, evaluatorPic, evaluatorPhone, evaluatorContent, couponDesc, remark, token = "", phone = "";
    /**
     * Cart count from the detail reply. Handler case 2 adds one to it for each add-to-cart that
     * succeeds.
     */
    int cartQuantity;
    LoginChecker loginChecker;
    PhoneCaller phoneCaller;
    /**
     * True only after case 1 showed a comment that has a non-empty phone. The more-comments click
     * opens the comment list only when it is true.
     */
    boolean hasComment;
    ShareHelper shareHelper;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure path shared by both requests and both parsers. obj may be null when an
                // exception has no message, and showToast then skips the toast.
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showToast((String) msg.obj);
                    Log.e("handler", "handler----" + msg.obj);
                    break;
                // Runs after parseDetail has filled every list and field, so the adapters only
                // need to be told that their lists changed.
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    serviceNameView.setText(title);
                    // A null or empty discount shows only the price. With price 50 and discount
                    // 40, the new price reads as the money prefix plus 40, and the struck-through
                    // old price reads as the prefix plus 50.
                    if (discount == null || discount.equals("")) {
                        newPriceView.setText(getResources().getString(R.string.str_money) + price);
                        oldPriceView.setText("");
                    } else {
                        newPriceView.setText(getResources().getString(R.string.str_money) + discount);
                        oldPriceView.setText(getResources().getString(R.string.str_money) + price);
                    }
                    // The comment block shows only when the comment carried a non-empty phone.
                    // Otherwise the block is hidden and the more-comments text says there is no
                    // comment.
                    if (evaluatorPhone != null && !evaluatorPhone.equals("")) {
                        // memberPic is set to "" when absent, so no image load is attempted; nor
                        // once the screen was closed.
                        if (!evaluatorPic.equals("") && !isFinishing()) {
                            Glide.with(F4_CommodDetail.this).load(AppConstants.IMAGE_BASE_URL + evaluatorPic).into(evaluatorImageView);
                        }
                        evaluatorNameView.setText(evaluatorPhone);
                        evaluatorContentView.setText(evaluatorContent);
                        hasComment = true;
                    } else {
                        commentLayout.setVisibility(View.GONE);
                        moreCommentsView.setText(getResources().getString(R.string.no_comment));
                        hasComment = false;
                    }
                    adapter.notifyDataSetChanged();
                    questionAdapter.notifyDataSetChanged();
                    imageAdapter.notifyDataSetChanged();
                    // The banner gets the new URL list and a fresh loader each time a detail load
                    // finishes.
                    banner.setData(bannerImages, null);
                    banner.setAdapter(new BannerImageLoader(F4_CommodDetail.this));
                    // couponDesc stays null until a reply contains a coupon object, and while it
                    // is null the coupon row is hidden.
                    if (couponDesc != null) {
                        couponText.setText(couponDesc);
                    } else {
                        couponLayout.setVisibility(View.GONE);// 如果没有绑定优惠券的话，隐藏领取优惠券的层
                    }
                    // The cart badge shows only for a logged-in user. A count of 100 or more gets
                    // a plus sign, so 100 reads as "100+" and 99 reads as "99".
                    if (token != null && !token.equals("")) {
                        redCartLayout.setVisibility(View.VISIBLE);
                        if (cartQuantity > 99) {
                            cartCountText.setText(cartQuantity + "+");
                        } else {
                            cartCountText.setText(cartQuantity + "");
                        }
                    }
                    break;
                // The count is raised locally instead of being reloaded. With a count of 99, one
                // successful add makes it 100 and the badge shows "100+".
                case 2:                  // 添加购物车成功回调
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (token != null && !token.equals("")) {
                        redCartLayout.setVisibility(View.VISIBLE);
                        cartQuantity ++;
                        if (cartQuantity > 99) {
                            cartCountText.setText(cartQuantity + "+");
                        } else {
                            cartCountText.setText(cartQuantity + "");
                        }
                    }
                    showToast("添加成功！");
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f4_commod_detail);
        SysApplication.getInstance().addActivity(this);
        shareHelper = new ShareHelper(this);
        title = getIntent().getStringExtra("title");
        productId = getIntent().getStringExtra("id");
        titleView = (TextView) findViewById(R.id.firsttitle);
        backButton = (ImageView) findViewById(R.id.backbtn);
        titleView.setText(title);
        backButton.setOnClickListener(this);
        loginChecker = new LoginChecker(this);
        phoneCaller = new PhoneCaller();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppConstants.needRefresh = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = this.getSharedPreferences(AppConstants.USER_TABLE,
                Context.MODE_PRIVATE);// 加载token，判断用户是否已登录
        token = preferences.getString("token", "");
        phone = preferences.getString("phone", "");
        if (token != null) {
            token.equals("");
        }
        loadDetail();
    }

    /**
     * 初始化界面控件
     */
    public void initViews() {
        banner = (BGABanner) findViewById(R.id.detail_banner);
        serviceRecyclerView = (RecyclerView) findViewById(R.id.servicelist_recycler);
        oldPriceView = (TextView) findViewById(R.id.old_price);
        newPriceView = (TextView) findViewById(R.id.new_price);
        serviceNameView = (TextView) findViewById(R.id.service_name);
        // setFlags replaces all of the paint's flags with the strike-through flag alone, rather
        // than adding it to the existing ones.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线，即删除线
        questionRecyclerView = (RecyclerView) findViewById(R.id.question_recyclerview);
        shoppingCartIcon = (ImageView) findViewById(R.id.shopping_cart);
        buyNowView = (TextView) findViewById(R.id.buy_now);
        addCartView = (TextView) findViewById(R.id.add_shopping_cart);
        imageRecyclerView = (RecyclerView) findViewById(R.id.detail_image);
        evaluatorImageView = (CircleImageView) findViewById(R.id.people_img);
        evaluatorNameView = (TextView) findViewById(R.id.evaluter_name);
        evaluatorContentView = (TextView) findViewById(R.id.evaluter_str);
        moreCommentsView = (TextView) findViewById(R.id.more_comments);
        couponLayout = (LinearLayout) findViewById(R.id.couponlayout);
        couponText = (TextView) findViewById(R.id.coupontv);
        callCustomerLayout = (RelativeLayout) findViewById(R.id.call_customer);
        phoneText = (TextView) findViewById(R.id.phone_text);
        cartCountText = (TextView) findViewById(R.id.sumofcart);
        redCartLayout = (LinearLayout) findViewById(R.id.redcartlayout);
        commentLayout = (RelativeLayout) findViewById(R.id.commentlayout);
        shareButton = (Button) findViewById(R.id.share_wechat);
        shareButton.setOnClickListener(this);

        // The cart badge starts hidden, and only handler cases 1 and 2 show it, and only when a
        // token is present.
        redCartLayout.setVisibility(View.GONE);
        shoppingCartIcon.setOnClickListener(this);
        buyNowView.setOnClickListener(this);
        addCartView.setOnClickListener(this);
        moreCommentsView.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        callCustomerLayout.setOnClickListener(this);
        phoneText.setText(AppConstants.SERVICE_PHONE);
        banner.setAdapter(new BannerImageLoader(this));
        initServiceList();
        initQuestionList();
        initImageList();
    }

    /**
     * 初始化服务项目列表集合
     */
    public void initServiceList() {
        serviceItems.clear();
        serviceRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new F2_ServiceAdapter(this, serviceItems);
        serviceRecyclerView.setAdapter(adapter);
    }

    /**
     * 初始化图片详情列表集合
     */
    public void initImageList() {
        imageAdapter = new F2_ImageAdapter(this, detailImages);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        imageRecyclerView.setLayoutManager(layoutManager);
        imageRecyclerView.setAdapter(imageAdapter);
    }

    /**
     * 初始化问题列表集合
     */
    public void initQuestionList() {
        questions.clear();
        questionRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        questionAdapter = new F2_QuestionAdapter(this, questions);
        questionRecyclerView.setAdapter(questionAdapter);
    }

    /**
     * 从服务器请求数据，绑定到界面上
     */
    public void loadDetail() {
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(F4_CommodDetail.this)) {
            loadingDialog = LoadingDialog.show(F4_CommodDetail.this, "正在加载...", true, false);
            Map<String, String> params = new HashMap<>();
            // The id is read from the intent on every load rather than from productId, because
            // parseDetail overwrites productId with waresId.
            params.put("wareDtailId", getIntent().getStringExtra("id"));
            params.put("token", token);
            httpClient.post(AppConstants.WARE_DETAIL_URL, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into a string inside the callback before anything is handed
                    // to the handler.
                    final String result = response.body().string();
                    Log.e("F4_CommodDetail", "success--------" + result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseDetail(result);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("F4_CommodDetail", "fail--------" + e.getMessage());
                    // The error text goes to the handler, which closes the dialog and shows it as
                    // a toast.
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        } else {
            showToast("网络未连接！");
        }
    }

    /**
     * 解析从服务器请求到的数据
     *
     * @param result:服务器返回数据
     */
    public void parseDetail(String result) {
        Message msg = handler.obtainMessage();
        try {
            JSONObject dataObject = new JSONObject(result);
            // Any code other than 1 counts as a failure, and the server's msg field becomes the
            // toast text.
            if (dataObject.getInt("code") == 1) {
                JSONObject dataObject1 = dataObject.getJSONObject("data");
                JSONObject detailObject = dataObject1.getJSONObject("waresDtail");
                // This is a substring test on the whole serialized object. When the text does not
                // appear, this load has no discount.
                discount = null;
                if (detailObject.toString().contains("discounts")) {
                    discount = detailObject.getString("discounts");
                }
                // productId is replaced by the server's waresId. The buy, add-to-cart and comment
                // actions send this value.
                price = detailObject.getString("price");
                productId = detailObject.getString("waresId");
                bannerImages.clear();
                String imgStrs = detailObject.getString("image");
                // The field holds a JSON array inside a string, and each entry is a relative path.
                // If the path is "a.jpg", the banner gets IMAGE_BASE_URL + "a.jpg". Empty or "null"
                // text leaves the banner list empty.
                if (imgStrs != null && !"null".equals(imgStrs.trim()) && !"".equals(imgStrs.trim())) {
                    JSONArray imgs = new JSONArray(imgStrs);
                    for (int i = 0; i < imgs.length(); i++) {
                        bannerImages.add(AppConstants.IMAGE_BASE_URL + imgs.getString(i));
                    }
                }
                detailImages.clear();
                // The introduce field uses the same format as image, a JSON array stored as a
                // string, and is turned into full URLs the same way.
                imgStrs = detailObject.getString("introduce");
                if (imgStrs != null && !"null".equals(imgStrs.trim()) && !"".equals(imgStrs.trim())) {
                    JSONArray imgs = new JSONArray(imgStrs);
                    for (int i = 0; i < imgs.length(); i++) {
                        detailImages.add(AppConstants.IMAGE_BASE_URL + imgs.getString(i));
                    }
                }
                // Each entry in introductions adds its content text to the service grid list.
                serviceItems.clear();
                JSONArray items = dataObject1.getJSONArray("introductions");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject obj = items.getJSONObject(i);
                    serviceItems.add(obj.getString("content"));
                }
                questions.clear();
                JSONArray questions1 = dataObject1.getJSONArray("questions");
                for (int i = 0; i < questions1.length(); i++) {
                    JSONObject questionObject = questions1.getJSONObject(i);
                    Question question = new Question();
                    question.setAsk(questionObject.getString("ask"));
                    question.setAnswer(questionObject.getString("answer"));
                    questions.add(question);
                }

                // 一条评论
                if (dataObject1.getString("comment") != null && !dataObject1.getString("comment").toString().equals("null") && !dataObject1.getString("comment").equals("")) {
                    JSONObject evaluatorObject = dataObject1.getJSONObject("comment");
                    if (evaluatorObject.toString().contains("memberPic")) {
                        evaluatorPic = evaluatorObject.getString("memberPic");
                    } else {
                        evaluatorPic = "";
                    }
                    // Any missing key here is replaced with an empty string, which is what the
                    // checks in handler case 1 test for.
                    if (evaluatorObject.toString().contains("phone")) {
                        evaluatorPhone = evaluatorObject.getString("phone");
                    } else {
                        evaluatorPhone = "";
                    }
                    // Unlike memberPic and phone, content has no fallback, so a comment without it
                    // makes the whole parse end as message 0.
                    evaluatorContent = evaluatorObject.getString("content");
                }

                // 优惠券信息
                if (dataObject1.optJSONObject("coupon") != null) {
                    JSONObject coupon = dataObject1.getJSONObject("coupon");
                    // With consume 100 and worth 10, the text reads 满100减10.
                    couponDesc = "满" + coupon.getString("consume") + "减" + coupon.getString("worth");
                }
                // 购物车总数
                if (dataObject1.toString().contains("quanlity")) {
                    cartQuantity = dataObject1.getInt("quanlity");
                }

                msg.what = 1;           //加载成功
            } else {
                msg.what = 0;           //data 数据不正确
                msg.obj = dataObject.getString("msg");
            }
        } catch (Exception e) {        //出现异常，请求失败
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        // dispatchMessage calls handleMessage right away on this thread instead of queueing, which
        // is possible because this method already runs on the main thread.
        handler.dispatchMessage(msg);
    }

    /**
     * 提交加入购物车请求
     * @param tokenStr: 请求参数
     */
    public void postRequest(String addUrl, Map tokenStr){
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(F4_CommodDetail.this)){
            loadingDialog = LoadingDialog.show(F4_CommodDetail.this, "正在加载...", true, false);
            httpClient.post(addUrl, tokenStr, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.e("F4_CommodDetail_add", "success--------" + result);
                    // Parsed inside the callback itself. parseAddResult queues its message, so the
                    // UI changes still happen on the main thread.
                    parseAddResult(result);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("F4_CommodDetail_add", "fail--------" + e.getMessage());
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        }else{
            showToast("网络未连接！");
        }

    }

    /**
     * 解析加入购物车的返回结果
     *
     * @param result:服务器返回数据
     */
    public void parseAddResult(String result) {
        Message msg = handler.obtainMessage();
        try {
            JSONObject dataObject = new JSONObject(result);
            if (dataObject.getInt("code") == 1) {
                msg.what = 2;           //添加成功
            } else {
                msg.what = 0;           //data 数据不正确
                msg.obj = dataObject.getString("msg");
            }
        } catch (Exception e) {        //出现异常，请求失败
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        // sendMessage queues the message on the handler's main looper, so case 2 runs on the UI
        // thread even when this method does not.
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbtn:
                finish();
                break;
            case R.id.buy_now:
                // Opens order confirmation for one unit of the current productId, marked with
                // intotype 0.
                if (loginChecker.isLoggedIn()) {
                    Intent intent = new Intent(F4_CommodDetail.this, F4_ConfirmOrderActivity.class);
                    intent.putExtra("intotype", 0);         //从产品详情页获取的信息
                    intent.putExtra("waresId", productId);
                    intent.putExtra("quantityOfGoods", "1");
                    startActivity(intent);
                } else {
                    goLogin(7);
                }
                break;
            case R.id.add_shopping_cart:
                // Sends the token, the phone as account, and the product with type "1" and
                // quantity "1". On success, handler case 2 raises the badge count.
                if (loginChecker.isLoggedIn()) {
                    String addUrl = AppConstants.ADD_WARES_URL;
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("token", token);
                    paramsMap.put("account", phone);
                    paramsMap.put("waresId", productId);
                    paramsMap.put("commdityType", "1");
                    paramsMap.put("quantityOfGoods", "1");
                    postRequest(addUrl, paramsMap);
                } else {
                    goLogin(7);
                }
                break;
            case R.id.more_comments:        //查看更多评论
                // Does nothing when no comment was shown, so the comment list opens only for a
                // product that has one.
                if (hasComment) {
                    Intent intent = new Intent(F4_CommodDetail.this, CheckCommentsActivity.class);
                    intent.putExtra("id", productId);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;
            case R.id.couponlayout:     //领取优惠券
                // Opens the coupon screen without a login check.
                Intent intent = new Intent(F4_CommodDetail.this, ReceiveCouponActivity.class);
                startActivity(intent);
                break;
            case R.id.shopping_cart:    //查看购物车
                if (loginChecker.isLoggedIn()) {
                    Intent intent1 = new Intent(F4_CommodDetail.this, F4_ShoppingCartActivity.class);
                    startActivity(intent1);
                } else {
                    goLogin(7);
                }
                break;
            case R.id.call_customer:        //联系客服
                // Calls the same service number that initViews shows in phoneText.
                phoneCaller.call(AppConstants.SERVICE_PHONE, this);
                break;
            case R.id.share_wechat:         //分享到微信
                shareHelper.share("家帮手", AppConstants.HOMEHELPER_URL);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the login screen and passes intoType as the intotype extra.
     */
    public void goLogin(int intoType) {
        Intent intent = new Intent(F4_CommodDetail.this, LoginActivity.class);
        intent.putExtra("intotype", intoType);
        startActivity(intent);
    }

    /**
     * Skips null text, which happens when an error message is missing.
     */
    public void showToast(String toast) {
        if (toast != null && this != null) {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
