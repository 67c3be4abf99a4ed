/*
 * Lists agreements fetched from the server and opens a tapped one in
 * ServiceAgreementWebviewActivity by its id. onCreate binds the adapter to the shared agreements
 * list and wires the clicks, then starts loadAgreements, which shows a loading dialog and issues a
 * GET. A successful response is posted to the handler's thread and parsed there. parseAgreements
 * rebuilds the list and hands a result message straight to the handler, which dismisses the dialog
 * and either refreshes the adapter or toasts the error.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import order.Agreement;

import com.jaltanix.homehelper.adapter.F5_ServiceAgreementAdapter;
import com.jaltanix.util.SysApplication;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.AppConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceAgreementActivity extends AppCompatActivity {
    ImageView backButton;
    TextView titleView;
    RecyclerView recyclerView;

    F5_ServiceAgreementAdapter adapter;
    /**
     * The adapter gets this same list as its data, so it is refilled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<Agreement> agreements = new ArrayList<>();

    HttpClient httpHelper;
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        SysApplication.getInstance().addActivity(this);
        titleView= (TextView) findViewById(R.id.firsttitle);
        backButton= (ImageView) findViewById(R.id.backbtn);
        titleView.setText(this.getResources().getString(R.string.str_service_title));
        recyclerView= (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new F5_ServiceAgreementAdapter(this,agreements);
        recyclerView.setAdapter(adapter);

        bindListeners();
        loadAgreements();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setItemClickListener(new F5_ServiceAgreementAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the entry parseAgreements adds from a name alone, ahead of the
                // server rows, so tapping it does nothing. From position 1 on, each entry carries
                // a server id.
                if (position!=0){
                    Intent intent =new Intent(ServiceAgreementActivity.this,ServiceAgreementWebviewActivity.class);
                    intent.putExtra("id",agreements.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    public void loadAgreements(){
        // The dialog is shown before the network check, so the offline branch has to dismiss it
        // itself.
        loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
        httpHelper = HttpClient.getInstance();
        String url= AppConstants.PROTOCOL_ALL_URL;
        Log.e("getData", "getData-------------" + url);
        if (HttpClient.isNetworkAvailable(this)) {
            httpHelper.get(url, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String res = response.body().string();
                    Log.e("ServiceAgreementAct", "success--------" + res);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseAgreements(res);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ServiceAgreementAct", "fail--------" + e.getMessage());
                    // Failures go through the handler's queue with what 0 and the exception text,
                    // so the toast and the dismissal run on the handler's thread.
                    android.os.Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        }else {
            loadingDialog.dismiss();
            showToast("网络未连接！");
        }
    }
    /**
     * With code 1, the list is rebuilt. Any other code reports the server's msg as the error text,
     * and a thrown exception reports its own message instead.
     */
    public void parseAgreements(String res){
        android.os.Message message=handler.obtainMessage();
        try {
            JSONObject jsonObject=new JSONObject(res);
            int code=jsonObject.getInt("code");
            if (code==1){
                // Clearing first keeps repeated loads from stacking entries. For example, a data
                // array of two items yields three entries, the leading one plus two.
                agreements.clear();

                agreements.add(new Agreement("家帮手服务协议"));
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject agreementObject=jsonArray.getJSONObject(i);
                    Agreement agreement=new Agreement();
                    agreement.setId(agreementObject.getString("id"));
                    agreement.setProtocolName(agreementObject.getString("protocolName"));
                    agreements.add(agreement);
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
        // dispatchMessage calls handleMessage directly instead of queuing, which fits because this
        // method already runs inside a Runnable posted to the handler.
        handler.dispatchMessage(message);
    }

    @SuppressLint("HandlerLeak") public Handler handler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // what 1 refreshes the list, and what 0 shows msg.obj, the server or exception text,
            // as a toast. Both dismiss the dialog.
            switch (msg.what){
                case 1:
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 0:
                    showToast((String) msg.obj);
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };
    public void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
