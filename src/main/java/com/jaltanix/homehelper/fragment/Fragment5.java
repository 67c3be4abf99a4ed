/*
 * Shows the account page: a login prompt when no saved token and phone exist, otherwise a masked
 * phone number plus balance, coupon count and avatar fetched from the server on every resume.
 * requestUserInfo posts the token and account, parseUserInfo stores the values in fields and
 * signals handler, and handler case 1 writes them into the views. onClick routes each row to its
 * screen. Account-only rows go through LoginChecker and, when logged out, open LoginActivity with
 * a per-row intotype code.
 */
package com.jaltanix.homehelper.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.activity.CouponActivity;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.homehelper.activity.MyAddressActivity;
import com.jaltanix.homehelper.activity.MyOrderActivity;
import com.jaltanix.homehelper.activity.PersonInfoActivity;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.RechargeActivity;
import com.jaltanix.homehelper.activity.RechargeRecordActivity;
import com.jaltanix.homehelper.activity.ServiceAgreementWebviewActivity;
import com.jaltanix.homehelper.activity.TransactionRecordActivity;
import com.jaltanix.myDialog.CallDialog;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.CircleImageView;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.LoginChecker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class Fragment5 extends Fragment implements View.OnClickListener{
	ImageView personInfoImage;
	TextView registerButton;
	TextView loginButton;
	Button rechargeButton;
	LinearLayout couponLayout;
	LinearLayout orderLayout;
	LinearLayout rechargeRecordLayout;
	LinearLayout transactionRecordLayout;
	LinearLayout addressLayout;
	LinearLayout serviceLayout;
	LinearLayout callLayout;
	TextView moneyText;
	TextView couponCountText;
	TextView userInfoText;
	LinearLayout loginLayout;
	CircleImageView avatarView;
	LoginChecker loginChecker;
	HttpClient httpClient;
	public LoadingDialog loadingDialog;
	String token;
	String phone;
	/**
	 * These keep their defaults until the first successful response and keep their last values
	 * between resumes.
	 */
	String balance="";
	String count="";
	String photoUrl="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_fragment5, container, false);
		// Registers this fragment as the click listener for every tappable row and button; onClick
		// tells them apart by view id.
		bindViews(view);
		return view;
	}
	public void bindViews(View view) {
		personInfoImage=(ImageView) view.findViewById(R.id.person_info);
		registerButton=(TextView) view.findViewById(R.id.registerbtn);
		loginButton=(TextView) view.findViewById(R.id.loginbtn);
		rechargeButton=(Button) view.findViewById(R.id.rechargebtn);
		couponLayout=(LinearLayout) view.findViewById(R.id.couponsum);
		orderLayout=(LinearLayout) view.findViewById(R.id.myorder);
		rechargeRecordLayout=(LinearLayout) view.findViewById(R.id.recharge_record);
		transactionRecordLayout=(LinearLayout) view.findViewById(R.id.transaction_record);
		addressLayout=(LinearLayout) view.findViewById(R.id.addresslayout);
		serviceLayout=(LinearLayout) view.findViewById(R.id.servicelayout);
		callLayout=(LinearLayout) view.findViewById(R.id.showcalllayout);
		moneyText=(TextView) view.findViewById(R.id.moneysum);
		couponCountText=(TextView) view.findViewById(R.id.cousum);
		userInfoText=(TextView) view.findViewById(R.id.userinfo);
		loginLayout=(LinearLayout) view.findViewById(R.id.loginlayout);
		avatarView=(CircleImageView) view.findViewById(R.id.circleView);
		
		

		//设置点击事件
		personInfoImage.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		rechargeRecordLayout.setOnClickListener(this);
		transactionRecordLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		callLayout.setOnClickListener(this);

	}
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences preferences=getActivity().getSharedPreferences
				(AppConstants.USER_TABLE, Context.MODE_PRIVATE);
		// Empty defaults from a missing preference are treated as logged out.
		token= preferences.getString("token", "");
		phone=preferences.getString("phone", "");
		// Recreated on each resume; onClick relies on it for the login checks.
		loginChecker=new LoginChecker(getActivity());
		if(token.equals("")|| phone.equals("") ){
			userInfoText.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		}else{
			// The request only starts here; its values reach the views later through handler.
			requestUserInfo();
			userInfoText.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			// Masks the middle of the phone number; needs at least seven characters. Example:
			// "12345678901" gives "123" + "****" + "8901".
			userInfoText.setText(phone.substring(0, 3)+"****"+phone.substring(7));

		}
	}
	
	public void requestUserInfo(){
		httpClient = HttpClient.getInstance();
		// Offline shows a toast only; no loading dialog has been opened.
		if(!HttpClient.isNetworkAvailable(getActivity())){
			showToast("网络未连接！");
			return;
		}else{
			loadingDialog = LoadingDialog.show(getActivity(), "正在加载...",
					true, false);
			Map<String, String> map=new HashMap<>();
			map.put("token", token);
			// The saved phone number is sent as the account together with the token.
			map.put("account",phone);
			httpClient.post(AppConstants.SINGLE_CENTER_URL,
					map, new HttpClient.HttpCallback() {
						
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							String result = response.body().string();
							Log.e("Fragment5", "success--------" + result);
							// The parser does not touch views; it reports the outcome through
							// handler.
							parseUserInfo(result);
							
						}
						
						@Override
						public void onFailure(Call call, IOException e) {
							Log.e("Fragment5", "fail--------" + e.getMessage());
							Message message = handler.obtainMessage();
							message.what = 0;
							message.obj = e.getMessage();
							handler.sendMessage(message);
							
						}
					});
		}
	}
	public void parseUserInfo(String result){
		// Obtained up front so each path, success or exception, sends exactly one message.
		Message message = handler.obtainMessage();
		try{
			JSONObject jsonObj=new JSONObject(result);
			if(jsonObj.getInt("code")==1){
				JSONObject dataObj=jsonObj.getJSONObject("data");
				// count is required: a missing key throws and takes the error path.
				count=dataObj.getString("count");
				// Checks the serialized data text for the key name; without it photoUrl keeps its
				// previous value.
				if(dataObj.toString().contains("photo")){
					photoUrl=dataObj.getString("photo");
				}
				if(dataObj.toString().contains("balance")){
					balance=dataObj.getString("balance");
				}else{
					// A response without balance shows "0".
					balance="0";
				}
				message.what=1;
			}else{
				message.what=0;
				message.obj=jsonObj.getString("msg");
			}
		}catch (Exception e) {
			message.what=0;
			message.obj=e.getMessage();
		}
		handler.sendMessage(message);
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// 网络请求报错
				if (null != loadingDialog) {
					loadingDialog.dismiss();
				}
				
				showToast((String) msg.obj);
				Log.e("handler", "handler----" + msg.obj);
				break;

			case 1:
				if (null != loadingDialog) {
					loadingDialog.dismiss();
				}
				// Views are written only here, on handler's thread, from the fields parseUserInfo
				// set.
				moneyText.setText(balance);
				couponCountText.setText(count);
				// Without a photo URL, or once the fragment has left its activity, the avatar keeps
				// whatever image it already has.
				if(photoUrl !=null && !photoUrl.equals("") && getActivity() != null){
					 Glide.with(getActivity()).load(photoUrl).into(avatarView);
				}
				
				break;
			

			}

		};
	};
	public void showToast(String message) {
		if (message != null) {
			if (this.getActivity() != null) {
				Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_info:
			// Each account-only row opens its screen when logged in; otherwise it opens login with
			// its own intotype code, 0 to 6.
			if(loginChecker.isLoggedIn()){
				startActivity( new Intent(getActivity(), PersonInfoActivity.class));
			}else{
				openLoginActivity(0);
			}
			
			break;
		case R.id.loginbtn:
			//打开登录页面
			Intent loginIntent=new Intent(getActivity(),LoginActivity.class);
			// The login and register buttons use the extra "type" (1 here, 0 for register), not
			// "intotype".
			loginIntent.putExtra("type", 1);
			startActivity(loginIntent);
			break;
		case R.id.rechargebtn:
			if(loginChecker.isLoggedIn()){
				startActivity( new Intent(getActivity(), RechargeActivity.class));
			}else{
				openLoginActivity(1);
			}
			
			break;
		case R.id.registerbtn:
			//打开登录页面
			Intent registerIntent=new Intent(getActivity(),LoginActivity.class);
			registerIntent.putExtra("type", 0);
			startActivity(registerIntent);
			break;
		case R.id.couponsum:
			if(loginChecker.isLoggedIn()){
				//打开优惠券页面
				startActivity( new Intent(getActivity(), CouponActivity.class));
			}else{
				openLoginActivity(2);
			}
			
			break;
		case R.id.myorder:
			if(loginChecker.isLoggedIn()){
				startActivity( new Intent(getActivity(), MyOrderActivity.class));
			}else{
				openLoginActivity(3);
			}
			
			break;
		case R.id.recharge_record:
			if(loginChecker.isLoggedIn()){
				startActivity( new Intent(getActivity(), RechargeRecordActivity.class));
			}else{
				openLoginActivity(4);
			}
			
			break;
		case R.id.transaction_record:
			if(loginChecker.isLoggedIn()){
				startActivity( new Intent(getActivity(), TransactionRecordActivity.class));
			}else{
				openLoginActivity(5);
			}
			
			break;
		case R.id.addresslayout:
			if(loginChecker.isLoggedIn()){
				startActivity(new Intent(getActivity(), MyAddressActivity.class));
			}else{
				openLoginActivity(6);
			}
			
			break;
		case R.id.servicelayout:
			// The service agreement and call rows need no login.
			startActivity(new Intent(getActivity(), ServiceAgreementWebviewActivity.class));
			break;
		case R.id.showcalllayout:
			// CallDialog is started as an activity.
			startActivity(new Intent(getActivity(), CallDialog.class));
			break;
		default:
			break;
		}
	}
	public void openLoginActivity(int type){
		// Passes the caller's code as the intotype extra, matching the helper of the same name in
		// Fragment4.
		Intent intent=new Intent(getActivity(),LoginActivity.class);
		intent.putExtra("intotype", type);
		startActivity(intent);
	}
}
