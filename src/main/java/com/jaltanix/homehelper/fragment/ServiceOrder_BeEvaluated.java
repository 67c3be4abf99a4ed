/*
 * Shows a paged, pull-to-refresh list of the user's orders with status "7" for the order type held
 * in MyOrderActivity, and opens a detail or comment screen from each row. A load starts in
 * loadOrders or the refresh listener and goes through requestOrders to an HTTP post. parseOrders
 * turns the reply into pendingOrders, and the handler then moves those into orders, the list given
 * to the adapter, or shows a toast on failure. pageIndex, totalPages, loadingMore and refreshing
 * are shared by the listeners and the handler, and decide whether a reply replaces the list or
 * extends it.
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

public class ServiceOrder_BeEvaluated extends Fragment {
    /**
     * Orders given to the adapter; the handler replaces them for a first-page load or refresh and
     * appends to them for later pages.
     */
    List<Order> orders = new ArrayList<>();
    IRecyclerView recyclerView;
    F5_Order_PendingAdapter adapter;
    String url = AppConstants.ORDER_LIST_URL;
    public LoadingDialog loadingDialog;//Loading Dialog
    HttpClient httpClient;
    private LoadMoreFooterView footerView;
    /**
     * Page asked for next: 1 after resume or refresh, raised by load-more, and lowered again if
     * that load fails.
     */
    int pageIndex = 1;
    /**
     * Page count from the last non-empty reply; load-more stops once pageIndex reaches it.
     */
    int totalPages = 1;
    String token = "";
    String phone = "";
    /**
     * Orders parsed from the latest reply, held until the handler copies them into orders and
     * clears this list.
     */
    List<Order> pendingOrders = new ArrayList<>();
    /**
     * Set by the load-more listener and cleared by the handler, so the reply is appended and the
     * footer hidden.
     */
    Boolean loadingMore = false;
    /**
     * Set only by pull-to-refresh and cleared by the handler, which then stops the refresh
     * animation.
     */
    Boolean refreshing = false;
    /**
     * Rebuilt for each parsed order, so every order gets its own item list.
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
        // The 3 given here matches the currType sent when an order's detail screen is opened.
        adapter = new F5_Order_PendingAdapter(getActivity(), orders, 3, MyOrderActivity.orderType);
        recyclerView.setIAdapter(adapter);
        initListeners();

        // token and phone go into every request; onResume runs after this method, so they are read
        // before the first one is sent.
        SharedPreferences settings = getActivity().getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE);
        token = settings.getString("token", "");
        phone = settings.getString("phone", "");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads from page one, so the handler replaces what was
        // shown instead of adding to it.
        pageIndex = 1;
        loadOrders();
    }

    /**
     * 服务/商品切换后从第一页重新加载; 视图未创建时由onResume加载
     */
    public void refresh() {
        // recyclerView is only set in onCreateView, so loadOrders has nothing to attach the
        // adapter to before that.
        if (getView() == null) {
            return;
        }
        pageIndex = 1;
        loadOrders();
    }

    public void loadOrders() {
        // A new adapter is built on every load but a load-more, so initListeners must run again.
        // Otherwise item, button, refresh and load-more handling would be lost. A load-more keeps
        // it, so the list stays where it was scrolled.
        if (!loadingMore) {
            adapter = new F5_Order_PendingAdapter(getActivity(), orders, 3, MyOrderActivity.orderType);
            recyclerView.setIAdapter(adapter);
            initListeners();
        }

        // status "7" is the filter for this list; pageIndex is sent as text.
        Map params = new HashMap();
        params.put("type", MyOrderActivity.orderType);
        params.put("status", "7");
        params.put("pageIndex", pageIndex + "");
        params.put("token", token);
        params.put("account", phone);
        requestOrders(url, params);
    }

    public void requestOrders(String url, Map params) {
        httpClient = HttpClient.getInstance();
        // Offline, no dialog or request is made; the handler's error path gets the message
        // instead.
        if (HttpClient.isNetworkAvailable(getActivity())) {
            loadingDialog = LoadingDialog.show(getActivity(), "正在加载...", true, false);
            httpClient.post(url, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    Log.e("BeEvaluated", "success--------" + responseBody);
                    parseOrders(responseBody);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("BeEvaluated", "fail--------" + e.getMessage());
                    // A failure reaches the handler as what 0, with the exception text as the
                    // toast.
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
     * Turns a reply into Order objects in pendingOrders and posts what 1 on success or what 0 with
     * a message. A reply like {"code":1,"data":{"list":[...],"pageCount":3}} fills pendingOrders
     * and sets totalPages to 3; any other code shows the server's msg. A missing required key
     * makes getJSONObject, getJSONArray or getString throw, and the catch turns that into what 0
     * with the exception text.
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
                // Cleared first so it holds only this page's orders.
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
                        // shipPic is optional: the item's JSON text is searched for it so
                        // getString, which throws on a missing key, is only called when it
                        // appears.
                        if (itemobj.toString().contains("shipPic")) {
                            orderItem.setShipPic(itemobj.getString("shipPic"));
                        }
                        orderItem.setNum(itemobj.getString("num"));
                        orderItem.setPrice(itemobj.getString("price"));
                        orderItem.setStatus(itemobj.getString("status"));

                        orderItems.add(orderItem);
                    }

                    order.setOrderItems(orderItems);
                    pendingOrders.add(order);
                }
                // An empty page leaves totalPages as it was, so pageCount is not read from such a
                // reply.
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

        // Sent on every path out of the try, so the handler always gets to dismiss the dialog and
        // reset the footer or refresh state.
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Error: close the dialog, end whichever of load-more or refresh was running, and
                // show the text when there is one.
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
                    // A first-page load or a refresh replaces the list; a load-more appends. With
                    // 10 orders shown, page 2's 10 make 20, while a refresh leaves only page 1's.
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
                    // pendingOrders is emptied after the copy so the next reply starts from
                    // nothing.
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
                // Positions here run two ahead of indexes in orders, so position 2 opens
                // orders.get(0).
                intent.putExtra("orderinfo", orders.get(position - 2));
                intent.putExtra("orderid", orders.get(position - 2).getId());
                intent.putExtra("currType", 3);//state=3.,待评价
                // orderType must be numeric text, since Integer.parseInt throws on anything else.
                intent.putExtra("commdityType", Integer.parseInt(MyOrderActivity.orderType));
                startActivity(intent);
            }
        });
        adapter.setButtonClickListener(new F5_Order_PendingAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position, boolean isItemClick) {
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                // The comment is for the order's first item.
                OrderItem item = (OrderItem) orders.get(position - 2).getOrderItems().get(0);
                // The get(0) above throws for an order with no items, so this button needs an
                // order that has at least one.
                intent.putExtra("evaid", item.getId());
                intent.putExtra("types", Integer.parseInt(MyOrderActivity.orderType));
                intent.putExtra("imgpath", item.getImagePath());
                startActivity(intent);
            }
        });
        // Pull-to-refresh calls requestOrders directly, so the adapter and listeners are kept;
        // refreshing makes the handler replace the list.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Refresh
                pageIndex = 1;
                Map params = new HashMap();
                params.put("type", MyOrderActivity.orderType);
                params.put("status", "7");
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
                // More pages exist only if totalPages is not 1 and pageIndex is below it: with
                // totalPages 3, pageIndex goes 1 to 2 to 3, and the next pull shows the last-page
                // toast.
                if (totalPages != 1 && pageIndex < totalPages) {
                    pageIndex++;
                    Log.e("setLoadmore", "setLoadmore================bb=====" + totalPages + "   " + pageIndex);
                    footerView.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
                    // Set before loadOrders so that it keeps the current adapter and the handler
                    // appends.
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
        // A reply arriving after the fragment has left its activity has no context, so the toast
        // is skipped.
        if (message != null && getActivity() != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog still shown for a pending request, so it does not outlive the view.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
