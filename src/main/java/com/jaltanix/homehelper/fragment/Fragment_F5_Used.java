/*
 * Fetches the stored account's coupons for one status and shows them in a RecyclerView.
 * onCreateView wires the adapter, reads token and phone from shared preferences and calls
 * loadCoupons, which opens a loading dialog and posts the request. A reply is parsed by
 * parseCoupons on the handler's thread. That result, like a network failure, ends in
 * handleMessage, which closes the dialog, refreshes the adapter and toasts any error.
 */
package com.jaltanix.homehelper.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import order.Coupon;

import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.adapter.F5_CouponAdapter;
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
import org.json.JSONObject;

public class Fragment_F5_Used extends Fragment{

	HttpClient httpClient;
	public LoadingDialog progressDialog;
	
	RecyclerView recyclerView;
	F5_CouponAdapter couponAdapter;
	/**
	 * Rebuilt by parseCoupons in the order of the reply's data array.
	 */
	List<Coupon> coupons = new ArrayList<Coupon>();
	// 获取token
	String token;
	String phone;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_used, container, false);

		recyclerView = (RecyclerView)v.findViewById(R.id.recyclerview);
		couponAdapter = new F5_CouponAdapter(getActivity(), coupons, false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(couponAdapter);
		
		// 获取token和phone
		SharedPreferences prefs = getActivity().getSharedPreferences(AppConstants.USER_TABLE, getActivity().MODE_PRIVATE);
	    // A missing key yields an empty string, and the request below is still sent with it.
	    token = prefs.getString("token", "");
	    phone = prefs.getString("phone", "");
		
		setAdapterListener();
		
		Map<String, String> params = new HashMap<String, String>();
		// Apart from this status string, the request matches those of the other coupon fragments
		// in this package.
		params.put("status", "1");
		params.put("token", token);
		params.put("account", phone);
		
		loadCoupons(params);
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 加载已使用优惠券
	 */
	public void loadCoupons(Map<String, String> params){
		
		httpClient = HttpClient.getInstance();
		
		// When offline, only a toast is shown: no dialog opens, no request is sent, and the list
		// keeps its contents.
		if(HttpClient.isNetworkAvailable(getActivity())){
			
			progressDialog = LoadingDialog.show(getActivity(), "正在加载...", true, false);
			httpClient.post(AppConstants.MEMBER_COUPON_URL, params, new HttpClient.HttpCallback() {

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					final String result = response.body().string();
					Log.e("Fragment4_used", "success--------"+result);
					// Parsed on the UI thread, where the lists it fills are read.
					handler.post(new Runnable() {
						@Override
						public void run() {
							parseCoupons(result);
						}
					});
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e("Fragment4", "fail--------"+e.getMessage());
					// Queued with sendMessage, so handleMessage runs later on the handler's looper
					// rather than on this callback's thread.
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			});
		}else {
			showToast("网络未连接！");
		}
	}
	
	public void parseCoupons(String result) {
		
		Message msg = handler.obtainMessage();
		try {
			JSONObject json = new JSONObject(result);
			if(json.getInt("code")==1){
				JSONArray jsonArray = json.getJSONArray("data");
				// Cleared only after code 1 and a readable data array, so any earlier failure
				// leaves the previous coupons in place.
				coupons.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					Coupon coupon = new Coupon();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					coupon.setCouponId(jsonObject.getString("couponId"));
					coupon.setCouponMoney(jsonObject.getString("couponMoney"));
					coupon.setTitle(jsonObject.getString("title"));
					// A missing key in any item throws and ends the loop. The list may be left
					// partly filled, so the error path refreshes the list too.
					coupon.setEndTime(jsonObject.getString("endTime"));
					
					coupons.add(coupon);
				}
				msg.what = 1;
			}else {
				msg.what = 0;
				// If the reply has no msg key, getString throws, and the catch sets obj to the
				// exception's message instead.
				msg.obj = json.getString("msg");
			}
		} catch (Exception e) {
			// For example, with three items where the second lacks couponId, the first coupon is
			// added and the second throws, so the list shows one coupon beside the exception text.
			msg.what = 0;
			msg.obj = e.getMessage();
		}
		// dispatchMessage calls handleMessage at once on the current thread instead of queuing it.
		handler.dispatchMessage(msg);
	}
	
	
	// what == 1: coupons loaded, what == 0: error message in obj
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		// Runs on the looper this handler was bound to, which the no-argument constructor takes
		// from the thread that creates the fragment.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					couponAdapter.notifyDataSetChanged();
					break;
				case 0:
					if(progressDialog!=null){
						progressDialog.dismiss();
					}
					couponAdapter.notifyDataSetChanged();
					showToast((String) msg.obj);
					Log.e("handler", "handler----"+msg.obj);
					break;
			}
		}
	};
	

	public void showToast(String msg){
		// Skips a null text, which getMessage may return, and a fragment no longer attached to an
		// activity.
		if(msg!=null && getActivity()!=null){
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setAdapterListener(){
		couponAdapter.setOnItemClickListener(new F5_CouponAdapter.CouponClickListener() {
			@Override
			public void onCouponClick(View view, int position) {
			}
		});
	}
}
