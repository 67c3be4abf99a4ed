/*
 * Shows the current user's orders of the selected type that have status "1", a page at a time,
 * with pull-to-refresh, load-more paging, opening order details, paying, and deleting orders after
 * a confirmation dialog. Every HTTP callback turns its result into a Message for messageHandler,
 * and only that handler changes the shared orders list and the refresh and footer views. A page is
 * parsed into tempOrders first, and the handler then either replaces orders with it or appends it,
 * depending on the isLoadingMore and isRefreshing flags set by the listener that started the
 * request. The token and account read in onCreateView are sent with every request, so they must be
 * loaded before onResume asks for the first page.
 */
package com.jaltanix.homehelper.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import order.OrderItem;
import order.Order;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.jaltanix.IRecyclerViewPackage.LoadMoreFooterView;
import com.jaltanix.homehelper.activity.CommentActivity;
import com.jaltanix.homehelper.activity.F5OrderDetailActivity;
import com.jaltanix.homehelper.activity.MyOrderActivity;
import com.jaltanix.homehelper.activity.PaySelectActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务订单待付款
 */
public class ServiceOrder_PendingPayment extends Fragment {

	HttpClient httpHelper;
	public LoadingDialog loadingDialog;
	IRecyclerView recyclerView;
	private LoadMoreFooterView loadMoreFooter;

	/**
	 * The adapter holds this same list instance, so rows change only when the list is mutated and
	 * then notifyDataSetChanged is called.
	 */
	List<Order> orders = new ArrayList<Order>();
	/**
	 * Holds one parsed page until the handler merges it into orders. It is cleared before each
	 * parse and after each merge.
	 */
	List<Order> tempOrders = new ArrayList<Order>();
	List<OrderItem> orderItems;

