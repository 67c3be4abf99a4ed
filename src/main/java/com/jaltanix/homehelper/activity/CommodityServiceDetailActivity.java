/*
 * Shows one service item: it fetches the item's detail JSON by the id passed in the launching
 * intent, fills shared lists and string fields, then renders names, prices, comment, coupon,
 * banner and three lists. Each onStart rebuilds the views and reloads, while loadData sends the
 * request with a loading dialog showing. The response text is posted to messageHandler, where
 * parseDetail runs and dispatches one message: what 1 renders the fields and notifies the
 * adapters, and what 0 shows an error toast. Click handling routes to login, ordering, calling,
 * coupons, comments and sharing.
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
import android.support.v7.widget.LinearLayoutManager;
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
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.WrapContentLinearLayoutManager;
import com.jaltanix.util.LoginChecker;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.PhoneCaller;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.ShareHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 服务商品的详情
 */
public class CommodityServiceDetailActivity extends AppCompatActivity implements View.OnClickListener{

	BGABanner banner;
	RecyclerView serviceRecycler,imageRecycler,questionRecycler;
	F2_ServiceAdapter serviceAdapter;
	F2_ImageAdapter imageAdapter;
	F2_QuestionAdapter questionAdapter;
	/**
	 * The four lists are handed by reference to the adapters and banner, so parseDetail clears and
	 * refills them in place rather than replacing them.
	 */
	List<String> serviceItems = new ArrayList<>();
	List<Question> questions = new ArrayList<>();
	List<String> bannerUrls = new ArrayList<>();
	List<String> imageUrls = new ArrayList<>();
	TextView moreCommentsText,introductionText,phoneText,serviceNameView,oldPriceView,newPriceView,commenterName,commentSummaryText,couponText,titleText;
	CircleImageView avatarImage;
	LinearLayout couponLayout;
	Button reservationButton,shareButton;
	RelativeLayout commentLayout,callCustomerLayout;
	/**
	 * Filled by parseDetail and read only in the what 1 branch of messageHandler.
	 */
	String serviceMinutes = "",serviceId,serviceName,discountPrice,price,couponDescription,commenterAvatar = "";
	public LoadingDialog loadingDialog;
	HttpClient httpHelper = HttpClient.getInstance();
	LoginChecker loginGuard;
	PhoneCaller phoneCaller;
	/**
	 * Set while rendering; the more-comments click opens the comment list only when it is true.
	 */
	boolean hasComment;
	ImageView backButton;
	ShareHelper shareHelper;
	String commenterPhone = "",commentContent = "";

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Shows the error text when there is one, and always dismisses the loading dialog.
			case 0://错误
				if (msg.obj != null){
					showToast((String) msg.obj);
				}
				if (loadingDialog != null){
					loadingDialog.dismiss();
				}
				Log.e("handler", "handler--------------"+msg.obj);
				break;
			// Renders everything parseDetail stored; it relies on initViews having created the
			// views and adapters first.
			case 1:
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}

				// 设置服务名称和价格
				serviceNameView.setText(serviceName);
				newPriceView.setText(getResources().getString(R.string.str_money)+discountPrice);
				oldPriceView.setText(getResources().getString(R.string.str_money)+price);

				// 预计服务时间
				if (serviceMinutes != null && !serviceMinutes.equals("")){
					// Example: serviceMinutes "60" gives the introduction label, the minute label,
					// "60", the minute unit and a closing ")".
					introductionText.setText(getResources().getString(R.string.service_introduction)+
							getResources().getString(R.string.str_service_minute)+serviceMinutes+getResources().getString(R.string.str_minute)+")");
				}

				// 设置用户评论
				if (commenterPhone != null && !commenterPhone.equals("")){
					if (!isFinishing()) {
						Glide.with(CommodityServiceDetailActivity.this).load(AppConstants.IMAGE_BASE_URL + commenterAvatar).placeholder(R.drawable.default_person_img).into(avatarImage);
					}
					commenterName.setText(commenterPhone);
					commentSummaryText.setText(commentContent);
					hasComment = true;
				}else{
					commentLayout.setVisibility(View.GONE);
					moreCommentsText.setText(getResources().getString(R.string.no_comment));
					hasComment = false;
				}

				// 设置服务业务介绍
				serviceAdapter.notifyDataSetChanged();

				// 设置服务图片
				imageAdapter.notifyDataSetChanged();

				// 设置常见问题回复
				questionAdapter.notifyDataSetChanged();

				// 设置服务商品顶部广告轮播图
				banner.setData(bannerUrls,null);
				// A new BannerImageLoader is set after setData so the banner loads the URLs just
				// stored.
				banner.setAdapter(new BannerImageLoader(CommodityServiceDetailActivity.this));

				if (couponDescription != null){
					couponText.setText(couponDescription);
				}else{
					couponLayout.setVisibility(View.GONE);
				}


				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_service_detail);
		SysApplication.getInstance().addActivity(this);
		shareHelper = new ShareHelper(this);

		String title = getIntent().getStringExtra("title");
		// This id builds the detail URL and is passed on to the order and comment screens.
		serviceId = getIntent().getStringExtra("id");
		titleText = findViewById(R.id.firsttitle);
		backButton = findViewById(R.id.backbtn);
		titleText.setText(title);
		loginGuard = new LoginChecker(this);		
		phoneCaller = new PhoneCaller();

		backButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initViews();
		loadData();
	}

	public void initViews(){
		banner = findViewById(R.id.detail_banner);
		serviceRecycler = findViewById(R.id.servicelist_recycler);
		oldPriceView = findViewById(R.id.old_price);
		// Strikes through the original price so it reads as the price before discount.
		oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		questionRecycler = findViewById(R.id.question_recyclerview);
		imageRecycler = findViewById(R.id.detail_image);
		reservationButton = findViewById(R.id.btn_reservation);
		serviceNameView = findViewById(R.id.service_name);
		newPriceView = findViewById(R.id.new_price);
		couponLayout = findViewById(R.id.couponlayout);
		couponText = findViewById(R.id.coupontv);
		callCustomerLayout = findViewById(R.id.call_customer);
		commentLayout = findViewById(R.id.commentlayout);
		moreCommentsText = findViewById(R.id.more_comments);
		introductionText = findViewById(R.id.service_introduction);
		phoneText = findViewById(R.id.phone_text);
		avatarImage = findViewById(R.id.people_img);
		commenterName = findViewById(R.id.evaluter_name);
		commentSummaryText = findViewById(R.id.evaluter_str);
		shareButton = findViewById(R.id.share_wechat);
		
		// Blanks the name and price until a response fills them.
		serviceNameView.setText("");
		newPriceView.setText("");
		
		reservationButton.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		callCustomerLayout.setOnClickListener(this);
		moreCommentsText.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		banner.setAdapter(new BannerImageLoader(this));

		phoneText.setText(AppConstants.SERVICE_PHONE);
		
		initServiceList();
		initImageList();
		initQuestionList();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the flag set by the share click once the user comes back to this screen.
		AppConstants.isSharing = false;
	}
	
	/**
	 * 
	 * 业务列表布局的样式
	 */
	public void initServiceList(){
		// Cleared before its adapter is built; parseDetail refills the same list.
		serviceItems.clear();
		serviceRecycler.setLayoutManager(new GridLayoutManager(this,2));
		serviceAdapter = new F2_ServiceAdapter(this, serviceItems);
		serviceRecycler.setAdapter(serviceAdapter);
	}
	
	/**
	 * 
	 * 图片列表布局样式
	 */
	public void initImageList(){
		imageAdapter = new F2_ImageAdapter(this, imageUrls);
		// Vertical scrolling is turned off, so the image list does not scroll on its own.
		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this){
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		imageRecycler.setLayoutManager(layoutManager);
		imageRecycler.setAdapter(imageAdapter);
	}
	
	/**
	 * 
	 * 常见问题列表样式
	 */
	public void initQuestionList(){
		questionRecycler.setLayoutManager(new LinearLayoutManager(this));
		questionAdapter = new F2_QuestionAdapter(this, questions);
		questionRecycler.setAdapter(questionAdapter);
	}

	public void loadData(){
		// Dismissed by the handler on both success and error, or directly in the offline branch.
		loadingDialog=LoadingDialog.show(
				this,
				"0...",
				true, false);

		String url = AppConstants.SERVE_DETAIL_URL+"serveId="+serviceId;
		Log.e("getData", "getData-------------"+url);
		
		// Without a network no request is made; the dialog is closed and a toast is shown.
		if(HttpClient.isNetworkAvailable(this)){
			httpHelper.get(url , new HttpClient.HttpCallback() {
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The body is read inside the callback, so only the resulting text is handed
					// to the handler.
					final String result = response.body().string();
					Log.e("ServiceDetailActivity", "success--------" + result);
					// Parsed on the UI thread, where the lists it fills are read.
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							parseDetail(result);
						}
					});
				}
				
				@Override
				public void onFailure(Call call, IOException exception) {
					Log.e("ServiceDetailActivity", "fail--------" + exception.getMessage());
					// Failures are queued as a what 0 message carrying the exception message.
					Message msg = messageHandler.obtainMessage();
					msg.what = 0;
					msg.obj = exception.getMessage();
					messageHandler.sendMessage(msg);
				}
			});
		}else{
			loadingDialog.dismiss();
			showToast("网络未连接！");
		}
		
	}

	public void parseDetail(String jsonString){
		// Exactly one message leaves this method, dispatched at its end whichever branch runs.
		Message msg = messageHandler.obtainMessage();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Only code 1 counts as success; any other code shows the server's "msg" text.
			int code = jsonObject.getInt("code");
			if (code == 1) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONObject serveObject = dataObject.getJSONObject("serve");
				serviceName = serveObject.getString("name");
				JSONObject serveDetailObject = serveObject.getJSONObject("serveDetail");
				price = serveDetailObject.getString("price");
				// This matches the serialized text, so the key is read whenever the word
				// "discounts" appears anywhere in the object, not only as a key. Without it this
				// load has no discount.
				discountPrice = null;
				if (serveDetailObject.toString().contains("discounts")){
					discountPrice = serveDetailObject.getString("discounts");
				}
				if (serveDetailObject.toString().contains("initTimecount")){
					serviceMinutes = serveDetailObject.getString("initTimecount");
				}
				
				// Example: with no usable discount and price "80", discountPrice becomes "80" and
				// price becomes "", so the crossed-out view shows only the currency label.
				if (discountPrice == null|| discountPrice.equals("null") || discountPrice.trim().equals("")) {
					discountPrice = price;
					price = "";
				}

				bannerUrls.clear();
				// The "image" value is itself JSON array text and is parsed a second time; each
				// "main" path gets the image base URL prefixed.
				String imageString = serveDetailObject.getString("image");
				if (imageString != null && !"null".equals(imageString.trim())
						&& !"".equals(imageString.trim())) {
					JSONArray jsonArray = new JSONArray(imageString);
					for (int l = 0; l < jsonArray.length(); l++) {
						JSONObject object = jsonArray.getJSONObject(l);
						bannerUrls.add(AppConstants.IMAGE_BASE_URL+object.getString("main"));
					}
				}
				for (int i = 0; i < bannerUrls.size(); i++) {
					Log.e("bannerlist", "bannerlist-------" + bannerUrls.get(i));
				}
				
				imageUrls.clear();
				// Same handling as the banner images, reading "src" from each entry into the
				// detail image list.
				String introduceString = serveDetailObject.getString("introduce");
				if (introduceString != null && !"null".equals(introduceString.trim())
						&& !"".equals(introduceString.trim())) {
					JSONArray jsonArray = new JSONArray(introduceString);
					for (int l = 0; l < jsonArray.length(); l++) {
						JSONObject object = jsonArray.getJSONObject(l);
						imageUrls.add(AppConstants.IMAGE_BASE_URL+object.getString("src"));
					}
				}

				//服务介绍
				JSONArray introductionArray = dataObject.getJSONArray("introductions");				
				serviceItems.clear();
				for (int k = 0; k < introductionArray.length(); k++) {
					JSONObject object = introductionArray.getJSONObject(k);
					serviceItems.add(object.getString("content"));
				}

				//问题回复
				JSONArray questionArray = dataObject.getJSONArray("questions");
				questions.clear();
				for (int j = 0; j < questionArray.length(); j++) {
					JSONObject object = questionArray.getJSONObject(j);
					Question question = new Question();
					question.setAsk(object.getString("ask"));
					question.setAnswer(object.getString("answer"));
					questions.add(question);
				}
				
				//评论
				if (dataObject.getString("comment") != null && dataObject.getString("comment").equals("null") && dataObject.getString("comment").equals("")){
					dataObject.getJSONObject("content");
				}
				
				// The comment is parsed only when its string form is neither "null" nor empty.
				// When it is skipped, commenterPhone, commenterAvatar and commentContent keep
				// their earlier values.
				if (dataObject.getString("comment")!=null && !dataObject.getString("comment").toString().equals("null") && !dataObject.getString("comment").equals("")){
					JSONObject commentObject = dataObject.getJSONObject("comment");
					if (commentObject.toString().contains("memberPic")){
						commenterAvatar = commentObject.getString("memberPic");
					}
					// A comment without "phone" clears commenterPhone, which makes the render step
					// hide the comment row.
					if (commentObject.toString().contains("phone")){
						commenterPhone = commentObject.getString("phone");
					}else{
						commenterPhone = "";
					}
					commentContent = commentObject.getString("content");
				}
				
				// Example: consume 100 and worth 20 give "满100减20". When no "coupon" object comes,
				// couponDescription keeps its earlier value, which starts as null and hides the
				// coupon row.
				if (dataObject.optJSONObject("coupon") != null){
					JSONObject couponObject = dataObject.getJSONObject("coupon");					
					couponDescription = "满"+couponObject.getString("consume")+"减"+couponObject.getString("worth");						
				}

				msg.what = 1;
			}else{
				msg.what = 0;
				msg.obj = jsonObject.getString("msg");
			}
		} catch (Exception e) {
			msg.what = 0;
			msg.obj = e.getMessage();
		}
		// dispatchMessage calls handleMessage at once on the current thread, which is the UI
		// thread because parseDetail is run through a post.
		messageHandler.dispatchMessage(msg);
	}
		
	public void showToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.backbtn:
			finish();
			break;
		case R.id.btn_reservation:
			// Logged-in users go to order confirmation with this service id; others are sent to
			// login.
			if (loginGuard.isLoggedIn()) {
				Intent intent = new Intent(this, ConfirmOrderActivity.class);
				intent.putExtra("serviceid", serviceId);
				startActivity(intent);
			}else{
				gotoLogin(7);
			}
			break;
		case R.id.call_customer:
			phoneCaller.call("0000-00000000",this);
			break;
		case R.id.couponlayout:
			startActivity(new Intent(this, ReceiveCouponActivity.class));
			break;
		case R.id.more_comments://点击评论内容
			// Ignored when the last load found no comment.
			if (hasComment){
				Intent intent = new Intent(this, CheckCommentsActivity.class);
				intent.putExtra("id", serviceId);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			break;
		case R.id.share_wechat://点击分享
			// Set before sharing so onRestart can clear it when the user returns.
			AppConstants.isSharing = true;
			shareHelper.share("家帮手", AppConstants.HOMEHELPER_URL);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens login with an entry type extra that the login screen receives as "intotype".
	 */
	public void gotoLogin(int type){
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("intotype", type);
		startActivity(intent);
	}
	
}
