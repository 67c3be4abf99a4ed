/*
 * Shows the knowledge types fetched from the server, plus five fixed category buttons, and opens
 * KownledgeList for a chosen type. onCreate wires the views and calls loadClasses, which sends a
 * GET request. The reply body is posted to the main-thread handler, where parseClasses fills
 * classList and signals the handler to refresh the RecyclerView or show an error toast. The row
 * click listener and the button handler both read a type's id from classList, so clicks made
 * before a reply has been parsed find an empty list.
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

import order.KnowledgeClass;

import com.jaltanix.homehelper.adapter.F1_KownledgeClassAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.SysApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeKnowledgeActivity extends AppCompatActivity implements View.OnClickListener{
    ImageView backButton;
    TextView titleView;
    /**
     * Cleared by loadClasses and filled only by parseClasses on the main thread. The adapter is
     * constructed with this list, and row positions index into it.
     */
    List<KnowledgeClass> classList = new ArrayList<KnowledgeClass>();
    F1_KownledgeClassAdapter classAdapter;
    RecyclerView recyclerView;
    ImageView furnishingButton;
    ImageView electricalButton;
    ImageView householdButton;
    ImageView leatherButton;
    ImageView pregnantKnowledgeButton;
    /**
     * Type name chosen by the most recent button click. A click on a view not matched in onClick
     * keeps the previous value.
     */
    String selectedCategory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_knowledge);
        SysApplication.getInstance().addActivity(HomeKnowledgeActivity.this);
        titleView = (TextView)findViewById(R.id.firsttitle);
        backButton = (ImageView)findViewById(R.id.backbtn);
        titleView.setText(getResources().getString(R.string.home_kowmledge));
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        furnishingButton = (ImageView)findViewById(R.id.furnishing);
        electricalButton = (ImageView)findViewById(R.id.electrical_maintenance);
        householdButton = (ImageView)findViewById(R.id.household_products);
        leatherButton = (ImageView)findViewById(R.id.leather_care);
        pregnantKnowledgeButton = (ImageView)findViewById(R.id.pregnant_knowledge);
        furnishingButton.setOnClickListener(this);
        electricalButton.setOnClickListener(this);
        householdButton.setOnClickListener(this);
        leatherButton.setOnClickListener(this);
        pregnantKnowledgeButton.setOnClickListener(this);
        // loadClasses only starts the request, so the adapter below is built before any reply is
        // parsed. classList is empty until then.
        loadClasses();
        classAdapter = new F1_KownledgeClassAdapter(HomeKnowledgeActivity.this,classList);
        recyclerView.setLayoutManager(new LinearLayoutManager(HomeKnowledgeActivity.this));
        recyclerView.setAdapter(classAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and replaces the item click listener. It depends on onCreate having
        // built classAdapter.
        setItemListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back listener is set again on each resume and simply closes this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    public void loadClasses(){
        classList.clear();
        HttpClient httpHelper = HttpClient.getInstance();
        // Without a network no request is made: only a toast appears, no retry follows, and the
        // list stays empty.
        if (HttpClient.isNetworkAvailable(HomeKnowledgeActivity.this)){
            httpHelper.get(AppConstants.ARTICLE_TYPE_URL, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read here on the OkHttp callback thread. An OkHttp body
                    // can be consumed only once, so the string is kept for the posted parse.
                    final String result = response.body().string();
                    Log.e("HomeKnowledgeActivity","success--------"+result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseClasses(result);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("HomeKnowledgeActivity", "fail--------" + e.getMessage());
                    // Sent from the callback thread and delivered on the main thread, with the
                    // exception text as obj for case 0 to toast.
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


    /**
     * Expects a reply shaped like {code, data:[{id, typeName, picDescript}]}. Because "data" is
     * read before "code" is checked, a reply without it ends in the catch. A code other than 1
     * yields what 0 with no obj, so no toast is shown. Entries are appended in array order.
     */
    public void parseClasses(String result){
        Message msg = handler.obtainMessage();
        try {
            JSONObject Jresult = new JSONObject(result);
            JSONArray Jarray = Jresult.getJSONArray("data");
            if (Jresult.getInt("code") == 1){
                for (int i = 0;i<Jarray.length();i++){
                    KnowledgeClass knowledgeClass = new KnowledgeClass();
                    JSONObject Jobject = Jarray.getJSONObject(i);
                    knowledgeClass.setId(Jobject.getString("id"));
                    knowledgeClass.setTypeName(Jobject.getString("typeName"));
                    knowledgeClass.setPicDescript(Jobject.getString("picDescript"));
                    classList.add(knowledgeClass);
                }
                msg.what=1;
            }else {
                msg.what = 0;
            }
        }catch (Exception e){
            msg.what=0;
            msg.obj = e.getMessage();
        }
        // dispatchMessage calls handleMessage at once on this thread instead of queuing, so the
        // refresh finishes inside this call.
        handler.dispatchMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // failures without a message carry no text to show
                    if (msg.obj != null) {
                        showToast((String) msg.obj);
                    }
                    break;
                case 1:
                    // Setting the same adapter again makes the RecyclerView rebind its rows from
                    // the now filled list.
                    recyclerView.setAdapter(classAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The clicked position is used as an index into classList to fetch the type's name and id for
     * KownledgeList.
     */
    public void setItemListener(){
        classAdapter.setOnItemClickListener(new F1_KownledgeClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(HomeKnowledgeActivity.this,KownledgeList.class);
                intent.putExtra("title",classList.get(position).getTypeName());
                intent.putExtra("typeid",classList.get(position).getId());
                startActivity(intent);
            }
        });
    }
    public void showToast(String message){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // Each button maps to a fixed type name, which becomes both the next screen's title and
        // the key for finding the type id.
        switch (view.getId()){
            case R.id.furnishing:
                selectedCategory = "家具保养";
                break;
            case R.id.electrical_maintenance:
                selectedCategory = "电器保养";
                break;
            case R.id.household_products:
                selectedCategory = "家居用品";
                break;
            case R.id.leather_care:
                selectedCategory = "皮具保养";
                break;
            case R.id.pregnant_knowledge:
                selectedCategory = "月子知识";
                break;
            default:
                break;
        }

        Intent intent = new Intent(HomeKnowledgeActivity.this,KownledgeList.class);
        intent.putExtra("title",selectedCategory);
        // The list is requested by type id: the loaded type of the same name gives it.
        for (KnowledgeClass knowledgeClass : classList) {
            if (knowledgeClass.getTypeName().equals(selectedCategory)) {
                intent.putExtra("typeid", knowledgeClass.getId());
            }
        }
        startActivity(intent);
    }
}
