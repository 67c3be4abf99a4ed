/*
 * Shows the device's position on a Baidu map, fetches nearby service workers and service items for
 * that position, and lets the user choose a service and a time before ordering. onCreateView
 * starts the static location client. Each accepted fix goes to updateLocation, which calls
 * uploadLocation until dataLoaded is true. The HTTP response is posted to messageHandler,
 * parseAuntResponse refills the static nearbyAunts and serviceItems lists, and a what 1 message
 * sets dataLoaded and redraws markers. onResume clears dataLoaded so the next fix fetches again,
 * and the chosen serviceId/serviceName drive the order and detail buttons.
 */
package com.jaltanix.homehelper.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import order.AuntLocation;
import order.ServiceItem;
import bean.order;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.jaltanix.homehelper.activity.ConfirmOrderActivity;
import com.jaltanix.homehelper.activity.F3_ServiceDetailActivity;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.LoginChecker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment3 extends Fragment implements View.OnClickListener, OnDateSetListener {
    /**
     * Static and shared by every instance of this fragment; onCreateView stops any previous client
     * before replacing it.
     */
    public static LocationClient locationClient;
    private TimePickerDialog timePickerDialog;
    private MapView mapView = null;
    BitmapDescriptor markerIcon;
    int locationCount = 0;
    TextView selectServiceText, selectTimeText;
    LinearLayout placeOrderLayout;
    BaiduMap baiduMap;
    TextView lookDetailText, priceText;
    public LoadingDialog loadingDialog;
    /**
     * Only the first accepted fix moves the camera; it is not reset in onResume.
     */
    Boolean firstLocate = true;

    HttpClient httpHelper;
    /**
     * False until a response parses with code 1; while false, every accepted fix sends another
     * nearby request.
     */
    boolean dataLoaded;
    private LocationListener locationListener = new LocationListener();
    /**
     * Rebuilt on each drawAuntMarkers call and passed whole to addOverlays.
     */
    List<OverlayOptions> markerOptions = new ArrayList<>();
    /**
     * Filled by parseAuntResponse and read by drawAuntMarkers; being static, it outlives the view.
     */
    public static List<AuntLocation> nearbyAunts = new ArrayList<>();
    /**
     * Filled by parseAuntResponse; its order is the order of names in showServiceDialog, so a
     * dialog index maps straight back to an item.
     */
    public static List<ServiceItem> serviceItems = new ArrayList<>();
    LoginChecker loginChecker;
    /**
     * An empty string means no service is chosen yet; the place-order and look-detail clicks both
     * check for it.
     */
    String serviceId = "", serviceName = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the layout holding the MapView is inflated.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_fragment3, container, false);
        mapView = (MapView) view.findViewById(R.id.bmapView);

        baiduMap = mapView.getMap();
        // The permission request does not block, so the location client below starts whatever the
        // user answers.
        requestLocationPermissions();
        // locationClient is static, so each new view stops and replaces the shared client.
        if (locationClient != null) locationClient.stop();
        locationClient = new LocationClient(getContext().getApplicationContext());//定位初始化
        // Must run after locationClient is assigned, because initLocationOption sets the options
        // on that field.
        initLocationOption();
        locationClient.registerLocationListener(locationListener);//注册定位监听接口
        locationClient.start();      //开始定位

        selectServiceText = (TextView) view.findViewById(R.id.select_service);
        selectTimeText = (TextView) view.findViewById(R.id.select_time);
        placeOrderLayout = (LinearLayout) view.findViewById(R.id.place_order_layout);
        lookDetailText = (TextView) view.findViewById(R.id.lookdetail);
        priceText = (TextView) view.findViewById(R.id.price);

        selectServiceText.setOnClickListener(this);
        selectTimeText.setOnClickListener(this);
        placeOrderLayout.setOnClickListener(this);
        lookDetailText.setOnClickListener(this);
        loginChecker = new LoginChecker(getActivity());
        // Registration here is paired with the unregister in onDestroyView. setServiceType is
        // delivered on the main thread.
        EventBus.getDefault().register(this);
        return view;
    }


