/*
 * Shows the user's shipping addresses in a RecyclerView, reloading them from the server on every
 * resume with the token and phone saved in preferences. Network callbacks hand their results to
 * resultHandler as message codes: 0 for any failure, 1 for a loaded list, and 2 or 3 for a delete
 * that succeeded or failed. The handler dismisses the loading dialog and updates the screen. The
 * adapter reports edit and delete actions: an edit opens AddShippingAddress with the address, and
 * a delete posts the address id while isDeleting blocks a second delete. When opened with
 * isSelectAddress, a tapped address is posted on EventBus and the screen closes.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanix.homehelper.adapter.F5_MyAddressAdapter;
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

import order.AddressEvent2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressActivity extends AppCompatActivity implements View.OnClickListener
{
	TextView titleView;
	ImageView backButton;
	RecyclerView recyclerView;
	F5_MyAddressAdapter addressAdapter;
	TextView addAddressButton;
	/**
	 * True when the caller passed isSelectAddress, which makes a tap on an address return it
	 * instead of doing nothing.
	 */
	boolean selectMode;
	/**
	 * Replaced by each load or delete request and dismissed by whichever handler message ends that
	 * request.
	 */
	public LoadingDialog loadingDialog;
	/**
	 * Set when a delete request starts and cleared by messages 0, 2 and 3 or when there is no
	 * network, so only one delete is in flight at a time.
	 */
	boolean isDeleting;
	/**
	 * Backs the adapter directly; the default address is kept at index 0.
	 */
	List<AddressEvent2> addressList = new ArrayList<>();

	/**
	 * Index of the address being deleted, removed from addressList when message 2 arrives; -1
	 * before any delete.
	 */
	int pendingDeletePosition = -1;

	/**
	 * Read from preferences in onCreate and sent with every list request; empty if nothing was
	 * saved.
	 */
	String token="";
	String phone="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		SysApplication.getInstance().addActivity(this);
		selectMode = getIntent().getBooleanExtra("isSelectAddress", false);
		titleView = (TextView) findViewById(R.id.firsttitle);
		backButton = (ImageView) findViewById(R.id.backbtn);
		titleView.setText(getResources().getString(R.string.str_my_address));
		addAddressButton = (TextView) findViewById(R.id.add_adress);
		backButton.setOnClickListener(this);
		addAddressButton.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		addressAdapter = new F5_MyAddressAdapter(this, addressList);
		recyclerView.setAdapter(addressAdapter);

		SharedPreferences sp = getSharedPreferences(AppConstants.USER_TABLE, MODE_PRIVATE);
		token = sp.getString("token","");
	    phone = sp.getString("phone", "");
		// Must run after the adapter exists, since it attaches listeners to it.
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume shows changes made in AddShippingAddress once the user comes
		// back from it.
		loadAddresses();
	}

	//设置点击监听
	public  void setListeners()
	{
		//回退按钮点击监听
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		addressAdapter.setActionListener(new F5_MyAddressAdapter.AddressActionListener(){
			@Override
			public void onAddressAction(View view, int position, int action){
				// Action 1 edits, passing the address object to AddShippingAddress with isedit
				// true; action 2 deletes.
				if(action == 1){
					Intent intent = new Intent(MyAddressActivity.this,AddShippingAddress.class);
					intent.putExtra("address",addressList.get(position));
					intent.putExtra("isedit",true);
					startActivity(intent);
				}
				else if(action == 2){
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("addressId",addressList.get(position).getId());
					Log.d("addressId","id=============="+addressList.get(position).getId());
					// A second delete tap while one is pending is ignored; the position is saved
					// so that the success handler removes the right row.
					if (!isDeleting) {
						isDeleting = true;
						pendingDeletePosition = position;
						postForm(AppConstants.DEL_ADDRESS_URL, maps);
					}
				}
			}
		});

		addressAdapter.setClickListener(new F5_MyAddressAdapter.AddressClickListener(){
			@Override
			public void onAddressClick(View view, int position){
				// Outside select mode a tap on an address does nothing.
				if(selectMode){
					EventBus.getDefault().post(addressList.get(position));
					finish();
				}
			}
		});
	}

	public void loadAddresses(){

		loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
		HttpClient httpHelper = HttpClient.getInstance();
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("token", token);
		maps.put("account", phone);

		if(HttpClient.isNetworkAvailable(this)){
			httpHelper.post(AppConstants.USER_SHIP_URL, maps, new HttpClient.HttpCallback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					final String result = response.body().string();
					Log.e("MyAddressActivity", "success--------" + result);
					// Cleared before parsing so that a reload replaces the list instead of
					// appending to it.
					addressList.clear();
					// Parsed on the UI thread, where the lists it fills are read.
					resultHandler.post(new Runnable() {
						@Override
						public void run() {
							parseAddressList(result);
						}
					});
				}
				@Override
				public void onFailure(Call call, IOException e) {
					Log.e("MyAddressActivity", "fail--------" + e.getMessage());
					Message msg = resultHandler.obtainMessage();
					msg.what = 0;
					msg.obj = e.getMessage();
					resultHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Runs on the main thread from loadAddresses and fills addressList; server code 1 yields
	 * message 1, any other code yields message 0 with the server's msg text, and any JSON error
	 * yields message 0 with the exception text.
	 */
	public void parseAddressList(String jsonString) {
		Message msg = resultHandler.obtainMessage();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int code = jsonObject.getInt("code");
			if(code == 1){
				 JSONArray jsonArray = jsonObject.getJSONArray("data");
			     for (int i = 0; i < jsonArray.length(); i++) {

					 AddressEvent2 address = new AddressEvent2();
					 JSONObject item = jsonArray.getJSONObject(i);
					 address.setId(item.getString("id"));
					 address.setShipName(item.getString("shipName"));
					 address.setTelephone(item.getString("telephone"));
					 address.setAddress(item.getString("address"));
					 address.setIsDefault(item.getInt("isDefault"));
					 address.setProvinceName(item.getString("provinceName"));
					 address.setCityName(item.getString("cityName"));
					 address.setAreaName(item.getString("areaName"));
					 // Optional keys are found by searching the item's JSON text; postcode and
					 // addressExtend stay unset when absent, while longitude and latitude become
					 // empty strings.
					 if(item.toString().contains("postcode"))
						 address.setPostcode(item.getString("postcode"));
					 if(item.toString().contains("addressExtend"))
						 address.setAddressExtend(item.getString("addressExtend"));
					 address.setProvinceNum(item.getString("provinceNum"));
					 address.setCityNum(item.getString("cityNum"));
					 address.setAreaNum(item.getString("areaNum"));
					 if(item.toString().contains("longitude"))
						 address.setLongitude(item.getString("longitude"));
					 else
						 address.setLongitude("");
					 if(item.toString().contains("latitude"))
						 address.setLatitude(item.getString("latitude"));
					 else
						 address.setLatitude("");

					 // Default addresses are inserted at the front, e.g. server order A, B
					 // (default), C gives B, A, C; with two defaults the later one ends up first.
					 if(address.getIsDefault()==1)
					 	addressList.add(0,address);
					 else
					 	addressList.add(address);
				   }
  				 msg.what = 1;
			 }
			 else{
				 msg.what = 0;
				 msg.obj=jsonObject.getString("msg");
			 }
		} catch (Exception e) {
			msg.what = 0;
			msg.obj = e.getMessage();}
			// dispatchMessage handles the message at once on this thread instead of queuing it;
			// addresses parsed before an exception stay in the list.
			resultHandler.dispatchMessage(msg);
	}

	public void postForm(String url, Map maps){
		HttpClient httpHelper = HttpClient.getInstance();
		// Used here only for deletes; without a network it resets isDeleting so the user can try
		// again.
		if(HttpClient.isNetworkAvailable(this)){
			loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
			httpHelper.post(url, maps, new HttpClient.HttpCallback() {

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String result = response.body().string();
					Log.e("MyAddressActivity", "success--------" + result);
					// Parsed on whichever thread HttpClient calls back on; parseDeleteResult
					// queues its outcome on resultHandler for the main thread.
					parseDeleteResult(result);
				}

				@Override
				public void onFailure(Call call, IOException e) {
					Log.e("MyAddressActivity", "fail--------" + e.getMessage());
					Message msg = resultHandler.obtainMessage();
					msg.what = 0;
					msg.obj = e.getMessage();
					resultHandler.sendMessage(msg);
				}
			});
		}
		else{
			isDeleting = false;
			showToast("无网络");
		}
	}

	public void parseDeleteResult(String str) {
		Message msg = resultHandler.obtainMessage();
		try {
			JSONObject data = new JSONObject(str);
			 // Success means the msg field equals success exactly; any other text gives message 3,
			 // and a missing msg or bad JSON gives message 0.
			 if(data.getString("msg").equals("success")) {
				msg.what = 2;
			}else {
				msg.what=3;
			}

		} catch (Exception e) {
			msg.what = 0;
			msg.obj = e.getMessage();
		}
		resultHandler.sendMessage(msg);
	}

	public void showToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	@SuppressLint("HandlerLeak")
	public Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// Message 0 covers load and delete failures alike, so it also clears isDeleting.
				case 0:
					if( loadingDialog!=null)
						loadingDialog.dismiss();
					isDeleting = false;
					showToast((String) msg.obj);
					break;
				case 1:
					if( loadingDialog!=null)
						loadingDialog.dismiss();
					// Setting the same adapter again makes the RecyclerView rebind the refilled
					// addressList.
					recyclerView.setAdapter(addressAdapter);
					break;
				case 2:
					if(loadingDialog != null)
					 loadingDialog.dismiss();
					 isDeleting = false;
				     showToast("删除成功");
					 // After the row is removed a new adapter is built, so setListeners must run
					 // again because the new adapter has no listeners yet.
					 addressList.remove(pendingDeletePosition);
					 addressAdapter = new F5_MyAddressAdapter(MyAddressActivity.this, addressList);
					 recyclerView.setAdapter(addressAdapter);
			         setListeners();
					break;
				case 3:
					if(loadingDialog!= null)
						loadingDialog.dismiss();
					isDeleting = false;
					showToast("删除失败");
  			   		break;
			}

		}
	};

	@Override
	public void onClick(View v) {
        switch (v.getId()){
			case R.id.backbtn:
				finish();
				break;
			// Opens AddShippingAddress with isedit false; the new address appears through the
			// reload in onResume.
			case R.id.add_adress:
				Intent intent = new Intent(MyAddressActivity.this,AddShippingAddress.class);
				intent.putExtra("isedit",false);
				startActivity(intent);
				break;
        }
	}

		}
