/*
 * Shows the user's recharge history as a paged list with pull-to-refresh and load-more. Each load
 * posts pageNo, token and account to the records endpoint. The response is parsed on the UI thread
 * into records, and the handler then clears the loading state and redraws. Two flags tell the
 * shared paths which kind of load is running: loadingMore makes parseRecords append, refreshing
 * forces a replace, and the handler clears both. currentPage and totalPages bound load-more, and a
 * failed load-more rolls currentPage back.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import order.RechargeRecord;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.jaltanix.IRecyclerViewPackage.LoadMoreFooterView;
import com.jaltanix.homehelper.adapter.F5_RechargeRecordAdapter;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeRecordActivity extends AppCompatActivity {
    TextView titleView;
    ImageView backButton;
    IRecyclerView recordRecyclerView;
    F5_RechargeRecordAdapter recordAdapter;
    /**
     * Cleared or appended in place by parseRecords and never reassigned, so it stays the instance
     * that was passed to the adapter.
     */
    List<RechargeRecord> records=new ArrayList<>();
    HttpClient httpClient;
    public LoadingDialog loadingDialog;
    String token="",phone="";
    /**
     * totalPages starts at 1, so load-more requests nothing until a response has reported the real
     * count. currentPage is the page last requested and is moved back when that request is
     * abandoned or fails.
     */
    int totalPages =1,currentPage=1;
    /**
     * Set by onLoadMore before the request and read by parseRecords to choose append or replace.
     * The handler clears it on both success and failure.
     */
    Boolean loadingMore=false;
    Boolean refreshing=false;
    private LoadMoreFooterView loadMoreFooter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        SysApplication.getInstance().addActivity(this);
        titleView=(TextView)findViewById(R.id.firsttitle);
        backButton=(ImageView)findViewById(R.id.backbtn);
        titleView.setText(getResources().getString(R.string.recharge_record));
        recordRecyclerView=(IRecyclerView)findViewById(R.id.iRecyclerView);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(RechargeRecordActivity.this));
        // Kept so that load-more and the handler can hide or show the footer directly.
        loadMoreFooter = (LoadMoreFooterView) recordRecyclerView.getLoadMoreFooterView();
        recordAdapter=new F5_RechargeRecordAdapter(this,records);
        recordRecyclerView.setIAdapter(recordAdapter);
        SharedPreferences sharedPreferences=getSharedPreferences(AppConstants.USER_TABLE,MODE_PRIVATE);
        token=sharedPreferences.getString("token","");
        phone=sharedPreferences.getString("phone","");
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen and requests the first page. With neither flag set,
        // parseRecords replaces the list.
        currentPage=1;
        Map<String,String>params=new HashMap<>();
        params.put("pageNo",""+currentPage);
        params.put("token",token);
        params.put("account",phone);
        loadRecords(params);
    }

    /**
     * Shared by the first load, refresh and load-more. The caller builds the parameters, including
     * pageNo, so this method never reads currentPage.
     */
    public void loadRecords(Map<String,String>params){
        httpClient=HttpClient.getInstance();
        if(HttpClient.isNetworkAvailable(this)) {
            loadingDialog=LoadingDialog.show(this, "正在加载...", true, false);
            httpClient.post(AppConstants.WALLET_RECHARGE_RECORDS_URL, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the HTTP callback thread, and only the string is handed
                    // to the UI thread.
                    final String data=response.body().string();
                    Log.e("RechargeRecordActivity","success--------"+data);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseRecords(data);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("RechargeRecordActivity","fail--------"+e.getMessage());
                    Message message=handler.obtainMessage();
                    message.what=0;
                    message.obj=e.getMessage();
                    handler.sendMessage(message);
                }
            });

        }else{
            showToast("网络未连接！");
            // Takes the failure path, which stops the spinner or footer.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Success needs "code" 1 and a "data" object holding "totalPages" and a "rows" array whose
     * items have "money" and "payTime". Each successful page overwrites totalPages, so the
     * load-more bound follows the latest response.
     */
    public void parseRecords(String data){
        Message message=handler.obtainMessage();
        try{
            JSONObject jsonObject=new JSONObject(data);
            int temp=jsonObject.getInt("code");
            if(temp==1){
                JSONObject dataObject=jsonObject.getJSONObject("data");
                totalPages=dataObject.getInt("totalPages");
                JSONArray tempArray=dataObject.getJSONArray("rows");
                // 加载更多时追加，否则替换列表
                if(!loadingMore||refreshing) {
                    records.clear();
                }
                // If a row lacks a field, the exception jumps to the catch after the earlier rows
                // were already added, and the handler receives code 0.
                for(int i=0;i<tempArray.length();i++){
                    RechargeRecord rechargeRecord=new RechargeRecord();
                    JSONObject temp2=tempArray.getJSONObject(i);
                    rechargeRecord.setMoney(temp2.getString("money"));
                    rechargeRecord.setPayTime(temp2.getString("payTime"));
                    records.add(rechargeRecord);
                }
                message.what=1;
            }else{
                message.what=0;
                message.obj=jsonObject.getString("msg");
            }
        }catch (Exception e){
            message.what=0;
            message.obj=e.getMessage();
        }
        // Dispatched directly because this already runs on the UI thread via handler.post, so the
        // redraw happens before this method returns.
        handler.dispatchMessage(message);
    }
    public void showToast(String toast){
        if(toast==null||this==null){
            return;
        }
        Toast.makeText(this,toast,Toast.LENGTH_SHORT).show();
    }
    public void setupListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recordRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage=1;
                Map<String,String>map=new HashMap<>();
                map.put("pageNo",""+currentPage);
                map.put("token",token);
                map.put("account",phone);
                // Set before loading so that parseRecords replaces the list and the handler stops
                // the refresh spinner.
                refreshing=true;
                loadRecords(map);
            }
        });
        recordRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With totalPages 3 and currentPage 3, the increment gives 4, which is past the
                // end, so it is undone and nothing is requested. With currentPage 1 it requests
                // page 2.
                currentPage++;
                // When no further page is requested, the footer is hidden so the loading state
                // does not linger, and the page goes back to the last one shown.
                if(totalPages==1||currentPage>totalPages){
                    currentPage--;
                    loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                    Log.e("setLoadmore", "setLoadmore==================aa===" + totalPages + "   " + totalPages);
                }else {
                    Map<String, String> map = new HashMap<>();
                    map.put("pageNo", "" + currentPage);
                    map.put("token", token);
                    map.put("account", phone);
                    loadingMore=true;
                    loadRecords(map);
                    Log.e("setLoadmore", "setLoadmore================bb=====" + totalPages + "   " + totalPages);
                    // The footer shows loading while the page is fetched; the handler hides it
                    // again when the page arrives or the request fails.
                    loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
                }
            }
        });
    }
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    if (loadingMore) {
                        loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                        loadingMore=false;
                        // The page that failed is asked for again by the next load-more.
                        currentPage--;
                    }
                    if(refreshing){
                        // Stops the pull-to-refresh spinner, which stays visible until this is
                        // called.
                        recordRecyclerView.setRefreshing(false);
                        refreshing=false;
                    }
                    break;
                case 1:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    if (loadingMore) {
                        loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                        loadingMore=false;
                    }
                    if(refreshing){
                        recordRecyclerView.setRefreshing(false);
                        refreshing=false;
                    }
                    // Redraws the whole list, which covers both the replaced and the appended
                    // case.
                    recordAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
}