/** 定位结果监听
 * */
    public class LocationListener extends BDAbstractLocationListener {
        /** @param bdLocation 获取地理位置信息 */
       @Override
        public void onReceiveLocation (BDLocation bdLocation) {
            double lat = bdLocation.getLatitude();//lat代表纬度!!!!!!!!!!!!!!!!!!!

            double longt = bdLocation.getLongitude();//long代表经度!!!!!!!!!!!
            float r = bdLocation.getRadius();
            String s_t = bdLocation.getCoorType();
            int locType = bdLocation.getLocType();
            Log.e("onReceiveLocation", "onReceiveLocation===============" + lat + "    " + longt
                    + "   " + r + "  " + bdLocation.getLocType());
            // Only GPS, cached, offline and network fixes go on to updateLocation; failed fixes
            // touch neither the map nor the nearby-worker request.
            if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeCacheLocation
                    || locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeOffLineLocationNetworkFail
                    || locType == BDLocation.TypeNetWorkLocation) {
                updateLocation(bdLocation);
            }
        }
    }

    /**
     * 配置定位参数
     */
    public void initLocationOption() {
        // Battery_Saving mode with a 3000 ms scan span means a new fix, and possibly a new
        // request, about every three seconds while running.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置低功耗模式
        option.setCoorType("bd09ll");               //设置返回值的坐标类型为百度经纬度坐标
        option.setScanSpan(3000);              //每3000毫秒定位1次
        option.setOpenGps(true);          //打开GPS
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);//主进程被kill,停止定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
    }
    /**
    * 以当前位置请求附近的服务人员及服务项目
    * @param url 请求地址
     * */
    public void uploadLocation(String url) {
        // With no network only a toast is shown; dataLoaded stays false, so the next fix tries
        // again.
        httpHelper = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(getActivity())) {
            httpHelper.get(url, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // Only the body string crosses to messageHandler, which parses it and updates
                    // the lists.
                    final String aunts = response.body().string();
                    Log.e("Fragment3", "success--------" + aunts);
                    // Parsed on the UI thread, where the lists it fills are read.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseAuntResponse(aunts);
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("Fragment3", "fail--------" + e.getMessage());
                    // Failure is reported as what 0 with the exception text. dataLoaded is not
                    // touched, so the next fix sends a new request.
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            });
        } else {
            showToast("无网络");
        }
    }

     @Override
     public void onResume()
    {
         super.onResume();
        // Restarts the fix count; the map view's lifecycle calls are mirrored here and in onPause.
        locationCount = 0;
        mapView.onResume();
        //重置为false，下次定位时重新请求附近数据
        dataLoaded = false;
    }

    public void updateLocation(BDLocation location) {
        // Each fix refreshes the my-location layer with the new coordinates and the custom marker
        // icon.
        baiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(location.getRadius()).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        baiduMap.setMyLocationData(locData);// 设置定位数据
        //自定义图标
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL ,false ,markerIcon);   //当前地位模式: 罗盘/跟随态/一般态, 是否允许方向信息, 自定义标记
        baiduMap.setMyLocationConfiguration(config);
        LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());   //根据经纬度坐标,定位
        // Centers at zoom 18 on the first fix only. Later fixes move the location marker but leave
        // the camera where the user put it.
        if (firstLocate) {
            firstLocate = false;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latlng).zoom(18.0f);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        locationCount++;
       // A fix that arrives while an earlier request is still pending also sends a request, since
       // dataLoaded changes only after a successful parse.
       if (!dataLoaded) {
           // lg comes before lat. For example, 116.40 and 39.91 give NEAR_SERVERS_URL +
           // "lg=116.40&lat=39.91". The constant must already end with the query separator.
           String url = AppConstants.NEAR_SERVERS_URL + "lg=" + location.getLongitude() + "&lat=" + location.getLatitude();
           Log.e("F3_Around_Aunt_Location", "F3_Around_Aunt_Location----" + url);
           uploadLocation(url);
       }
    }

    public void drawAuntMarkers()
    {

        // One descriptor is shared by every worker marker.
        BitmapDescriptor bdA = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_marka);  //构建MarkerOption，用于在地图上添加Marker
        // The option list and the map's markers are rebuilt here, so workers no longer near go.
        markerOptions.clear();
        baiduMap.clear();
        for (int i = 0; i < nearbyAunts.size(); i++) {   //nearbyAunts为附近服务人员定位集合
            // Workers with no lat or lg are skipped. LatLng takes latitude first, the opposite of
            // the lg-then-lat order in the request URL.
            if (nearbyAunts.get(i).getLat() == null || nearbyAunts.get(i).getLg() == null) continue;
            // Double.parseDouble throws NumberFormatException on a non-numeric coordinate, and
            // nothing in this method catches it.
            LatLng point =new LatLng(Double.parseDouble(nearbyAunts.get(i).getLat()), Double.parseDouble(nearbyAunts.get(i).getLg()));//服务人员的经纬度
            OverlayOptions option2 = new MarkerOptions().position(point).visible(true).icon(bdA);
            markerOptions.add(option2);
        }
        Log.e("", "posList---------" + nearbyAunts.size() + "      " + markerOptions.size());
        // With no valid workers nothing is added, so the cleared map shows no worker markers.
        if (markerOptions.size() > 0) {
            baiduMap.addOverlays(markerOptions);               //在地图上批量添加
        }

    }

    /**
     * @param auntLocationRes 服务器返回的附近服务人员及服务项目JSON
     */
    public void parseAuntResponse(String auntLocationRes) {
        // Runs on messageHandler's looper thread, as the flag change and marker drawing do, so the
        // lists are not changed while the map or dialog reads them. what 1 means parsed; what 0
        // means failed, with the reason in obj.
        Message msg = messageHandler.obtainMessage();

        try {
            // Expected shape: code, msg, and data holding a servers array (userId, workId, lg,
            // lat, distance) and a serveWork array (id, name, price). Any missing key throws
            // JSONException and ends in the what 0 branch.
            JSONObject responseJson = new JSONObject(auntLocationRes);
            // getString throws if msg is absent, so a code 1 reply without msg is still treated as
            // a failure.
            String message = responseJson.getString("msg");
            int code = responseJson.getInt("code");
            // Only code 1 counts as success; any other code sends what 0 with the server's msg.
            if ( code == 1) {
                JSONObject dataJson = responseJson.getJSONObject("data");
                JSONArray serversJsonArray = dataJson.getJSONArray("servers");
                // Cleared before refilling. If an entry fails partway, the list keeps only the
                // entries already read and no markers are redrawn.
                nearbyAunts.clear();
                for (int i = 0; i < serversJsonArray.length(); i++) {
                    AuntLocation page = new AuntLocation();
                    JSONObject serverJson = serversJsonArray.getJSONObject(i);
                    page.setUserId(serverJson.getString("userId"));
                    page.setWorkId(serverJson.getString("workId"));
                    page.setLg(serverJson.getString("lg"));
                    page.setLat(serverJson.getString("lat"));
                    page.setDistance(serverJson.getString("distance"));
                    nearbyAunts.add(page);
                }
                JSONArray serversArray = dataJson.getJSONArray("serveWork");
                // serviceItems is replaced only after every server entry parsed; a failure there
                // leaves the old service list in place.
                serviceItems.clear();
                for (int j = 0; j < serversArray.length(); j++) {
                    ServiceItem serviceItem = new ServiceItem();
                    JSONObject servObject = serversArray.getJSONObject(j);
                    serviceItem.setId(servObject.getString("id"));
                    serviceItem.setName(servObject.getString("name"));
                    serviceItem.setPrice(servObject.getString("price"));
                    serviceItems.add(serviceItem);
                }
               msg.what = 1;
           }else {
                msg.what = 0;
                msg.obj = responseJson.getString("msg");
            }
        }
        catch (Exception e){
            msg.what = 0;
            msg.obj = e.getMessage();
        }

        // dispatchMessage runs handleMessage right away on the calling thread, unlike the queued
        // sendMessage in onFailure.
        messageHandler.dispatchMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                default:
                    break;
                case 0:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    if (msg.obj != null)
                    Log.e("handler", "" + msg.obj);
                    break;
                case 1:
                    // Set before drawing, so a later fix sends no request even if drawing fails.
                    dataLoaded = true;
                    drawAuntMarkers();
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.select_time:
                showTimePicker();
                break;
            case R.id.select_service:
                showServiceDialog();
                break;
            case R.id.place_order_layout:    //下单
                // A user who is not logged in goes to the login screen with type 7 instead of
                // ordering.
                if (loginChecker.isLoggedIn())  {
                    if (serviceId == null || serviceId.equals("")) {
                        showToast("请先选择服务项目");
                    }else {
                        // Only the service id is passed on; the chosen time in selectTimeText is
                        // not added to the intent.
                        intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                        intent.putExtra("serviceid", serviceId);
                        startActivity(intent);
                    }
                } else startLoginActivity(7);

                break;
            case R.id.lookdetail:
                // With no service chosen, the click is ignored.
                if(serviceId != null && !serviceId.equals("")) {
                    intent = new Intent(getActivity(), F3_ServiceDetailActivity.class);
                    intent.putExtra("title", serviceName);
                    intent.putExtra("id", serviceId);
                    startActivity(intent);
                }
                break;
        }
    }

    public void showTimePicker() {

        // The minimum is the current time, so the picker cannot go into the past. Type.ALL shows
        // year through minute, and the chosen value comes back through onDateSet because the
        // callback is this fragment.
        timePickerDialog = new TimePickerDialog.Builder().setCallBack(this).setCancelStringId("取消").setSureStringId("确认")
                .setTitleStringId("请选择时间").setYearText("年").setMonthText("月").setDayText("日").setHourText("时").setMinuteText("分").setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis()).setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(com.jzxiang.pickerview.R.color.timepicker_dialog_bg))
                .setType(Type.ALL).setWheelItemTextNormalColor(getResources().getColor(com.jzxiang.pickerview.R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(com.jzxiang.pickerview.R.color.timepicker_toolbar_bg)).setWheelItemTextSize(12).build();

        timePickerDialog.show(getFragmentManager(), "aaa");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (locationClient != null)
            locationClient.stop();    //结束定位sdk服务
        baiduMap.clear();      //清除覆盖物
        mapView.onDestroy();      //释放地理交互mapView
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so a recreated view does not register
        // twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long l) {
        // l is epoch milliseconds from the picker, shown with the pattern in dateFormat.
        selectTimeText.setText(formatTime(l));
    }

    //展示选择项目列表
    public void showServiceDialog()
    {
        //创建一个列表对话框
        if (serviceItems.size() > 0) {
            // Names are copied in list order, so which indexes both items and serviceItems.
            String items[] = new String[serviceItems.size()];
            for (int i = 0; i < serviceItems.size(); i++) {
                items[i] = serviceItems.get(i).getName();
            }
            AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());
            listDialog.setTitle("请选择服务");
            listDialog.setIcon(R.mipmap.ic_launcher);
            listDialog.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which 下标从0开始
                    serviceName = serviceItems.get(which).getName();
                    serviceId = serviceItems.get(which).getId();
                    // The price is shown only for a choice made here; setServiceType leaves
                    // priceText unchanged.
                    priceText.setText(serviceItems.get(which).getPrice());
                    selectServiceText.setText(serviceName);
                    lookDetailText.setVisibility(View.VISIBLE);
                }
            });
            listDialog.create().show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setServiceType(order event) {
        // Expects "name id" split by a space. For example, "Cleaning 12" gives name Cleaning and
        // id 12. A name with a space shifts fields ("Deep Clean 12" gives id "Clean"), and a value
        // with no space throws at x[1].
        if (event.getServiceType() != null && !event.getServiceType().equals(" ") ) {
            String x[] = event.getServiceType().split(" ");
            serviceName = x[0];
            serviceId = x[1];
            selectServiceText.setText(serviceName);
            lookDetailText.setVisibility(View.VISIBLE);
        }

    }
    public String formatTime(long time) {

        // Formats in the device's default time zone with the shared dateFormat.
        Date d = new Date(time);
        return dateFormat.format(d);
    }
    // 动态申请定位等所需权限
    public void requestLocationPermissions() {
        // Only permissions not yet granted are collected, so nothing is requested once all four
        // are held.
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionList.isEmpty()) {    //若有未赋予的权限则申请
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            // Request code 1 is the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getActivity(), permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("onRequest", "onRequestPermissionsResult============aaaa");
        switch (requestCode) {
            case 1:
                // The first result is read into a local, but no further action is taken on it.
                int i = grantResults[0];
                break;
        }
    }
    public void startLoginActivity(int type) {
        Intent  intent = new Intent(getActivity(), LoginActivity.class);
        // The intotype extra tells the login screen which flow called it; onClick passes 7.
        intent.putExtra("intotype", type);
        startActivity(intent);
    }

    public void showToast(String content) {
        // Does nothing for null text or when the fragment has no activity.
        if (content != null && getActivity() != null)
            Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }
}
