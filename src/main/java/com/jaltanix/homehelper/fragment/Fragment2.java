/*
 * Drives the category tab: a left list of categories and a two-column grid on the right with the
 * services of the selected category. The category list comes from one request started in
 * onCreateView; parseSorts fills sortList and gives the first category the popular services from
 * the same payload, while any other category's services are fetched by loadServicesBySort the
 * first time it is shown. A category whose service list is null triggers that fetch, and a
 * non-null one, even if empty, is shown from memory. Parse results reach the handler through
 * dispatchMessage, with what 0 for errors, 1 after the category list and 2 after one category's
 * services.
 */
package com.jaltanix.homehelper.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import order.ClassCategory;
import order.ClassInfo;

import com.jaltanix.homehelper.activity.CommodityServiceDetailActivity;
import com.jaltanix.homehelper.activity.MainActivity_two;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.adapter.F2_ClassServiceAdapter;
import com.jaltanix.homehelper.adapter.F2_listRecyclerAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类
 */

public class Fragment2 extends Fragment implements View.OnClickListener {

    HttpClient requestHelper;
    //两个循环框
    RecyclerView leftRecycler; //左边栏
    RecyclerView rightRecycler; //右边栏
    F2_ClassServiceAdapter classAdapter;    //左边栏Adapter
    F2_listRecyclerAdapter serviceListAdapter;   //显示右边栏的service列表
    //左边栏数据
    List<ClassCategory> sortList = new ArrayList<>();
    /**
     * Reference to the list being built; each parse creates a new list and hands it to a single
     * category, so no two categories share a list.
     */
    List<ClassInfo> popularServices; //当前分类下的服务列表

    //当前选中的分类位置
    int selectedIndex;
    boolean loaded;

    public LoadingDialog loadingDialog; //加载等待对话框

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can come after the fragment has left its activity.
            if (getActivity() == null) return;
            switch (msg.what) {

                // obj holds either the server's msg field or the exception text.
                case 0:
                    //出错提示及关闭对话框
                    showToast((String) msg.obj);
                    if (loadingDialog != null) loadingDialog.dismiss();
                    break;
                case 1:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    // Setting the adapter again makes the left list redraw from the refilled
                    // sortList.
                    leftRecycler.setAdapter(classAdapter);
                    // A recommended category from MainActivity_two takes precedence; if its id
                    // matches no entry in sortList, this branch shows nothing on the right.
                    if (MainActivity_two.recommendCategory != null){
                        Log.e("showHotKeyClass", "showHotKeyClass---------3");
                        selectHotClass();
                    }else{
                        //显示服务
                        showServices();
                    }
                    break;
                case 2:
                    // Redisplays the category selected now, which can differ from the one whose
                    // reply arrived; if that category is still unloaded, showServices starts its
                    // fetch.
                    if (loadingDialog != null) loadingDialog.dismiss();
                    //显示服务
                    showServices();
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment2, container, false);
        requestHelper = HttpClient.getInstance();

