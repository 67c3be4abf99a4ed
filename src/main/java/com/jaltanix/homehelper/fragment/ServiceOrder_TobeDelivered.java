/*
 * Shows a paged list of orders fetched with status "2" for the type held in
 * MyOrderActivity.orderType, and lets the user open an order, go to the refund screen, or confirm
 * completion or receipt. Each request goes through HttpClient.post, and its callback turns the
 * reply into a Message for messageHandler. The message's what code decides how the shared orders
 * list, the loading dialog and the refresh and load-more flags change: 0 failure, 1 page loaded, 2
 * refund accepted, 3 confirm accepted. parseOrders fills parsedOrders, and only the handler moves
 * them into orders, which the adapter displays. pageIndex, totalPages, loadingMore and refreshing
 * are read by the listeners, the request methods and the handler, so each flag must be set before
 * its request starts.
 */
package com.jaltanix.homehelper.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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

import order.Order;
import order.OrderItem;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.jaltanix.IRecyclerViewPackage.LoadMoreFooterView;
import com.jaltanix.homehelper.activity.F5OrderDetailActivity;
import com.jaltanix.homehelper.activity.MyOrderActivity;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.RequestRefundActivity;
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

public class ServiceOrder_TobeDelivered extends Fragment {

	/**
	 * Replaced by loadOrders on every call except a load-more, so any code holding the old
	 * instance stops seeing its click listeners.
	 */
	F5_Order_PendingAdapter adapter;
	IRecyclerView recyclerView;
	List<OrderItem> orderItems;
	public LoadingDialog loadingDialog;
	HttpClient httpClient;
	/**
	 * The list the adapter shows; it is only cleared or appended to, never reassigned, so every
	 * adapter built over it stays in sync.
	 */
	List<Order> orders = new ArrayList<Order>();
	/**
	 * Staging list for the latest page; parseOrders fills it and the what=1 handler copies it into
	 * orders and empties it.
	 */
	List<Order> parsedOrders = new ArrayList<Order>();

	String listUrl = AppConstants.ORDER_LIST_URL;
	// 加载更多的脚布局
	private LoadMoreFooterView loadMoreFooter;
	/**
	 * Starts at 1, so load-more reports the last page until a non-empty page has set pageCount
	 * from the reply.
	 */
	int totalPages = 1;
	int pageIndex = 1;
	String token = "";
	String phone = "";
	/**
	 * Tell the handler which gesture started the pending request; each is reset once its reply or
	 * failure is handled.
	 */
	Boolean loadingMore = false;
	Boolean refreshing = false;
	/**
	 * Index into orders (already shifted by 2) of the order being confirmed; -1 means none, so
	 * what=3 removes nothing.
	 */
	int clickedPosition = -1;

	/**
	 * Builds the list view with footer and header layouts, wires the adapter to orders, and reads
	 * the saved login fields. These are read before onResume issues the first request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		recyclerView = (IRecyclerView) view.findViewById(R.id.iRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView
				.setLoadMoreFooterView(R.layout.layout_irecyclerview_load_more_footer);
		recyclerView
				.setRefreshHeaderView(R.layout.layout_irecyclerview_refresh_header);

		loadMoreFooter = (LoadMoreFooterView) recyclerView
				.getLoadMoreFooterView();
		adapter = new F5_Order_PendingAdapter(getActivity(), orders, 2,
				MyOrderActivity.orderType);
		recyclerView.setIAdapter(adapter);
		initListeners();
		SharedPreferences settings = getActivity().getSharedPreferences(
				AppConstants.USER_TABLE, 0);
		token = settings.getString("token", "");
		phone = settings.getString("phone", "");
		return view;
	}

	/**
	 * Every return to the screen restarts from page 1, and loadOrders then replaces the adapter,
	 * so the list reloads from the top.
	 */
	@Override
	public void onResume() {
		super.onResume();
		 pageIndex = 1;
		 loadOrders();

	}

