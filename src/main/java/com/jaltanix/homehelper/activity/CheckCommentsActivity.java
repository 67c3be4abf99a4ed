/*
 * Shows the paged comments of one service or shop in a pull-to-refresh list with a load-more
 * footer. Each load requests page pageNo, and the reply is parsed on the UI thread into the
 * comments list the adapter displays. handler then ends whichever refresh or load-more was running
 * and notifies the adapter. onResume starts again at page one and installs the refresh and
 * load-more listeners, which move pageNo and set the flags before calling loadComments.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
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

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.jaltanix.IRecyclerViewPackage.LoadMoreFooterView;
import com.jaltanix.homehelper.adapter.F5_CheckCommentsAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import order.CommentItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckCommentsActivity extends AppCompatActivity implements
        View.OnClickListener {
    TextView titleView;
    ImageView backButton;
    IRecyclerView recyclerView;
    F5_CheckCommentsAdapter adapter;
    HttpClient httpClient;
    /**
     * Backing list handed to the adapter. parseComments clears or appends to it in place, and
     * handler then notifies the adapter.
     */
    List<CommentItem> comments = new ArrayList<CommentItem>();
    public LoadingDialog loadingDialog;
    /**
     * The service or shop id from the "id" extra, appended to the request query.
     */
    String targetId = "";
    /**
     * Mark which kind of load is running. handler uses them to hide the footer or stop the refresh
     * spinner, and parseComments uses them to choose between replacing and appending.
     */
    Boolean isLoadMore = false;
    Boolean isRefresh = false;
    /**
     * Starts at 1 and is overwritten by each successful reply; the load-more listener compares
     * pageNo against it.
     */
    int totalPages = 1;
    int pageNo = 1;
    /**
     * From the "type" extra, defaulting to 0. 1 selects the service comments URL; any other value
     * selects the shop URL.
     */
    int type;
    private LoadMoreFooterView footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_comments);
        SysApplication.getInstance().addActivity(this);
        targetId = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 0);
        backButton = (ImageView) findViewById(R.id.backbtn);
        titleView = (TextView) findViewById(R.id.firsttitle);
        titleView.setText(getResources().getString(R.string.commdity_comments));
        backButton.setOnClickListener(this);

        recyclerView = (IRecyclerView) findViewById(R.id.iRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new F5_CheckCommentsAdapter(this, comments);
        recyclerView.setIAdapter(adapter);
        recyclerView.setLoadMoreFooterView(R.layout.layout_irecyclerview_load_more_footer);
        recyclerView.setRefreshHeaderView(R.layout.layout_irecyclerview_refresh_header);
        // Fetched after the footer layout is set so the load-more listener and handler can change
        // its status.
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

    }

    /**
     * Reloads from the first page and reattaches the listeners on every resume, including the first
     * one after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageNo = 1;
        loadComments();
        setupListeners();
    }

    public void loadComments() {
        if (HttpClient.isNetworkAvailable(this)) {
            // Every load shows a dialog, refreshes and load-mores included, and handler dismisses
            // it on success and on failure.
            loadingDialog = LoadingDialog.show(this,
                    "正在加载...", true, false);
            httpClient = HttpClient.getInstance();
            String url = "";
            // type 1 lists comments of a service, otherwise of a shop
            if (type == 1) {
                url = AppConstants.SERVE_COMMENTS_URL
                        + "serveId=" + targetId
                        + "&pageNo=" + pageNo;
            } else {
                url = AppConstants.SHOP_COMMENTS_URL
                        + "shopId=" + targetId
                        + "&pageNo=" + pageNo;
            }
            Log.d("viewAllComments", "viewAllComments--------" + url);
            // The URL is the constant followed by the id and page, e.g. id 42 on page 2 with type
            // 1 ends in serveId=42&pageNo=2.
            httpClient.get(url, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    Log.e("CheckCommentsActivity", "success-------getveri-" + result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseComments(result);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("CheckCommentsActivity", "fail------getveri--" + e.getMessage());
                    // A transport failure takes the same what-0 path as a bad reply.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else {
            // Takes the failure path, which stops the spinner or footer.
            handler.obtainMessage(0, "网络未连接").sendToTarget();
        }
    }

    public void parseComments(String result) {
        // Runs on the UI thread through handler.post, so the message is handled synchronously with
        // dispatchMessage instead of being queued. A first load or refresh clears the list before
        // adding rows; a load-more appends. A row without phone gets an empty phone, while missing
        // photo or picture fields are left unset. A row lacking contentTime, content or starLevel
        // throws and turns the reply into a what-0 error.
        Message msg = handler.obtainMessage();
        try {
            JSONObject jsonObj = new JSONObject(result);
            int code = jsonObj.getInt("code");
            if (code == 1) {
                JSONObject data = jsonObj.getJSONObject("data");
                totalPages = data.getInt("totalPages");
                JSONArray array = data.getJSONArray("rows");
                if (!isLoadMore || isRefresh) {
                    comments.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    CommentItem comment = new CommentItem();
                    comment.setContentTime(object.getString("contentTime"));
                    comment.setContent(object.getString("content"));
                    comment.setStarLevel(object.getString("starLevel"));
                    if (object.has("phone")) {
                        comment.setPhone(object.getString("phone"));
                    } else {
                        comment.setPhone("");
                    }
                    if (object.has("photo")) {
                        comment.setPhoto(object.getString("photo"));
                    }
                    if (object.has("picOne")) {
                        comment.setImage1(object.getString("picOne"));
                    }
                    if (object.has("picTwo")) {
                        comment.setImage2(object.getString("picTwo"));
                    }
                    comments.add(comment);
                }
                msg.what = 1;
            } else {
                msg.what = 0;
                msg.obj = jsonObj.getString("msg");
            }
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        handler.dispatchMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (isLoadMore) {
                        footerView.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                        isLoadMore = false;
                        // The page that failed is asked for again by the next load-more.
                        pageNo -= 1;
                    }
                    if (isRefresh) {
                        recyclerView.setRefreshing(false);
                        isRefresh = false;
                    }
                    showToast((String) msg.obj);
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (isLoadMore) {
                        footerView.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                        isLoadMore = false;
                    }
                    if (isRefresh) {
                        recyclerView.setRefreshing(false);
                        isRefresh = false;
                    }
                    // Needed after every successful page because the list was changed in place.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Called from each onResume, replacing both listeners every time.
     */
    public void setupListeners() {
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                isRefresh = true;
                loadComments();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Makes no request once the current page is the last. With totalPages 3, two
                // load-mores fetch pages 2 and 3, and a third only toasts. pageNo is raised before
                // the request is sent.
                if (totalPages == 1 || pageNo >= totalPages) {
                    footerView.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                    showToast("已经是最后一页了！");
                    Log.e("setLoadmore",
                            "setLoadmore==================aa===" + totalPages
                                    + "   " + pageNo);
                } else {
                    pageNo += 1;
                    isLoadMore = true;
                    Log.e("setLoadmore",
                            "setLoadmore================bb=====" + totalPages
                                    + "   " + pageNo);
                    footerView.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
                    loadComments();
                }
            }
        });
    }

    public void showToast(String s) {
        // Skips null messages, such as an exception that carries no message.
        if (s != null && this != null) {
            Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbtn:
                finish();
                break;
        }
    }
}