        rightRecycler = (RecyclerView) view.findViewById(R.id.right_recyclerView);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2); //参数2表示的是两列显示
        rightRecycler.setLayoutManager(mLayoutManager);

        leftRecycler = (RecyclerView) view.findViewById(R.id.recyclerview);
        leftRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the same sortList object that parseSorts clears and refills in
        // place.
        classAdapter = new F2_ClassServiceAdapter(getActivity(), sortList);
        leftRecycler.setAdapter(classAdapter);
        // loadSorts is called only here, so the category list is fetched once per view creation.
        bindClassClicks();

        //载入类列表
        loadSorts();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume","onResume---------");
        // While sortList is still empty, selectHotClass does nothing and the selection is left to
        // the handler's case 1; later resumes reapply the recommended category.
        selectHotClass();
    }

    /****
     * 绑定左边栏分类的点击  classAdapter.selectedPosition
     ****/
    public void bindClassClicks() {
        classAdapter.setOnItemClickListener(new F2_ClassServiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // The adapter's highlight and the fragment's own index both move before
                // showServices reads selectedIndex.
                classAdapter.selectedPosition = position;
                selectedIndex = position;
                classAdapter.notifyDataSetChanged();  //点击左边栏的才显示右边栏的
                showServices();
            }
        });

    }

    /**
     * Requires sortList to contain selectedIndex. A non-null service list, even an empty one, is
     * shown at once; null means it was never loaded, and the fetch started here comes back to this
     * method through case 2.
     */
    public void showServices() {
        //显示右边栏内容
        if (sortList.get(selectedIndex).getServiceList() != null) {
            Log.e("showService", "showService--------not null===" + sortList.get(selectedIndex).getName()+"   "+selectedIndex);
            //显示右边栏推荐服务列表
            serviceListAdapter = new F2_listRecyclerAdapter(getActivity(), sortList.get(selectedIndex).getServiceList());
            rightRecycler.setAdapter(serviceListAdapter);

            serviceListAdapter.notifyDataSetChanged();
            Log.e("showService", "showService--------ss---"+selectedIndex);
            // With a recommended category active, the left highlight and scroll follow
            // selectedIndex so the chosen category stays in view.
            if (MainActivity_two.recommendCategory != null){
                classAdapter.selectedPosition = selectedIndex;
                classAdapter.notifyDataSetChanged();
                leftRecycler.scrollToPosition(selectedIndex);
            }
            //设置了操作绑定
            serviceListAdapter.setOnItemClickListener(new F2_listRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                //进入服务详情页面
                Log.e("","setF2OnItemClilckListener=========="+((ClassInfo) sortList.get(selectedIndex).getServiceList().get(position)).getId());
                    Intent intent = new Intent(getActivity(), CommodityServiceDetailActivity.class);
                    // The listener looks up sortList by selectedIndex at tap time, which matches
                    // the grid on screen because every path sets selectedIndex before calling
                    // showServices.
                    intent.putExtra("id", ((ClassInfo) sortList.get(selectedIndex).getServiceList().get(position)).getId());
                    intent.putExtra("title", ((ClassInfo) sortList.get(selectedIndex).getServiceList().get(position)).getName());
                    startActivity(intent);
                }
            });

        } else {
            Log.e("showService", "showService--------is null");
            //尚未加载，按分类id请求服务列表
            loadServicesBySort(sortList.get(selectedIndex).getId());
        }
    }

    /****
     * 加载和解析分类列表********
     ****/
    public void loadSorts(){
        // The dialog is shown before the connectivity check, so the offline branch closes it
        // itself.
        loadingDialog = LoadingDialog.show(getActivity(), "正在加载...", true, false);
        String url = AppConstants.SERVE_SORTS_URL;
        Log.e("getData", "getData-------------"+url);
        if (HttpClient.isNetworkAvailable(getActivity())){
            requestHelper.get(url, new HttpClient.HttpCallback(){
                @Override
                public void onResponse(Call call, Response response) throws IOException{
                    final String result = response.body().string();
                    Log.e("Fragment2_getClassSort", "success--------"+result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseSorts(result);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("Fragment2_getClassSort", "fail--------"+e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();        //错误信息
                    handler.sendMessage(msg);
                }
            });
        }else {
            loadingDialog.dismiss();
            showToast("网络未连接！");
        }
    }
    /**
     * An empty sort array makes sortList.get(0) throw, and the catch turns that into a what 0
     * message, so case 1 runs only when at least one category exists.
     */
    public void parseSorts(String result){
        Message msg = handler.obtainMessage();
        try {
            JSONObject root = new JSONObject(result);
            Integer code = root.getInt("code");
            if (code ==1){
                //先清空集合
                sortList.clear();

                JSONObject dataObj = root.getJSONObject("data");
                JSONArray sorts = dataObj.getJSONArray("sort");
                //遍历加入到集合
                for (int i = 0; i < sorts.length(); i++) {
                    ClassCategory sort = new ClassCategory();
                    JSONObject sortItem = sorts.getJSONObject(i);
                    sort.setId(sortItem.getString("id"));
                    sort.setName(sortItem.getString("name"));
                    // The category named 热门 gets no icon; for the others, image, when present,
                    // overwrites the value taken from icon.
                    if (!sort.getName().equals("热门")){
                        if (sortItem.has("icon")){
                            sort.setIcon(sortItem.getString("icon"));
                        }
                        if (sortItem.has("image")){
                            sort.setIcon(sortItem.getString("image"));
                        }
                    }
                    sortList.add(sort);
                }
                //热门服务，放在第一个分类下
                JSONArray popularArray = dataObj.getJSONArray("popular");
                popularServices = new ArrayList<>();
                for (int i = 0; i < popularArray.length(); i++) {
                    ClassInfo classServices = new ClassInfo();
                    JSONObject popularItem = popularArray.getJSONObject(i);
                    classServices.setId(popularItem.getString("id"));
                    classServices.setCode(popularItem.getString("code"));
                    classServices.setName(popularItem.getString("name"));
                    popularServices.add(classServices);
                }
                // The popular services become the first category's list, so index 0 already has a
                // non-null list and never needs loadServicesBySort after this parse.
                sortList.get(0).setServiceList(popularServices);
                msg.what=1;        //解析成功，取消加载标志
            }else{
                msg.what = 0;        //解析出错，取消加载标志
                msg.obj = root.getString("msg");    //错误信息
            }
        } catch (Exception ex) {
            msg.what = 0;        //解析出错，加取消加载标志
            msg.obj = ex.getMessage();    //错误信息
        }
        handler.dispatchMessage(msg);
    }


    //加载分类下的服务列表
    public void loadServicesBySort(String sortId) {
        // Plain concatenation, so SERVES_URL must already end with "?" or "&".
        String url = AppConstants.SERVES_URL + "sortId=" + sortId;
        // The reply belongs to the category selected now, even if another is tapped meanwhile.
        final int sortIndex = selectedIndex;
        //显示正在加载
        loadingDialog = LoadingDialog.show(getActivity(), "正在加载...", true, false);
        Log.e("getSingleService", "getSingleService-------------"+url);
        //访问
        if (HttpClient.isNetworkAvailable(getActivity())){
            requestHelper.get(url, new HttpClient.HttpCallback(){
                @Override
                public void onResponse(Call call, Response response) throws IOException{
                    final String result = response.body().string();
                    Log.e("F2_getSingleService", "success--------"+result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseServices(result, sortIndex);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("F2_getSingleService", "fail--------"+e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();        //错误信息
                    handler.sendMessage(msg);
                }
            });
        }else{
            loadingDialog.dismiss();
            showToast("网络未连接！");
        }
    }
    //解析分类中的服务列表数据并显示
    public void parseServices(String result, int sortIndex){
        // A data array of length zero still stores an empty, non-null list, so that category is
        // not fetched again and shows an empty grid.
        Message msg = handler.obtainMessage();
        try {
            JSONObject root = new JSONObject(result);
            Integer code = root.getInt("code");
            if (code ==1){
                JSONArray dataArray = root.getJSONArray("data");
                //遍历加入到集合
                popularServices = new ArrayList<>();
                if (dataArray.length() > 0){
                    for (int i = 0; i < dataArray.length(); i++) {
                        ClassInfo classServices = new ClassInfo();
                        JSONObject serviceItem = dataArray.getJSONObject(i);
                        classServices.setId(serviceItem.getString("id"));
                        classServices.setCode(serviceItem.getString("code"));
                        classServices.setName(serviceItem.getString("name"));
                        popularServices.add(classServices);
                    }
                }

                //加载过了就加入至sort
                sortList.get(sortIndex).setServiceList(popularServices);
                msg.what=2;        //解析成功，取消加载标志
            }else{
                msg.what = 0;        //解析出错，取消加载标志
                msg.obj = root.getString("msg");    //错误信息
            }
        } catch (Exception ex) {
            msg.what = 0;        //解析出错，加取消加载标志
            msg.obj = ex.getMessage();    //错误信息
        }
        handler.dispatchMessage(msg);
    }


    //显示Toast信息
    public void showToast(String msg) {
        // There is no null check here; calls from the handler happen only after its getActivity
        // check has passed.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Looks for the recommended category's id in sortList; on a match it selects, shows and
     * highlights that category, and with no match or an empty list it changes nothing.
     * recommendCategory is not cleared here, so each call reapplies it.
     */
    public void selectHotClass() {
        if (MainActivity_two.recommendCategory != null && sortList.size()>0 ){
            String sortId = MainActivity_two.recommendCategory.getId();
            for (int i = 0; i < sortList.size(); i++) {
                if (sortId.equals(sortList.get(i).getId())) {
                    selectedIndex = i;
                    showServices();
                    Log.e("showHotKeyClass", "showHotKeyClass---------1");
                    classAdapter.selectedPosition = i;
                    classAdapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }
}
