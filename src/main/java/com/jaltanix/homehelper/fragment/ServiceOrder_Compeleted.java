/*
 * Shows a paged, pull-to-refresh list of the user's orders with status "8" for the order type held
 * in MyOrderActivity, with a row tap opening the order's detail and a row button opening the
 * comment screen. loadOrders and the refresh listener build request parameters and hand them to
 * requestOrders, whose HTTP reply parseOrders converts into pendingOrders. The handler then copies
 * pendingOrders into orders, the list given to the adapter, or reports an error by toast. The
 * listeners and the handler share pageIndex, totalPages, loadingMore and refreshing, which decide
 * whether a reply starts the list over or is appended to it.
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
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import order.Order;
import order.OrderItem;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.jaltanix.IRecyclerViewPackage.LoadMoreFooterView;
import com.jaltanix.homehelper.activity.CommentActivity;
import com.jaltanix.homehelper.activity.F5OrderDetailActivity;
import com.jaltanix.homehelper.activity.MyOrderActivity;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.adapter.F5_Order_PendingAdapter;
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

public class ServiceOrder_Compeleted extends Fragment {
    /**
     * List given to the adapter; only the handler changes it, clearing it for page one or a
     * refresh and appending otherwise.
     */
    List<Order> orders = new ArrayList<>();
    IRecyclerView recyclerView;
    F5_Order_PendingAdapter adapter;
    String url = AppConstants.ORDER_LIST_URL;
    public LoadingDialog loadingDialog;//Loading Dialog
    HttpClient httpClient;
    private LoadMoreFooterView footerView;
    /**
     * Next page to request; reset to 1 by resume and refresh, raised by load-more, lowered again
     * when that load fails.
     */
    int pageIndex = 1;
    /**
     * Page count taken from the last reply that had orders; load-more is refused once pageIndex
     * reaches it.
     */
    int totalPages = 1;
    String token = "";
    String phone = "";
    /**
     * Orders from the latest reply, waiting for the handler to move them into orders.
     */
    List<Order> pendingOrders = new ArrayList<>();
    /**
     * True between a load-more pull and its reply, so the handler appends and hides the footer.
     */
    Boolean loadingMore = false;
    /**
     * True between a pull-to-refresh and its reply, so the handler replaces the list and stops the
     * refresh animation.
     */
    Boolean refreshing = false;
    /**
     * Given a new list for each parsed order, so orders do not share item lists.
     */
    List<OrderItem> orderItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        recyclerView = (IRecyclerView) view.findViewById(R.id.iRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setLoadMoreFooterView(R.layout.layout_irecyclerview_load_more_footer);
        recyclerView.setRefreshHeaderView(R.layout.layout_irecyclerview_refresh_header);
        footerView = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        // The 4 given here matches the currType sent to the detail screen.
        adapter = new F5_Order_PendingAdapter(getActivity(), orders, 4, MyOrderActivity.orderType);
        recyclerView.setIAdapter(adapter);
        initListeners();

        // Every request carries token and phone; onResume runs after this method, so both are read
        // before the first request.
        SharedPreferences settings = getActivity().getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE);
        token = settings.getString("token", "");
        phone = settings.getString("phone", "");
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment always restarts at page one, and the handler replaces the
        // shown list.
        pageIndex = 1;
        loadOrders();
    }

    /**
     * 服务/商品切换后从第一页重新加载; 视图未创建时由onResume加载
     */
    public void refresh() {
        // Without a view, recyclerView has not been set, so there is nowhere to attach a new
        // adapter.
        if (getView() == null) {
            return;
        }
        pageIndex = 1;
        loadOrders();
    }

    public void loadOrders() {
        // Each load but a load-more builds a new adapter, so listeners are attached again right
        // after; a load-more keeps it, so the list stays where it was scrolled.
        if (!loadingMore) {
            adapter = new F5_Order_PendingAdapter(getActivity(), orders, 4, MyOrderActivity.orderType);
            recyclerView.setIAdapter(adapter);
            initListeners();
        }

        // status "8" selects this list's orders; pageIndex is sent as text.
        Map params = new HashMap();
        params.put("type", MyOrderActivity.orderType);
        params.put("status", "8");
        params.put("pageIndex", pageIndex + "");
        params.put("token", token);
        params.put("account", phone);
        requestOrders(url, params);
    }

    public void requestOrders(String url, Map params) {
        httpClient = HttpClient.getInstance();
        // Offline, the handler's error path shows the toast and resets the footer and refresh.
        if (HttpClient.isNetworkAvailable(getActivity())) {
            loadingDialog = LoadingDialog.show(getActivity(), "正在加载...", true, false);
            httpClient.post(url, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is only parsed here; parseOrders posts the result to the handler,
                    // which alone changes the views.
                    String responseBody = response.body().string();
                    Log.e("Compeleted", "success--------" + responseBody);
                    parseOrders(responseBody);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("Compeleted", "fail--------" + e.getMessage());
                    // A network failure becomes what 0 with the exception text, which the handler
                    // shows as a toast.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else {
            handler.obtainMessage(0, "无网络").sendToTarget();
        }
    }

    /**
     * Builds Order objects from a reply into pendingOrders, then posts what 1, or what 0 with a
     * message when code is not 1 or parsing fails. For a reply with code 1, a list of two orders
     * and pageCount 2, pendingOrders ends with two orders and totalPages becomes 2. getString,
     * getJSONArray and getJSONObject throw on a missing key, so an incomplete order lands in the
     * catch and shows the exception text.
     */
    public void parseOrders(String responseBody) {
        Message msg = handler.obtainMessage();
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            jsonObject.getString("msg");
            int code = jsonObject.getInt("code");
            if (code == 1) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                JSONArray orderarray = jsonObject1.getJSONArray("list");
                // Emptied first so only this reply's orders are handed on.
                pendingOrders.clear();
                for (int i = 0; i < orderarray.length(); i++) {
                    Order order = new Order();
                    JSONObject orderobj = orderarray.getJSONObject(i);
                    order.setAmount(orderobj.getString("amount"));
                    order.setId(orderobj.getString("id"));
                    order.setStatus(orderobj.getString("status"));
                    order.setCreateTime(orderobj.getString("createTime"));

                    JSONArray itemarray = orderobj.getJSONArray("orderItem");
                    OrderItem orderItem;
                    orderItems = new ArrayList<>();
                    for (int j = 0; j < itemarray.length(); j++) {
                        JSONObject itemobj = itemarray.getJSONObject(j);
                        orderItem = new OrderItem();

                        orderItem.setId(itemobj.getString("id"));
                        orderItem.setName(itemobj.getString("name"));
                        // shipPic may be absent; checking the item's JSON text first keeps
                        // getString from throwing on a missing key.
                        if (itemobj.toString().contains("shipPic")) {
                            orderItem.setShipPic(itemobj.getString("shipPic"));
                        }
                        orderItem.setNum(itemobj.getString("num"));
                        orderItem.setPrice(itemobj.getString("price"));
                        orderItems.add(orderItem);
                    }

                    order.setOrderItems(orderItems);
                    pendingOrders.add(order);
                }
                // A reply with no orders leaves totalPages unchanged, so pageCount is not read
                // from it.
                if (pendingOrders.size() > 0) {
                    totalPages = jsonObject1.getInt("pageCount");
                }
                msg.what = 1;
            } else {
                msg.what = 0;
                msg.obj = jsonObject.getString("msg");
            }
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }

        // Posted on every path out of the try, so the handler can always close the dialog and
        // reset load-more or refresh state.
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Error: close the dialog, end a running load-more or refresh, then toast the
                // message if one was given.
                case 0:
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (loadingMore) {
                        footerView.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                        loadingMore = false;
                        // The page that failed is asked for again by the next load-more.
                        pageIndex--;
                    }
                    if (refreshing) {
                        recyclerView.setRefreshing(false);
                        refreshing = false;
                    }
                    if (msg.obj != null) {
                        showToast((String) msg.obj);
                        Log.e("handler", "" + msg.obj);
                    }
                    break;
                case 1://orders
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    // Unless this reply answers a load-more, the list starts over: a refresh with
                    // 25 shown leaves only page 1's, while page 3 after 20 shown makes 30.
                    if (loadingMore == false || refreshing) {
                        orders.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (loadingMore) {
                        footerView.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                        loadingMore = false;
                    }
                    if (refreshing) {
                        recyclerView.setRefreshing(false);
                        refreshing = false;
                    }
                    // Emptied after copying so a later reply cannot add the same orders twice.
                    orders.addAll(pendingOrders);
                    pendingOrders.clear();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    //事件
    public void initListeners() {
        adapter.setItemClickListener(new F5_Order_PendingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), F5OrderDetailActivity.class);
                Log.d("", "orderinfo----------posi===" + position);
                // Positions here run two ahead of indexes in orders, so position 2 is
                // orders.get(0).
                intent.putExtra("orderinfo", orders.get(position - 2));
                intent.putExtra("orderid", orders.get(position - 2).getId());
                intent.putExtra("currType", 4);//state=4.,已完成
                intent.putExtra("commdityType", ((OrderItem) orders.get(position - 2).getOrderItems().get(0)).getCommodityType());//goods type
                intent.putExtra("commdityType", Integer.parseInt(MyOrderActivity.orderType));
                // Both commdityType values are read before this call, so either lookup can throw:
                // get(0) on an order with no items, or parseInt on non-numeric orderType.
                startActivity(intent);
            }
        });
        adapter.setButtonClickListener(new F5_Order_PendingAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position, boolean isItemClick) {
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                // The comment is for the order's first item.
                OrderItem item = (OrderItem) orders.get(position - 2).getOrderItems().get(0);
                // The get(0) above needs at least one item in the order, or it throws.
                intent.putExtra("evaid", item.getId());
                intent.putExtra("types", Integer.parseInt(MyOrderActivity.orderType));
                intent.putExtra("imgpath", item.getImagePath());
                startActivity(intent);
            }
        });
        // Refresh goes straight to requestOrders, keeping the current adapter and listeners;
        // refreshing tells the handler to replace the list.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Refresh
                pageIndex = 1;
                Map params = new HashMap();
                params.put("type", MyOrderActivity.orderType);
                params.put("status", "8");
                params.put("pageIndex", pageIndex + "");
                params.put("token", token);
                params.put("account", phone);
                refreshing = true;
                requestOrders(url, params);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Another page is fetched only when totalPages is not 1 and pageIndex is below it:
                // with totalPages 2, one pull loads page 2 and the next shows the last-page toast.
                if (totalPages != 1 && pageIndex < totalPages) {
                    pageIndex++;
                    Log.e("setLoadmore", "setLoadmore================bb=====" + totalPages + "   " + pageIndex);
                    footerView.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
                    // Set before loadOrders so it keeps the adapter and scroll position, and the
                    // handler appends.
                    loadingMore = true;
                    loadOrders();
                } else {
                    footerView.setStatus(LoadMoreFooterView.FooterStatus.GONE);
                    Log.e("setLoadmore", "setLoadmore==================aa===" + totalPages + "   " + pageIndex);
                    showToast("已经是最后一页了！");
                }
            }
        });
    }

    //Toast
    public void showToast(String message) {
        // Without an activity, as after the fragment is detached, the toast is skipped.
        if (message != null && getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog still open for a pending request is closed along with the view.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