	F5_Order_PendingAdapter adapter;
	String requestUrl = AppConstants.ORDER_LIST_URL;
	/**
	 * Set from the server's pageCount, and only when a page has rows, so an empty page keeps the
	 * previous value.
	 */
	int pageCount = 1;
	/**
	 * Uses 1-based page numbers. A load-more adds one before its request, and the failure path
	 * takes it back.
	 */
	int pageIndex = 1;
	String token = "";
	String account = "";
	/**
	 * Set by the load-more listener and cleared by the handler. While true, requestOrders keeps
	 * the current adapter and a successful page is appended.
	 */
	Boolean isLoadingMore = false;
	/**
	 * Set only by the pull-to-refresh listener. While true, a successful page replaces the list
	 * even if a load-more is also pending.
	 */
	Boolean isRefreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);

		recyclerView = (IRecyclerView) view.findViewById(R.id.iRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setLoadMoreFooterView(R.layout.layout_irecyclerview_load_more_footer);
		recyclerView.setRefreshHeaderView(R.layout.layout_irecyclerview_refresh_header);
		loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

	    adapter = new F5_Order_PendingAdapter(getActivity(), orders, 1, MyOrderActivity.orderType);		
		recyclerView.setIAdapter(adapter);

		bindListeners();

		// A missing token or phone entry becomes an empty string, and the request is still sent
		// with it.
		SharedPreferences share = getActivity().getSharedPreferences(
				AppConstants.USER_TABLE, Context.MODE_PRIVATE);
		token = share.getString("token", "");
		account = share.getString("phone", "");

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Always restarts from page one, so returning from the pay or detail screen reloads the
		// first page.
		pageIndex = 1;
		requestOrders();
	}

	/**
	 * 服务/商品切换后从第一页重新加载; 视图未创建时由onResume加载
	 */
	public void refresh() {
		if (getView() == null) {
			return;
		}
		pageIndex = 1;
		requestOrders();
	}

	public void requestOrders() {	
	    // Each request but a load-more builds a new adapter over the same orders list, so the
	    // listeners have to be bound again to the new instance. A load-more keeps it, so the list
	    // stays where it was scrolled.
	    if (!isLoadingMore) {
	        adapter = new F5_Order_PendingAdapter(getActivity(), orders, 1, MyOrderActivity.orderType);
	        recyclerView.setIAdapter(adapter);
	        bindListeners();
	    }
		Map<String, String> params = new HashMap<>();
		// The same five parameters are built again in onRefresh. A change here has to be made
		// there too.
		params.put("type", MyOrderActivity.orderType); 
		params.put("status", "1");
		params.put("pageIndex", "" + pageIndex);
		params.put("token", token);
		params.put("account", account);

		postRequest(requestUrl, params);
		
	}
	
	public void postRequest(String szUrl, Map<String, String> map) {

		// With no network, the request is never sent. The "无网络" text still goes through the
		// handler, so the flags are reset and pageIndex is rolled back like any other failure.
		httpHelper = HttpClient.getInstance();
		if (HttpClient.isNetworkAvailable(getActivity())) {
			loadingDialog = LoadingDialog.show(getActivity(), "正在加载...", true,
					false);
			httpHelper.post(szUrl, map,
					new HttpClient.HttpCallback() {

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							// The response body can be read only once, so it is kept in json and
							// handed to the parser.
							final String json = response.body().string();
							Log.e("PendingPayment",
									"success--------" + json);
							parseOrderList(json);
						}

						@Override
						public void onFailure(Call call, IOException e) {
							Log.e("PendingPayment",
									"fail--------" + e.getMessage());
							Message msg = messageHandler.obtainMessage();
							msg.what = 0;
							msg.obj = e.getMessage();
							messageHandler.sendMessage(msg);
						}
					});
		} else {
			messageHandler.obtainMessage(0, "无网络").sendToTarget();
		}
	}

	public void parseOrderList(String json) {
		// Every outcome ends as exactly one message. what 1 means the page is ready in tempOrders,
		// and what 0 carries the text to show.
		Message msg = messageHandler.obtainMessage();
		try {
			JSONObject jobj = new JSONObject(json);
			String message = jobj.getString("msg");
			int code = jobj.getInt("code");
			// Any code other than 1 is reported with the server's msg text. A missing key or bad
			// JSON throws, and the catch block reports the exception's message instead.
			if (code == 1) {
				JSONObject dataObj = jobj.getJSONObject("data");
				JSONArray jarrayList = dataObj.getJSONArray("list");

				Order order = null;
				tempOrders.clear();
				for (int i = 0; i < jarrayList.length(); i++) {
					order = new Order();
					JSONObject jobjOrderList = jarrayList.getJSONObject(i);
					String amount = jobjOrderList.getString("amount");
					order.setAmount(amount);
					String realamount = jobjOrderList.getString("realAmount");
					order.setRealAmount(realamount);
					String id = jobjOrderList.getString("id");
					order.setId(id);
					String status = jobjOrderList.getString("status");
					order.setStatus(status);
					JSONArray jarrayorder = jobjOrderList
							.getJSONArray("orderItem");
					String crtTime = jobjOrderList.getString("createTime");
					order.setCreateTime(crtTime);

					orderItems = new ArrayList<>();
					for (int j = 0; j < jarrayorder.length(); j++) {
						JSONObject jobject = jarrayorder.getJSONObject(j);

						OrderItem item = new OrderItem();

						String shopName = jobject.getString("name");
						item.setName(shopName);
						// This checks the item's serialized text, not its keys. An item without
						// that text leaves shipPic unset, while name, num and price are required
						// and a missing one fails the whole page.
						if(jobject.toString().contains("shipPic")){
							String shipPic = jobject.getString("shipPic");
							item.setShipPic(shipPic);
						}
						String num = jobject.getString("num");
						item.setNum(num);
						String price = jobject.getString("price");
						item.setPrice(price);

						orderItems.add(item);
					}
					order.setOrderItems(orderItems);
					tempOrders.add(order);
				}

				if (tempOrders.size() > 0) {
					pageCount = dataObj.getInt("pageCount");
				}

				msg.what = 1;
			} else {
				msg.what = 0;
				msg.obj = jobj.getString("msg");
			}

		} catch (Exception e) {
			msg.what = 0;
			msg.obj = e.getMessage();
		}

		messageHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: {
					if (loadingDialog != null)
						loadingDialog.dismiss();

					if (isLoadingMore) {
						loadMoreFooter
								.setStatus(LoadMoreFooterView.FooterStatus.GONE);
						isLoadingMore = false;
						// The page that failed is asked for again by the next load-more.
						pageIndex--;
					}
					if (isRefreshing) {
						recyclerView.setRefreshing(false);
						isRefreshing = false;
					}

					if (msg.obj != null) {
						showToast((String) msg.obj);
						Log.e("handler", "" + msg.obj);
					}
				}
					break;
				case 1: {
					if (loadingDialog != null)
						loadingDialog.dismiss();

					// Clears the list for a first load or a refresh and keeps it for a plain
					// load-more. For example, loading page 2 has isLoadingMore true and
					// isRefreshing false, so the new rows are appended after page 1.
					if (!isLoadingMore || isRefreshing) {
						orders.clear();
						adapter.notifyDataSetChanged();
					}

					if (isLoadingMore) {
						loadMoreFooter
								.setStatus(LoadMoreFooterView.FooterStatus.GONE);
						isLoadingMore = false;
					}
					if (isRefreshing) {
						recyclerView.setRefreshing(false);
						isRefreshing = false;
					}

					orders.addAll(tempOrders);
					tempOrders.clear();
					adapter.notifyDataSetChanged();
				}
					break;
				case 2: {
					if (loadingDialog != null)
						loadingDialog.dismiss();

					// Removes the order by its id, not by its position, because the list may have
					// been reloaded while the cancel request was running. Only the first match is
					// removed.
					String orderid = msg.obj.toString();
					for (int i = 0; i < orders.size(); i++) {
						if (orderid.equals(orders.get(i).getId())) {
							orders.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					showToast("删除成功！");
				}
					break;
			}
		}
	};

	public void bindListeners() {
		// 点击订单列表进入订单详情
		adapter.setItemClickListener(new F5_Order_PendingAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(getActivity(),
						F5OrderDetailActivity.class);
				Log.d("","orderinfo----------posi==="+position);
				// The positions given by the adapter count two rows ahead of the first order, so
				// position 2 maps to orders.get(0).
				intent.putExtra("orderinfo", orders.get(position - 2));
				intent.putExtra("orderid", orders.get(position - 2).getId());
				intent.putExtra("currType", 1);
				intent.putExtra("commdityType", Integer.parseInt(MyOrderActivity.orderType));
				startActivity(intent);

			}
		});

		// setButtonClickListener is called again at the end of this method with the delete and pay
		// handler.
		adapter.setButtonClickListener(new F5_Order_PendingAdapter.OnButtonClickListener() {
			@Override
			public void onButtonClick(View view, int position, boolean isDelete) {
				Intent intent = new Intent(getActivity(),
						CommentActivity.class);
				startActivity(intent);
			}
		});

		recyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Unlike requestOrders, this keeps the current adapter. It relies on isRefreshing
				// so that the handler clears the list before adding page one.
				pageIndex = 1;
				Map<String, String> params = new HashMap<>();
				params.put("type", MyOrderActivity.orderType);
				params.put("status", "1");
				params.put("pageIndex", "" + pageIndex);
				params.put("token", token);
				params.put("account", account);

				isRefreshing = true;
				postRequest(requestUrl, params);
			}
		});

		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				// Stops at the last known page. With pageCount 3, pageIndex 3 shows the toast,
				// while pageIndex 2 moves to 3 and loads it.
				if(pageCount == 1 || pageIndex >= pageCount){
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
					Log.e("setLoadmore", "setLoadmore==================aa===" + pageCount + "   " + pageIndex);
					showToast("已经是最后一页了！");
					return;
				}else{
					pageIndex++;
					Log.e("setLoadmore", "setLoadmore================bb=====" + pageCount + "   " + pageIndex);
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
					// Must be set before requestOrders, which checks it to decide whether to keep
					// the adapter and the scroll position.
					isLoadingMore = true;
					requestOrders();
				}
			}
		});

		adapter.setButtonClickListener(new F5_Order_PendingAdapter.OnButtonClickListener() {
			@Override
			public void onButtonClick(View view, int position, boolean isDelete) {
				// Delete opens the confirmation dialog. Any other button opens payment, but only
				// for order types "1" and "2", and other types do nothing.
				if (isDelete) {
					confirmDelete(position - 2);
				} else if (MyOrderActivity.orderType.equals("1") || MyOrderActivity.orderType.equals("2")) {
					Intent intent = new Intent(getActivity(),
							PaySelectActivity.class);
					// The payment screen gets this order's id and its total price, using the same
					// position offset of two as the item click.
					intent.putExtra("paypage", 2);
					intent.putExtra("orderid", orders.get(position - 2).getId());
					//总价格
					intent.putExtra("totalprice", orders.get(position - 2).getTotalPrice());
					startActivity(intent);
				}
			}
		});
	}

	// 删除订单
	public void cancelOrder(final String orderid) {

		httpHelper = HttpClient.getInstance();
		if (HttpClient.isNetworkAvailable(getActivity())) {
			loadingDialog = LoadingDialog.show(getActivity(), "正在加载...", true,
					false);

			Map<String, String> params = new HashMap<>();
			params.put("orderId", orderid);
			params.put("token", token);
			params.put("account", account);
			httpHelper.post(AppConstants.CANCEL_ORDER_URL, params,
					new HttpClient.HttpCallback() {

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							String json = response.body().string();
							Log.e("PendingPayment",
									"success----cancleOrder----" + json);

							Message msg = messageHandler.obtainMessage();
							try {
								JSONObject jobj = new JSONObject(json);
								int code = jobj.getInt("code");
								// On success, the handler receives the order id and removes that
								// row locally instead of reloading the page.
								if (code == 1) {
									msg.what = 2;
									msg.obj = orderid;
								} else {
									msg.what = 0;
									msg.obj = jobj.getString("msg");
								}
								messageHandler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								// A reply that cannot be parsed is reported with a fixed message
								// instead of the exception text.
								msg = messageHandler.obtainMessage();
								msg.what = 0;
								msg.obj = "订单取消失败！";
								messageHandler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(Call call, IOException e) {
							Log.e("PendingPayment",
									"fail-----cancleOrder---" + e.getMessage());

							Message msg = messageHandler.obtainMessage();
							msg.what = 0;
							msg.obj = e.getMessage();
							messageHandler.sendMessage(msg);
						}
					});
		} else {
			// The toast is shown directly because no dialog was opened and no paging flag needs
			// resetting.
			showToast("无网络");
		}
	}

	public void confirmDelete(final int position) {
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("确定要删除该订单吗？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The id is read when the user confirms, using the list index
								// worked out when the button was pressed.
								String orderId = orders.get(position).getId();
								cancelOrder(orderId);
								dialog.dismiss();
							}
						}).create().show();
	}

	public void showToast(String msg) {
		// Skips the toast once the fragment is detached, and skips a null message, such as an
		// exception without a message.
		if (msg != null && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses a loading dialog still shown from a request that has not finished, so it does
		// not outlive the view.
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
}