	/**
	 * 服务/商品切换后从第一页重新加载; 视图未创建时由onResume加载
	 */
	public void refresh() {
		if (getView() == null) {
			return;
		}
		pageIndex = 1;
		loadOrders();
	}

	/**
	 * Builds the list request for the current pageIndex. Callers set pageIndex, and for load-more
	 * also loadingMore, before calling, because the handler reads those values when the reply
	 * arrives.
	 */
	public void loadOrders() {
		// Each call but a load-more rebuilds the adapter over the same orders list, so click
		// listeners are attached again by initListeners. The list content itself is kept, and a
		// load-more keeps the adapter, so the list stays where it was scrolled.
		if (!loadingMore) {
			adapter = new F5_Order_PendingAdapter(getActivity(), orders, 2,
					MyOrderActivity.orderType);
			recyclerView.setIAdapter(adapter);
			initListeners();
		}
		Log.e("onResume", "onResume----tobe");

		Map<String, String> params = new HashMap<String, String>();
		
		params.put("type", MyOrderActivity.orderType);
		params.put("status", "2");
		params.put("pageIndex", pageIndex + "");
		params.put("token", token);
		params.put("account", phone);

		requestOrders(listUrl, params);

	}

	/**
	 * Shows a blocking loading dialog and posts the form parameters. Without network it sends
	 * what=0 with a message instead, so the flags for refresh or load-more are still reset and the
	 * user sees a toast.
	 */
	public void requestOrders(String url, Map<String, String> mparams) {
		
			httpClient = HttpClient.getInstance( );
			
			if (HttpClient.isNetworkAvailable(getActivity())) {
				loadingDialog = LoadingDialog.show(getActivity(), "正在加载...",
						true, false);
				
				httpClient.post(url, mparams, new HttpClient.HttpCallback() {
					@Override
					public void onResponse(Call ca, okhttp3.Response response)
							throws IOException {
						// Runs in the HttpClient callback, so the body is parsed here and only the
						// resulting Message touches the UI, through the handler.
						final String content = response.body().string();
						Log.e("TobeDelivered", "success--------" + content);
						
						parseOrders(content);

					}

					@Override
					public void onFailure(Call call, IOException e) {
						Log.e("TobeDelivered", "fail--------" + e.getMessage());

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

	/**
	 * Reads {code, msg, data:{list, pageCount}}. Code 1 fills parsedOrders and sends what=1; any
	 * other code sends what=0 with msg. Any missing field or bad JSON is caught and sent as what=0
	 * with the exception text.
	 */
	public void parseOrders(String response) {

		Message msg = messageHandler.obtainMessage();

		try {
			JSONObject jObject = new JSONObject(response);
			// 缺少msg字段时按解析失败处理
			jObject.getString("msg");

			int code = jObject.getInt("code");

			if (code == 1) {

				JSONObject jdata = jObject.getJSONObject("data");

				JSONArray orderList = jdata.getJSONArray("list");
				// Emptied first so a page that fails halfway through is never merged with
				// leftovers from an earlier page.
				parsedOrders.clear();
				for (int i = 0; i < orderList.length(); i++) {

					Order order = new Order();

					JSONObject jobject = orderList.getJSONObject(i);
					order.setAmount(jobject.getString("amount"));
					order.setRealAmount(jobject.getString("realAmount"));
					order.setId(jobject.getString("id"));
					order.setStatus(jobject.getString("status"));
					order.setCreateTime(jobject.getString("createTime"));

					JSONArray orderitemList = jobject
							.getJSONArray("orderItem");

					// A fresh list per order, so each Order keeps its own items even though the
					// field is reused.
					orderItems = new ArrayList<OrderItem>();

					for (int j = 0; j < orderitemList.length(); j++) {

						JSONObject jobject2 = orderitemList.getJSONObject(j);

						OrderItem orderItem = new OrderItem();

						orderItem.setName(jobject2.getString("name"));
						// The test runs on the item's whole JSON text; when it finds nothing,
						// shipPic stays unset on the item.
						if (jobject2.toString().contains("shipPic")) {
							orderItem.setShipPic(jobject2
									.getString("shipPic"));
						}

						orderItem.setNum(jobject2.getString("num"));
						orderItem.setPrice(jobject2.getString("price"));
						orderItem.setStatus(jobject2.getInt("status"));
						orderItems.add(orderItem);
					}

					order.setOrderItems(orderItems);

					parsedOrders.add(order);
			
				}
				// An empty page leaves totalPages as it was. For example, pageCount stays 3 if the
				// reply has no orders.
				if (parsedOrders.size() > 0) {
					totalPages = jdata.getInt("pageCount");
				}
				// Set only after the whole list parsed, so a partial page is never shown.
				msg.what = 1;

			} else {
				msg.what = 0;
				msg.obj = jObject.getString("msg");
			}

		} catch (Exception e) {

			msg.what = 0;
			msg.obj = e.getMessage();

		}
		// Always exactly one message per reply, so the dialog shown by requestOrders is always
		// dismissed.
		messageHandler.sendMessage(msg);

	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the fragment. All changes to orders and the adapter happen here.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// With a load-more that moved pageIndex from 2 to 3 and then failed, pageIndex
				// goes back to 2.
				if (loadingMore) {
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
					loadingMore = false;
					// The page that failed is asked for again by the next load-more.
					pageIndex--;
				}

				if (refreshing) {
					recyclerView.setRefreshing(false);
					refreshing = false;

				}
				// 如果因为网络原因，在其他页面取消退款或者确认收货，就还原点击的是第几个item的值
				clickedPosition = -1;
				if (msg.obj != null) {
					showToast((String) msg.obj);

					Log.e("handler", "" + msg.obj);
				}

				break;
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// A first load, resume or refresh replaces the list; only a plain load-more
				// appends. For example, after page 1 with 10 orders, a load-more keeps those 10
				// and adds page 2.
				if (!loadingMore || refreshing) {
					orders.clear();
					adapter.notifyDataSetChanged();
				}
				if (loadingMore) {
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
					loadingMore = false;
				}

				if (refreshing) {
					recyclerView.setRefreshing(false);
					refreshing = false;
				}
				// Runs after the flags are cleared, and empties parsedOrders so the same page
				// cannot be added twice.
				orders.addAll(parsedOrders);
				parsedOrders.clear();
				adapter.notifyDataSetChanged();
				break;
			case 2:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Refund success removes a row only if clickedPosition was set. Only the confirm
				// dialog sets it, so a refund leaves the list as is and just shows the toast.
				if (clickedPosition != -1) {
					orders.remove(clickedPosition);
					clickedPosition = -1;
					adapter.notifyDataSetChanged();
				}

				showToast("申请成功！请耐心等待");

				break;
			// Confirm success drops the confirmed order from this list without reloading, using
			// the index stored by the dialog.
			case 3:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (clickedPosition != -1) {
					orders.remove(clickedPosition);
					clickedPosition = -1;
					adapter.notifyDataSetChanged();
				}

				break;

			}
		}
	};

	/**
	 * Attaches item, button, refresh and load-more listeners. It must run after each new adapter
	 * is set, because the listeners live on the adapter.
	 */
	public void initListeners() {

		adapter.setItemClickListener(new F5_Order_PendingAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int postion) {

				// Positions from the adapter are treated as two past the index in orders; the
				// first item's status stands for the whole order.
				int status = ((OrderItem) orders.get(postion -2)
						.getOrderItems().get(0)).getStatus();
				Log.e("ClickListener", "setMyOnItemClickListener---" + status);

				// 跳转到订单详情页面
				Intent intent = new Intent(getActivity(),
						F5OrderDetailActivity.class);
				Log.d("", "orderinfo----------posi===" + postion);
				// The Order itself is passed as an extra, along with its id, the fixed currType 2,
				// the status and the numeric order type.
				intent.putExtra("orderinfo", orders.get(postion -2));
				// 订单号
				intent.putExtra("orderid", orders
						.get(postion -2).getId());
				intent.putExtra("currType", 2);
				// 订单状态
				intent.putExtra("status", status);
				// 商品类型
				intent.putExtra("commdityType",
						Integer.parseInt(MyOrderActivity.orderType));

				Log.e("orderinfo", "orderid---aaa----------" + MyOrderActivity.orderType);

				startActivity(intent);

				
			}

		});

		// isRefund opens the refund screen with the whole order. Otherwise the button means
		// "complete" or "confirm receipt", guarded by the first item's status.
		adapter.setButtonClickListener(new F5_Order_PendingAdapter.OnButtonClickListener() {
			@Override
			public void onButtonClick(View view, int postion, boolean isRefund) {
				String orderid = orders.get(postion -2)
						.getId();

				if (isRefund) {
					Intent intent = new Intent(getActivity(),
							RequestRefundActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goodsList",
							orders.get(postion -2));
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					// First-item status 2 blocks confirmation with an alert: service wording for
					// orderType "1", goods wording for any other type.
					if ((((OrderItem) orders.get(postion -2)
							.getOrderItems().get(0)).getStatus()) == 2) {

						if (MyOrderActivity.orderType.equals("1")) {
							showAlert("阿姨还未上门服务，不能完成该服务！");
						} else {
							showAlert("该商品还未发货，不能确认收货！");

						}

					} else {

						if (MyOrderActivity.orderType.equals("1")) {
							// Passes the already shifted index, so clickedPosition needs no
							// further adjustment in the handler.
							showConfirmDialog("确定要完成该服务吗？", orderid, postion - 2);
						} else {
							showConfirmDialog("确定要收货吗？", orderid, postion - 2);

						}

					}
				}

			}
		});

		// Pull-to-refresh posts page 1 directly and keeps the current adapter; refreshing=true
		// makes the handler clear orders before adding the page.
		recyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {

				pageIndex = 1;
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", MyOrderActivity.orderType);
				params.put("status", "2");
				params.put("pageIndex", pageIndex + "");
				params.put("token", token);
				params.put("account", phone);

				refreshing = true;
				requestOrders(listUrl, params);

			}
		});

		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				 // Stops at the last known page. For example, with totalPages 3, pageIndex 3 shows
				 // the toast, while pageIndex 2 becomes 3 and loads.
				 if (totalPages == 1 || pageIndex >= totalPages) {
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
					 Log.e("setLoadmore", "setLoadmore==================aa==="+totalPages+"   "+pageIndex);
					 showToast("已经是最后一页了！");
				} else {
					pageIndex = pageIndex + 1;
					 Log.e("setLoadmore", "setLoadmore================bb====="+totalPages+"   "+pageIndex);
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
					loadingMore = true;
					loadOrders();

				}

			}
		});

	}
	
	/**
	 * Posts a refund request for one order id; code 1 becomes what=2, while any other code, a bad
	 * reply or a failure becomes what=0. Without network it only shows a toast and leaves the
	 * flags alone.
	 */
	public void requestRefund(String id){
		
		httpClient = HttpClient.getInstance( );
		if (HttpClient.isNetworkAvailable(getActivity())) {
			loadingDialog = LoadingDialog.show(getActivity(), "正在加载...",
					true, false);

			Map<String, String> params = new HashMap<String, String>();
			params.put("orderId", id);
			params.put("token", token);
			params.put("account", phone);

			
			httpClient.post(AppConstants.REFUND_URL, params,
					new HttpClient.HttpCallback() {

						@Override
						public void onResponse(Call ca,
								okhttp3.Response response)
								throws IOException {

							final String content = response.body()
									.string();
							Log.e("TobeDelivered",
									"success--------"
											+ content);

									// 回到主界面， 更新数据
									Message msg = messageHandler
											.obtainMessage();

									try {
										JSONObject jObject = new JSONObject(
												content);

										int code = jObject.getInt("code");

										if (code == 1) {
											msg.what = 2;
										} else {

											msg.what = 0;
											msg.obj = jObject
													.getString("msg");

										}

										messageHandler.sendMessage(msg);

									} catch (JSONException e) {
										e.printStackTrace();
										Message msg1 = messageHandler
												.obtainMessage();
										// A reply that is not valid JSON, or has no code, is shown
										// as a fixed refund-failed message rather than the
										// parser's text.
										msg1.what = 0;
										msg1.obj = "申请退款失败！";
										messageHandler.sendMessage(msg1);
									}

								}

						@Override
						public void onFailure(Call call,
								IOException e) {
							Log.e("TobeDelivered", "fail--------"
									+ e.getMessage());

							Message msg = messageHandler
									.obtainMessage();
							msg.what = 0;
							msg.obj = e.getMessage();
							messageHandler.sendMessage(msg);

						}
					});

		} else {
			showToast("无网络");
		}
						

	}
	
	/**
	 * Same flow as requestRefund but posts to the confirm endpoint with key "id". Success sends
	 * what=3 so the handler removes the row at clickedPosition.
	 */
	public void confirmReceipt(String id){
		
		httpClient = HttpClient.getInstance( );
		if (HttpClient.isNetworkAvailable(getActivity())) {
			loadingDialog = LoadingDialog.show(getActivity(), "正在加载...",
					true, false);

			Map<String, String> params = new HashMap<String, String>();

			params.put("id", id);
			params.put("token", token);
			params.put("account", phone);

			httpClient.post(AppConstants.CONFIRM_ORDER_URL, params,
					new HttpClient.HttpCallback() {

						@Override
						public void onResponse(Call ca,
								okhttp3.Response response)
								throws IOException {

							final String content = response.body()
									.string();
							Log.e("TobeDelivered",
									"success confirm order--------"
											+ content);

							Message msg = messageHandler
									.obtainMessage();

							try {
								JSONObject jObject = new JSONObject(
										content);

								int code = jObject.getInt("code");

								// Any code other than 1 sends what=0, which also resets
								// clickedPosition so a later success cannot remove the wrong row.
								if (code == 1) {
									msg.what = 3;
								} else {
									msg.what = 0;
									msg.obj = jObject.getString("msg");

								}

								messageHandler.sendMessage(msg);

							} catch (JSONException e) {
								e.printStackTrace();
								Message msg1 = messageHandler
										.obtainMessage();
								msg1.what = 0;
								msg1.obj = "确认收货失败！";
								messageHandler.sendMessage(msg1);
							}

						}

				@Override
				public void onFailure(Call call,
						IOException e) {
					Log.e("TobeDelivered", "fail--------"
							+ e.getMessage());

					Message msg = messageHandler
							.obtainMessage();
					msg.what = 0;
					msg.obj = e.getMessage();
					messageHandler.sendMessage(msg);

				}
			});

		} else {
			showToast("无网络");
		}
		
	}


	/**
	 * Skips null messages and calls made while detached, since handler messages can arrive after
	 * the fragment has left its activity.
	 */
	public void showToast(String msg) {
		if ( msg != null && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Information-only dialog with a single close button and no follow-up action.
	 */
	public void showAlert(String msg) {

		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage(msg)
				// 在“关闭”按钮上增加点击事件

				.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}

	/**
	 * Yes/no dialog; only "yes" records the position and sends the confirm request.
	 */
	public void showConfirmDialog(String msg, final String id, final int position) {

		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				// 文本框的内容
				.setMessage(msg)
				// 在“否”按钮上增加点击事件

				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the request so the what=3 handler knows which order to
						// remove.
						clickedPosition = position;
						confirmReceipt(id);
						dialog.dismiss();
					}
				}).create().show();

	}

	/**
	 * Closes a loading dialog left open by a request still running when the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

}
