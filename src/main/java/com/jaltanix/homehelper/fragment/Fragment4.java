/*
 * Shows a paged goods list with a category filter and a two-option sort menu, and opens detail,
 * order or login screens from item taps. Every goods request goes through requestGoods, whose
 * callback parses the JSON into pendingGoods and signals handler. Handler case 1 then either
 * replaces goodsList (first load, refresh, category change) or appends to it (load-more). The
 * fields currentPage, totalPages, isLoadingMore, isRefreshing, sortId and sortMode are shared by
 * the listeners, the parser and handler, and decide which page is asked for and how results are
 * merged. Categories come from a separate request and fill the first drop-down.
 */
package com.jaltanix.homehelper.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import order.FilterItem;
import order.OrderItem;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.jaltanix.IRecyclerViewPackage.LoadMoreFooterView;
import com.jaltanix.homehelper.activity.F4_CommodDetail;
import com.jaltanix.homehelper.activity.F4_ConfirmOrderActivity;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.adapter.F4_IRecyclerAdapter;
import com.jaltanix.homehelper.adapter.FilterAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.LoginChecker;
import com.jaltanix.util.SortComparator;
import com.jaltanix.util.WrapContentLinearLayoutManager;
import com.yyydjk.library.DropDownMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment4 extends Fragment {
	ImageView imageView;
	IRecyclerView recyclerView;
	F4_IRecyclerAdapter adapter;
	LoadMoreFooterView loadMoreFooter;
	DropDownMenu dropDownMenu;
	private FilterAdapter categoryAdapter;
	private FilterAdapter sortAdapter;
	/**
	 * Backs the adapter directly, so it is only changed in place (clear, addAll, sort), and each
	 * change is followed by notifyDataSetChanged.
	 */
	List<OrderItem> goodsList =new ArrayList<>();
	/**
	 * Staging list: parseGoodsResponse fills it from one response page, and handler case 1 moves
	 * it into goodsList and empties it.
	 */
	List<OrderItem> pendingGoods =new ArrayList<>();
	/**
	 * Taken from the latest response and used by the load-more listener as the upper bound for
	 * currentPage.
	 */
	int totalPages=1;
	/**
	 * 1-based page last requested; raised before a load-more and lowered again by handler case 0
	 * if that request fails.
	 */
	int currentPage=1;
	/**
	 * Set by the load-more and pull-to-refresh listeners; handler reads both flags to choose
	 * append or replace, then resets them.
	 */
	Boolean isLoadingMore=false;
	Boolean isRefreshing=false;
	private List<View> dropDownViews = new ArrayList<>();
	private String[] dropDownTitles = new String[]{"商品类别", "排序"};
	List<FilterItem> categories=new ArrayList<>();
	List<FilterItem> sortOptions=new ArrayList<>();
	private ListView sortListView;
	private ListView categoryListView;
	TextView placeholderView;
	/**
	 * -1 means no sort chosen; otherwise the sort menu position, reapplied to each newly loaded
	 * page.
	 */
	int sortMode=-1;
	/**
	 * Empty means no category filter, so no sortId parameter is sent with goods requests.
	 */
	String sortId ="";
	HttpClient httpClient;
	public LoadingDialog loadingDialog;
	
	LoginChecker loginChecker;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_fragment4, container, false);
		recyclerView =  (IRecyclerView) view.findViewById(R.id.iRecyclerView);
		dropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu);
		adapter = new F4_IRecyclerAdapter(getActivity(), goodsList);
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(
				getActivity()));
		recyclerView.setLoadMoreFooterView(R.layout.layout_irecyclerview_load_more_footer);
		recyclerView.setRefreshHeaderView(R.layout.layout_irecyclerview_refresh_header);
		loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
		
		recyclerView.setIAdapter(adapter);
        
        
        // The menu list views are created here and must exist before setupDropDownListeners
        // attaches click handlers to them.
        setupDropDownMenu();
        setupDropDownListeners();
        
        // Filled after setupDropDownMenu has handed this same list to the sort adapter.
        sortOptions.add(new FilterItem("从低到高"));
        sortOptions.add(new FilterItem("从高到低"));
        loginChecker=new LoginChecker(getActivity());
        // First load asks for page 1 with no category; the category list is fetched by its own
        // request.
        loadGoods();
        requestCategories();
        sortMode=-1;
		
		return view;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Item, order, refresh and load-more listeners are attached on every resume rather than in
		// onCreateView.
		setupItemListeners();
		
	}
	public void setupItemListeners(){
		setupRefreshListeners();
		adapter.setItemClickListener(new F4_IRecyclerAdapter.ItemClickListener() {
					
					@Override
					public void onItemClick(View v, int position) {
						// positions count the recycler view's two header rows
						Intent intent=new Intent(getActivity(),F4_CommodDetail.class);
						intent.putExtra("title",goodsList.get(position-2).getName());
						intent.putExtra("id", goodsList.get(position-2).getId());
						startActivity(intent);
						  } 
				});
		adapter.setOrderClickListener(new F4_IRecyclerAdapter.OrderClickListener() {
			
			@Override
			public void onOrderClick(View v, int position) {
				// Ordering needs a login; otherwise the login screen is opened with intotype 7.
				if(loginChecker.isLoggedIn()){
					Intent intent=new Intent(getActivity(),F4_ConfirmOrderActivity.class);
					// Opens order confirmation for a single unit of the tapped item, with intotype
					// 0.
					intent.putExtra("intotype", 0);
					intent.putExtra("waresId", goodsList.get(position-2).getId());
					intent.putExtra("quantityOfGoods", "1");
					startActivity(intent);
				}else{
					openLoginActivity(7);
				}
			}
		});
	}
	
	public void setupDropDownMenu(){
		 //init category menu
        categoryListView = new ListView(getActivity());
        categoryListView.setVerticalScrollBarEnabled(false);
        categoryListView.setDivider(null);
        categoryListView.setDividerHeight(0);
        categoryAdapter = new FilterAdapter(getActivity(), categories);
        categoryListView.setAdapter(categoryAdapter);

        //init sort menu
        sortListView = new ListView(getActivity());
        sortListView.setVerticalScrollBarEnabled(false);
        sortListView.setDivider(null);
        sortListView.setDividerHeight(0);
        sortAdapter = new FilterAdapter(getActivity(), sortOptions);
        sortListView.setAdapter(sortAdapter);
        
       
        
        //init dropdownview
        dropDownViews.clear();
        dropDownViews.add(categoryListView);
        dropDownViews.add(sortListView);
        
        //init content view
        placeholderView = new TextView(getActivity());
        placeholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeholderView.setGravity(Gravity.CENTER);
        placeholderView.setTextSize(20);

        //init dropdownview
        dropDownMenu.setDropDownMenu(Arrays.asList(dropDownTitles), dropDownViews, placeholderView);
        
        
		
	}
	
	public void setupDropDownListeners(){
		  //listener
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A category pick restarts at page 1; since neither flag is set, handler case 1
                // replaces the list instead of appending. The catch-all entry clears sortId, so
                // later refreshes and load-mores stop filtering.
                dropDownMenu.setTabText(categories.get(position).getName());
                dropDownMenu.closeMenu();
                
                currentPage=1;
                Map<String, String> map=new HashMap<>();
                map.put("page", "" + currentPage);
                if(!("查询所有".equals(categories.get(position).getName()))){
                	sortId = categories.get(position).getId();
                	map.put("sortId", "" + sortId);
                	
                }else{
                	sortId ="";
                }
                requestGoods(map);
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	FilterItem selectItem;
            	if(position==0){
            		selectItem = sortOptions.get(0);
            	}else{
            		selectItem = sortOptions.get(position);
            	}
                dropDownMenu.setTabText(selectItem.getName());
                dropDownMenu.closeMenu();
                // Sorts the rows already shown; storing position in sortMode makes
                // parseGoodsResponse sort each later page the same way before it is appended.
                Collections.sort(goodsList, new SortComparator(position));
                sortMode=position;
                adapter.notifyDataSetChanged();
            }
        });
	}
	
	public void loadGoods(){
		
		Map<String, String> map=new HashMap<>();
		map.put("page", "" + currentPage);
		// Carries the chosen category, so load-more pages stay within it.
		if(!sortId.equals("")){
			map.put("sortId", "" + sortId);
		}
		requestGoods(map);
		
	}
	
	
	/**
	 * Shows the loading dialog and sends the request; when offline it takes the error path with a
	 * toast. The response is parsed in the callback and reaches the views through handler.
	 */
	public void requestGoods(Map<String, String> map){
		httpClient = HttpClient.getInstance();
		if(!HttpClient.isNetworkAvailable(getActivity())){
			// The offline path goes through handler case 0, so the load-more and refresh flags and
			// currentPage are rolled back as for a failed request.
			handler.obtainMessage(0, "网络未连接！").sendToTarget();
			return;
		}else{
			loadingDialog = LoadingDialog.show(getActivity(), "正在加载...",
					true, false);
			httpClient.post(AppConstants.WARE_URL,
					map, new HttpClient.HttpCallback() {
						
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							// The parser does not touch views; it reports the outcome through
							// handler.
							String result = response.body().string();
							Log.e("Fragment4", "success--------" + result);
							parseGoodsResponse(result);
							
						}
						
						@Override
						public void onFailure(Call call, IOException e) {
							// A failed call becomes handler case 0, with the exception message as
							// the toast text.
							Log.e("Fragment4", "fail--------" + e.getMessage());
							Message message = handler.obtainMessage();
							message.what = 0;
							message.obj = e.getMessage();
							handler.sendMessage(message);
							
						}
					});
		}
	}
	public void requestCategories(){
		httpClient = HttpClient.getInstance();
		// Offline here only shows a toast; no loading dialog has been opened to dismiss.
		if(!HttpClient.isNetworkAvailable(getActivity())){
			showToast("网络未连接！");
			return;
		}else{
			httpClient.get(AppConstants.WARES_SORT_URL,
					new HttpClient.HttpCallback() {
						
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							final String result = response.body().string();
							Log.e("Fragment4", "success-gettype-------" + result);
							// Parsed on the UI thread, where the lists it fills are read.
							handler.post(new Runnable() {
								@Override
								public void run() {
									parseCategoryResponse(result);
								}
							});
							
						}
						
						@Override
						public void onFailure(Call call, IOException e) {
							Log.e("Fragment4", "fail--gettype------" + e.getMessage());
							Message message = handler.obtainMessage();
							message.what = 0;
							message.obj = e.getMessage();
							handler.sendMessage(message);
							
						}
					});
		}

		
		
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// 网络请求报错
				if (null != loadingDialog) {
					loadingDialog.dismiss();
				}
				// Undoes a failed load-more: hides the footer, clears the flag and steps
				// currentPage back.
				if (isLoadingMore) {
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
					isLoadingMore=false;
					// The page that failed is asked for again by the next load-more.
					currentPage--;
				}
				if(isRefreshing){
					recyclerView.setRefreshing(false);
					isRefreshing=false;
				}
				
				showToast((String) msg.obj);
				Log.e("handler", "handler----" + msg.obj);
				break;

			case 1:
				if (null != loadingDialog) {
					loadingDialog.dismiss();
				}
				// Replace unless this is a plain load-more. Example: load-more for page 2 has
				// isLoadingMore true and isRefreshing false, so page 2 rows are appended after
				// page 1; a refresh or category change clears first.
				if(!isLoadingMore||isRefreshing){
					goodsList.clear();
					adapter.notifyDataSetChanged();
				}
				
				if (isLoadingMore) {
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
					isLoadingMore=false;
				}
				if(isRefreshing){
					recyclerView.setRefreshing(false);
					isRefreshing=false;
				}
				goodsList.addAll(pendingGoods);
				pendingGoods.clear();
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// The categories list was already rebuilt by parseCategoryResponse on this same
				// thread.
				categoryAdapter.notifyDataSetChanged();
				break;
			

			}

		};
	};
	public void parseGoodsResponse(String result){
		// Obtained up front so each path, success or exception, sends exactly one message.
		Message message = handler.obtainMessage();
		try{
			JSONObject jsonObj=new JSONObject(result);
			// Code 1 is success; any other code sends the server's msg as the error toast.
			if(jsonObj.getInt("code")==1){
				pendingGoods.clear();
				JSONObject dataObj=jsonObj.getJSONObject("data");
				// Read before the rows, so the load-more bound updates even when the page holds no
				// rows.
				totalPages=dataObj.getInt("totalPages");
		    	// Checks the serialized data text for the key; without it pendingGoods stays empty
		    	// and the message is still a success, which clears the list on a replace.
		    	if(dataObj.toString().contains("rows")){
		    		JSONArray rowsArray=dataObj.getJSONArray("rows");
					for (int i=0;i<rowsArray.length();i++){
						OrderItem item=new OrderItem();
						JSONObject object=rowsArray.getJSONObject(i);
						item.setId(object.getString("id"));
						item.setName(object.getString("name"));
						JSONObject waresDetail=object.getJSONObject("waresDetail");
						item.setImage(waresDetail.getString("image"));
						item.setPrice(waresDetail.getString("price"));
						// Discounts are optional per item and read only when the key name appears
						// in the detail text.
						if(waresDetail.toString().contains("discounts")){
							item.setDiscounts(waresDetail.getString("discounts"));
						}
						
						
						pendingGoods.add(item);
						
					}
		    	}
				// Only the new page is sorted, before handler appends or substitutes it.
				if(sortMode !=-1){
					Collections.sort(pendingGoods, new SortComparator(sortMode));
				}
				message.what=1;
			}else{
				message.what=0;
				message.obj=jsonObj.getString("msg");
			}
		}catch (Exception e) {
			message.what=0;
			message.obj=e.getMessage();
		}
		handler.sendMessage(message);
	}
	public void parseCategoryResponse(String result){
		Message message = handler.obtainMessage();
		try {
			JSONObject jsonObj=new JSONObject(result);
			if(jsonObj.getInt("code")==1){
				JSONArray dataArray=jsonObj.getJSONArray("data");
				
				// Rebuilt from scratch on each response; the catch-all entry with no id is always
				// first, so menu position 0 means all categories.
				categories.clear();
				categories.add(new FilterItem("查询所有"));
				for(int i=0;i<dataArray.length();i++){

					JSONObject typeObject=dataArray.getJSONObject(i);
					FilterItem typeItem=new FilterItem();
					typeItem.setId(typeObject.getString("id"));
					typeItem.setName(typeObject.getString("name"));
					categories.add(typeItem);
				}
				
				message.what = 2;
			}else{
				message.what = 0;
				message.obj=jsonObj.getString("msg");
			}
		} catch (Exception e) {
			message.what = 0;
			message.obj=e.getMessage();
		}
		
		// dispatchMessage handles the message at once on the current thread; handler.post has
		// already moved this call onto handler's thread.
		handler.dispatchMessage(message);
	}
	public void showToast(String message) {
		// A null message, such as an exception without one, or a fragment detached from its
		// activity shows nothing.
		if (message != null) {
			if (this.getActivity() != null) {
				Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	public void setupRefreshListeners(){
		recyclerView.setOnRefreshListener (new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh always asks for page 1 with the current category; handler clears the
				// list because isRefreshing is set.
				currentPage=1;
				Map<String, String> map=new HashMap<>();
				map.put("page", "1");
				if(!sortId.equals("")){
					map.put("sortId", "" + sortId);
				}
				isRefreshing=true;
				requestGoods(map);
			}
		});
		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Example: with totalPages 3 and currentPage 3 it stops with a toast; at
				// currentPage 2 it moves to 3 and loadGoods sends page 3 with the current sortId.
				if((totalPages==1)||(currentPage >=totalPages)){
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.GONE);
					showToast("已经是最后一页了！");
					Log.e("setLoadmore", "setLoadmore==================aa===" + totalPages+"   "+currentPage);
					return;
				}else{
					currentPage++;
					isLoadingMore=true;
					Log.e("setLoadmore", "setLoadmore================bb=====" + totalPages+"   "+currentPage);
					loadMoreFooter.setStatus(LoadMoreFooterView.FooterStatus.LOADING);
					loadGoods();
					
					
				}
			}
			
		});
		
	}
	/**
	 * Passes the caller's code as the intotype extra; the only caller here uses 7.
	 */
	public void openLoginActivity(int type){
		Intent intent=new Intent(getActivity(),LoginActivity.class);
		intent.putExtra("intotype", type);
		startActivity(intent);
	}
	/**
	 * Does nothing when the menu view does not exist yet or is already closed.
	 */
	public void closeDropDownMenu(){
		 if(dropDownMenu !=null && dropDownMenu.isShowing()){
         	dropDownMenu.closeMenu();
         }
	}
}
