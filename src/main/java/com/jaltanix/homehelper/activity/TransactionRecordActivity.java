/*
 * Shows the user's bill records as a paged list with pull-to-refresh and load-more, and opens a
 * tapped record in F5OrderDetailActivity. Each load posts the page number, stored token and phone
 * to the records endpoint. parseRecords fills newRecords with the page's orders and their items,
 * then signals the handler. The listeners set the loadingMore and refreshing flags before the
 * response arrives, and these tell the handler whether to append the page or replace the list.
 * pageNo and totalPages decide when load-more stops.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import order.Order;
import order.OrderItem;

import com.aspsine.irecyclerview.IRecyclerView;
import com.jaltanix.IRecyclerViewPackage.LoadMoreFooterView;
import com.jaltanix.homehelper.adapter.F5_TransactionRecordAdapter;
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.AppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionRecordActivity extends AppCompatActivity {
    TextView titleView;
    ImageView backButton;
    IRecyclerView recyclerView;

    F5_TransactionRecordAdapter adapter;
    /**
     * Backing list of the adapter. It is changed only in the handler, and each change is followed
     * by notifyDataSetChanged.
     */
    List<Order> records=new ArrayList<>();
    /**
     * Staging list for one parsed page. The handler appends it to records and then empties it.
     */
    List<Order> newRecords=new ArrayList<>();

    HttpClient httpHelper;
    public LoadingDialog loadingDialog;

    private LoadMoreFooterView loadMoreFooter;
    List<OrderItem> orderItems;

    String token="";
    String phone="";
    /**
     * Updated from each successful response. Its starting value of 1 makes load-more refuse until
     * a response reports more pages.
     */
    int totalPages=1;
    /**
     * The page most recently requested. onResume and refresh reset it to 1, and load-more moves it
     * by one.
     */
    int pageNo=1;
    /**
     * Load-more sets loadingMore and refresh sets refreshing, while onResume sets neither. The
     * handler reads both flags to choose between appending and replacing, then clears them.
     */
    Boolean loadingMore=false;
    Boolean refreshing=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record);
        SysApplication.getInstance().addActivity(this);
        titleView= (TextView) findViewById(R.id.firsttitle);
        backButton= (ImageView) findViewById(R.id.backbtn);
        titleView.setText(this.getResources().getString(R.string.transaction_record));

        recyclerView= (IRecyclerView) findViewById(R.id.iRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        adapter=new F5_TransactionRecordAdapter(this,records);
        recyclerView.setIAdapter(adapter);
        bindListeners();

        SharedPreferences sharedprefser= getSharedPreferences(AppConstants.USER_TABLE, Activity.MODE_PRIVATE);
        token=sharedprefser.getString("token","");
        phone=sharedprefser.getString("phone","");
    }

    /**
     * Runs on every return to the screen and reloads from the first page. With neither flag set,
     * the handler replaces the list with that page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageNo=1;
        Map<String,String> recordsMap=new HashMap<>();
        recordsMap.put("pageNo",pageNo+"");
        recordsMap.put("token", token);
        recordsMap.put("account", phone);
        loadRecords(recordsMap);
    }

    public void loadRecords(Map<String,String> rechargeRecordsMap) {
        httpHelper = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            // The dialog is shown for every load, including refresh and load-more, and both
            // handler cases dismiss it.
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            httpHelper.post(AppConstants.BILL_RECORDS_URL, rechargeRecordsMap, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String res = response.body().string();
                    Log.e("RechargeRecordActivity", "success--------" + res);
                    parseRecords(res);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("RechargeRecordActivity", "fail--------" + e.getMessage());
                    android.os.Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        } else {
            showToast("网络未连接！");
            // Takes the failure path, which stops the spinner or footer.
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * With code 1, totalPages is replaced and newRecords is rebuilt. Each row becomes an Order
     * holding money, businessId, createTime and a list of OrderItem built from its items array. A
     * missing field throws, and the catch turns that into a what 0 message carrying the exception
     * text.
     */
    public void parseRecords(String res){
        android.os.Message message=handler.obtainMessage();
        try {
            JSONObject jsonObject=new JSONObject(res);
            int code=jsonObject.getInt("code");
            if (code==1){

                JSONObject dataObject=jsonObject.getJSONObject("data");
                // Integer.parseInt of the int's own text gives back the same number.
                totalPages=Integer.parseInt(dataObject.getInt("totalPages")+"");
                JSONArray jsonArray=dataObject.getJSONArray("rows");
                newRecords.clear();
                for (int i=0;i<jsonArray.length();i++){
                    Order order=new Order();
                    JSONObject transactionObject=jsonArray.getJSONObject(i);
                    order.setMoney(transactionObject.getString("money"));
                    order.setBusinessId(transactionObject.getString("businessId"));
                    order.setCreateTime(transactionObject.getString("createTime"));
                    JSONArray jsonArrayitem=transactionObject.getJSONArray("items");
                    // A new list is made for each order, so orders do not share item lists.
                    orderItems=new ArrayList<>();
                    OrderItem item;
                    for (int j=0;j<jsonArrayitem.length();j++){
                        JSONObject itemobject=jsonArrayitem.getJSONObject(j);
                        item=new OrderItem();
                        item.setName(itemobject.getString("name"));
                        item.setNum(itemobject.getString("num"));
                        item.setPrice(itemobject.getString("price"));
                        item.setCommodityType(itemobject.getString("commodityType"));
                        item.setStatus(itemobject.getInt("status"));
                        item.setShipPic(itemobject.getString("shipPic"));
                        orderItems.add(item);
                    }
                    order.setItems(orderItems);

                    newRecords.add(order);
                }

                message.what=1;
            }else {
                message.what=0;
                message.obj=jsonObject.getString("msg");
            }
        }catch (Exception e){
            message.what=0;
            message.obj=e.getMessage();
        }
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak") public Handler handler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // The list is replaced after onResume (both flags false) and after refresh; a
                    // load-more page (loadingMore true, refreshing false) is appended. For
                    // example, refreshing to a 10-row first page leaves 10 records, and a later
                    // load-more of 10 rows makes 20.
                    if (!loadingMore||refreshing){
                        records.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (loadingMore){
                        loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                        loadingMore=false;
                    }
                    if (refreshing){
                        recyclerView.setRefreshing(false);
                        refreshing=false;
                    }

                    // Copying and then clearing leaves newRecords empty for the next parse.
                    records.addAll(newRecords);
                    newRecords.clear();
                    Log.e("handler","---------------"+records.size());
                    adapter.notifyDataSetChanged();
                    break;
                case 0:
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    if (loadingMore){
                        loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                        loadingMore=false;
                        // The page that failed is asked for again by the next load-more.
                        pageNo--;
                    }
                    // Ends the pull-to-refresh spinner on failure too. records keeps its previous
                    // contents in that case.
                    if (refreshing){
                        recyclerView.setRefreshing(false);
                        refreshing=false;
                    }
                    break;
            }
        }
    };
    public void showToast(String msg){
        if (msg!=null&&TransactionRecordActivity.this!=null){
            Toast.makeText(TransactionRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setClickListener(new F5_TransactionRecordAdapter.F5ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions run two ahead of records, so position 2 is the first record.
                // Status and commodity type are taken from the order's first item only.
                int status = records.get(position - 2).getItems().get(0).getStatus();
                int commdityType = 0;
                String commdityTypeStr = records.get(position - 2).getItems().get(0).getCommodityType();
                // An item whose commodity type is null passes 0 on.
                if (commdityTypeStr != null) {
                    commdityType = Integer.parseInt(commdityTypeStr);
                }
                Log.e("ClickListener", "setMyOnItemClickListener---" + status);
                Intent intent = new Intent(TransactionRecordActivity.this, F5OrderDetailActivity.class);
                intent.putExtra("orderid", records.get(position - 2).getBusinessId());
                // currType is always 2 when the detail screen is opened from here.
                intent.putExtra("currType", 2);
                intent.putExtra("status", status);
                intent.putExtra("commdityType", commdityType);
                Log.e("ClickListener", "aaaaaaaaaaaa---" + commdityType);
                startActivity(intent);
            }
        });

        recyclerView.setOnRefreshListener(new com.aspsine.irecyclerview.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts at page 1. refreshing is set after the call, yet still before the
                // handler reads it, because both the response and the offline failure arrive
                // through the handler's queue on this thread.
                pageNo=1;
                Map<String,String> recordsMap=new HashMap<>();
                recordsMap.put("pageNo",pageNo+"");
                recordsMap.put("token", token);
                recordsMap.put("account", phone);
                loadRecords(recordsMap);
                refreshing=true;
            }
        });

        recyclerView.setOnLoadMoreListener(new com.aspsine.irecyclerview.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageNo is advanced before the check. For example, with totalPages 3 and page 3
                // shown, pageNo becomes 4, which fails the check, goes back to 3 and shows the
                // last-page toast.
                pageNo++;
                // A totalPages of 1 by itself blocks load-more, and any page past totalPages is
                // refused.
                if (totalPages!=1&&pageNo<=totalPages) {
                    Log.e("setLoadmore", "setLoadmore================bb=====" + totalPages+"   "+pageNo);
                    loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
                    loadingMore=true;

                    Map<String,String> recordsMap=new HashMap<>();
                    recordsMap.put("pageNo",pageNo+"");
                    recordsMap.put("token", token);
                    recordsMap.put("account", phone);
                    loadRecords(recordsMap);
                }else {
                    pageNo--;
                    loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                    Log.e("setLoadmore", "setLoadmore==================aa===" +totalPages+"   "+pageNo);
                    showToast("已经是最后一页了！");
                }
            }
        });
    }

}
