/*
 * Lists the articles of one knowledge type, named by the title and typeid extras. onCreate builds
 * the adapter over itemList and sets a row click that opens KownledgeWebviewActivity for the
 * chosen article. It then calls loadList, which POSTs typeId and hands the reply body to parseList
 * on the main thread. parseList fills itemList and reports through the handler, which rebinds the
 * adapter on success or shows a short "fail" toast otherwise.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import order.KnowledgeItem;

import com.jaltanix.homehelper.adapter.F1_KownledgeListRecyclerAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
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

public class KownledgeList extends AppCompatActivity {
    ImageView backButton;
    TextView titleView;
    RecyclerView recyclerView;
    F1_KownledgeListRecyclerAdapter listAdapter;
    /**
     * Cleared by loadList and filled by parseList on the main thread. Row clicks read it by
     * position.
     */
    List<KnowledgeItem> itemList = new ArrayList<KnowledgeItem>();
    /**
     * Null when the opening intent carried no typeid extra. It is placed in the request parameters
     * unchanged.
     */
    String typeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kownledge_list);
        SysApplication.getInstance().addActivity(KownledgeList.this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // The category buttons send the id of the type whose name they show.
        typeId = intent.getStringExtra("typeid");
        titleView = (TextView)findViewById(R.id.firsttitle);
        backButton = (ImageView)findViewById(R.id.backbtn);
        titleView.setText(title);
        recyclerView = (RecyclerView)findViewById(R.id.kownledge_list_recyclerview);
        listAdapter = new F1_KownledgeListRecyclerAdapter(KownledgeList.this,itemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(KownledgeList.this));
        recyclerView.setAdapter(listAdapter);
        // Each row click sends its item's title, detail URL and id. The web view builds its page
        // address from the id.
        listAdapter.setOnItemClickListener(new F1_KownledgeListRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(KownledgeList.this,KownledgeWebviewActivity.class);
                intent.putExtra("title",itemList.get(position).getTitle());
                intent.putExtra("detailurl",itemList.get(position).getDetailUrl());
                intent.putExtra("id",itemList.get(position).getId());
                startActivity(intent);
            }
        });
        // Called last, so the adapter and the click listener already exist when a reply is
        // handled.
        loadList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back listener is reattached on every resume and just closes this screen.
        setBackListener();
    }

    public void loadList(){
        itemList.clear();
        HttpClient httpHelper = HttpClient.getInstance();
        Map<String,String> params = new HashMap<String,String>();
        params.put("typeId",typeId);
        // With no network, no request is sent and no message is shown, so the list simply stays
        // empty.
        if (HttpClient.isNetworkAvailable(KownledgeList.this)){
            httpHelper.post(AppConstants.KNOWLEDGE_LIST_URL, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the callback thread, since an OkHttp body can be
                    // consumed once. Only the resulting string crosses to the main thread.
                    final String result = response.body().string();
                    Log.e("KownledgeList","success--------"+result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseList(result);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("KownledgeList", "fail--------" + e.getMessage());
                    // Queued from the callback thread. Case 0 then shows "fail" on the main
                    // thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        }


    }
    /**
     * Expects {code, data:[{title, id, picture, description}]}. "data" is read before "code", so a
     * reply lacking it falls into the catch. Any failure, including a code other than 1, ends as
     * what 0.
     */
    public void parseList(String result){
        Message msg = handler.obtainMessage();
        try {
            JSONObject Jresult = new JSONObject(result);
            JSONArray Jarray = Jresult.getJSONArray("data");
            if (Jresult.getInt("code") == 1){
                for (int i = 0 ; i < Jarray.length(); i ++){
                    KnowledgeItem knowledgeItem = new KnowledgeItem();
                    JSONObject Jobject = Jarray.getJSONObject(i);
                    knowledgeItem.setTitle(Jobject.getString("title"));
                    knowledgeItem.setId(Jobject.getString("id"));
                    knowledgeItem.setPicture(Jobject.getString("picture"));
                    knowledgeItem.setDescription(Jobject.getString("description"));
                    itemList.add(knowledgeItem);
                }
                msg.what = 1;
            }else {
                msg.what=0;
            }
        }catch (Exception e){
            msg.what=0;
            msg.obj = e.getMessage();
        }
        // Handled immediately on this thread rather than queued, so the adapter is reset before
        // parseList returns.
        handler.dispatchMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(KownledgeList.this,"fail",Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Resetting the adapter makes the RecyclerView redraw from the filled
                    // itemList.
                    recyclerView.setAdapter(listAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    private void setBackListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
