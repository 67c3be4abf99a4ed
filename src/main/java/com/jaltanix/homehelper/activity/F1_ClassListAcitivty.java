/*
 * Shows a three-column grid of service items for one special, fetched by the "specialId" extra,
 * with a banner image above it. onCreate binds the views with an empty adapter, then loadData
 * shows a loading dialog and requests the list over HTTP. The response text is posted to the UI
 * thread, where parseData fills serveItems and imageUrl and hands one message to handler. The
 * handler dismisses the dialog and either shows an error toast (what 0) or loads the banner and
 * installs a new adapter with an item-click listener (what 1). Tapping an item opens
 * CommodityServiceDetailActivity with that item's id and name.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import order.ClassInfo;

import com.bumptech.glide.Glide;
import com.jaltanix.homehelper.adapter.F1_ClassListRecyclerAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class F1_ClassListAcitivty extends AppCompatActivity implements View.OnClickListener {
TextView titleText;
ImageView backButton,topImage;
RecyclerView recyclerView;
    F1_ClassListRecyclerAdapter adapter;
    String specialId;
    /**
     * Refilled by parseData, shown by the adapter and read by position in the item-click listener,
     * all on the UI thread, so the adapter's positions index this same list.
     */
    List<ClassInfo> serveItems=new ArrayList<ClassInfo>();
    /**
     * Starts empty so the handler skips Glide until a successful response sets it.
     */
    String imageUrl="";
    public LoadingDialog loadingDialog;

    /**
     * Created while the activity is built on the UI thread, so messages sent from the network
     * callback are handled there. For what 0, obj holds the error text; what 1 means serveItems
     * and imageUrl are filled.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.e("","handler---------"+msg.obj);
                    showToast((String) msg.obj);
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    Log.e("", "handler---------" + msg.obj);
                    break;
                case 1:
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // When the response has no image, or the screen was closed before it came, the
                    // top image keeps whatever the layout gives it.
                    if(imageUrl!=null&&!imageUrl.trim().equals("")&&!isFinishing()){
                        Glide.with(F1_ClassListAcitivty.this).load(imageUrl).into(topImage);
                    }
                    // The new adapter wraps the refreshed list, and the click listener is bound to
                    // it, so items respond to taps only after a successful load.
                    adapter = new F1_ClassListRecyclerAdapter(F1_ClassListAcitivty.this,serveItems);
                    recyclerView.setAdapter(adapter);
                    bindItemClick();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f1_class_list);
        SysApplication.getInstance().addActivity(this);

        Intent intent = getIntent();
        String titlename = intent.getStringExtra("titlename");
        specialId = intent.getStringExtra("specialId");
        titleText = (TextView) findViewById(R.id.firsttitle);
        backButton = (ImageView) findViewById(R.id.backbtn);

        titleText.setText(titlename);
        topImage = (ImageView) findViewById(R.id.topimg);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        // Gives the grid an adapter over the still-empty list before any data arrives.
        adapter= new F1_ClassListRecyclerAdapter(this,serveItems);
        recyclerView.setAdapter(adapter);
        // Runs once per creation of the activity, not on each return to it.
        loadData();

    }
    @Override
    protected void onStart() {
        super.onStart();
        backButton.setOnClickListener(this);
    }
    /**
     * Attaches the listener to whatever adapter is current, so it must be called after the adapter
     * is replaced.
     */
    public void bindItemClick(){
        adapter.setOnItemClickListener(new F1_ClassListRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(F1_ClassListAcitivty.this, CommodityServiceDetailActivity.class);
                intent.putExtra("id",serveItems.get(position).getId());
                intent.putExtra("title",serveItems.get(position).getName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backbtn:
                this.finish();
                break;
        }
    }

    public void loadData() {
        HttpClient httpClient = HttpClient.getInstance();
        // The dialog is shown before the network check, so the offline branch below has to dismiss
        // it itself.
        loadingDialog = LoadingDialog.show(
                this, "正在加载...", true,
                false);
        // specialId is appended as-is, so SERVE_SPECIAL_URL is expected to already end in a query
        // separator.
        String url = AppConstants.SERVE_SPECIAL_URL + "specialId="+specialId;
        Log.e("F1_ClassListAcitivty", "getData-------------" + url);

        if (HttpClient.isNetworkAvailable(this)) {
            httpClient.get(url, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read here on the callback thread; only the finished string
                    // is handed to the UI thread.
                    final String data = response.body().string();
                    Log.e("F1_ClassListAcitivty", "success--------" + data);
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
                    Log.e("F1_ClassListAcitivty", "fail--------" + e.getMessage());
                    // A transport failure becomes a what 0 message whose text is the exception
                    // message, shown as a toast by the handler.
                    Message msg = handler.obtainMessage();
                    msg.what=0;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else {
            loadingDialog.dismiss();
            showToast("网络未连接！");
        }
    }

    /**
     * Runs on the UI thread and always hands the handler one message. Only "code" 1 counts
     * as success. Any other code shows the server's "msg", and malformed JSON or a missing key
     * shows the exception message instead.
     */
    public void parseData(String data) {
        Message msg = handler.obtainMessage();
        try {
            JSONObject jo = new JSONObject(data);
            if (jo.getInt("code") == 1) {
                JSONObject result = jo.getJSONObject("data");
                JSONArray servesArray = result.getJSONArray("serves");
                // getString throws when "image" is missing, so a response without it fails as a
                // whole and goes to the error branch.
                imageUrl = result.getString("image");
                // The old items are dropped only after "data", "serves" and "image" have all been
                // read.
                serveItems.clear();
                for(int i=0;i<servesArray.length();i++){
                    ClassInfo serve = new ClassInfo();
                    JSONObject ser = servesArray.getJSONObject(i);
                    serve.setId(ser.getString("id"));
                    serve.setCode(ser.getString("code"));
                    serve.setName(ser.getString("name"));
                    JSONObject detailObj = ser.getJSONObject("serveDetail");
                    // serveDetail's "image" is a string holding a JSON array, so it is parsed a
                    // second time. Only the first entry's "main" is kept, e.g.
                    // [{"main":"a.jpg"},{"main":"b.jpg"}] gives a.jpg, and an empty array leaves
                    // the main image unset.
                    String imagesString = detailObj.getString("image");
                    JSONArray imgArray = new JSONArray(imagesString);
                    if(imgArray.length()>0){
                        JSONObject img = imgArray.getJSONObject(0);
                        serve.setMainImage(img.getString("main"));
                    }
                    serveItems.add(serve);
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
        // dispatchMessage calls handleMessage at once on this thread instead of queuing the
        // message.
        handler.dispatchMessage(msg);
    }
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
