/*
 * Lets the user pick an address on a Baidu map and hands the choice back over EventBus. The first
 * good location fix centres the map. After that, whenever the map settles, its centre is
 * reverse-geocoded. The result rebuilds addressItems as a "当前位置" header, the centre address, a
 * "附近位置" header and nearby POIs, which poiAdapter shows. Typing asks for suggestions limited to
 * the city in cityView. Picking a suggestion, or tapping an address row, runs a city POI search
 * that replaces the list. The confirm button posts addressItems.get(1) and closes the screen, and
 * AddressEvent posts update the city label.
 */
package com.jaltanix.homehelper.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import order.AddressEvent;
import order.LocationEvent;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.jaltanix.homehelper.adapter.PoiAddressAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is its own listener for geocoder, POI-search and suggestion callbacks, and for
 * clicks on the back, confirm and city views, so all results come back to the methods below.
 */
public class CheckMapActivity extends AppCompatActivity implements View.OnClickListener,OnGetGeoCoderResultListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener{

    /**
     * Text form of the last marker position, written by moveToLatLng and showMarker. onCreate sets
     * it to "" so it is never null.
     */
    String latitude;
    String longitude;

    ImageView backButton;
    TextView makeSureButton;

    private MapView mapView;
    public LocationClient locationClient;
    /**
     * Registered with locationClient in onCreate unless edit mode supplied saved coordinates, so
     * the device fix is only used when there is no position to restore.
     */
    private MyLocationListener locationListener = new MyLocationListener();
    BitmapDescriptor markerIcon ; // 定位图标描述


    /**
     * Set to 0 in onCreate and passed to every city search. This private field is not changed
     * anywhere in the class, so each search asks for page index 0.
     */
    private int pageNum;
    private TextView cityView;
    private AutoCompleteTextView searchKeyView;
    /**
     * Replaced by a new adapter each time onGetSuggestionResult runs; this first one starts empty.
     */
    private ArrayAdapter<String> suggestionAdapter;                 // 配合关键字输出匹配
    List<String> suggestionKeys ;
    private int searchInCityMode;


    GeoCoder geoCoder ;

    BaiduMap baiduMap ;

    RecyclerView poiRecyclerView ;
    PoiAddressAdapter poiAdapter ;


    /**
     * The list that poiAdapter displays. Rows built with type 1 and a text are headers; rows with
     * type 2 are selectable addresses. Index 1 is the row the confirm button posts.
     */
    List<LocationEvent> addressItems ;

    /**
     * Moves 0 → 1 when an address row starts a city search. In addPoiItems, 1 adds a leading
     * "当前位置" header and moves to 2. At 2, a "附近位置" header is inserted after the first result and
     * the state returns to 0.
     */
    int headerState ;            // 0  默认状态下  1 选择城市模式下,还未为添加两个heaer   2
    private PoiSearch poiSearch;
    private SuggestionSearch suggestionSearch;


    /**
     * Guards the one-time centring. The location listener and showMyLocation both clear it, so
     * later fixes do not move the map again.
     */
    Boolean firstLocate = true;
    /**
     * Set only from intent extras in edit mode. Used, together with city, to choose the initial
     * city label.
     */
    String province ; //得到市，或者直辖市，或者名称

    String city ;

    /**
     * Read from the "isedit" extra and defaults to false. It decides whether saved city and
     * coordinates are restored instead of waiting for a location fix.
     */
    boolean isEdit ;

    /**
     * Saved coordinates passed in edit mode. When both are non-empty the map opens there, and the
     * location listener is never registered.
     */
    String latitudeStr ;
    String longitudeStr ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_check_map);

        latitude = "";
        longitude = "";

        pageNum = 0 ;
        headerState = 0 ;

        makeSureButton = (TextView)findViewById(R.id.makesure);
        backButton = (ImageView)findViewById(R.id.backbtn);
        backButton.setOnClickListener(this);
        makeSureButton.setOnClickListener(this);


        // Uses the same coordinate system requested from the location client
        // (setCoorType("gcj02")), so fixes can be placed on the map directly.
        SDKInitializer.setCoordType(CoordType.GCJ02);
        mapView = (MapView)findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();

        // The permission dialog is asynchronous; setup continues straight away without waiting for
        // the answer.
        requestLocationPermissions();


        // Must exist before initLocationOption configures it and before onResume calls start().
        locationClient = new LocationClient(getApplicationContext());
        initLocationOption();


        isEdit = getIntent().getBooleanExtra("isedit",false) ;

        // 地图点击事件
        baiduMap.setOnMapClickListener(mapClickListener);

        // While the map moves, the marker follows the centre. When movement ends, the centre is
        // reverse-geocoded, which refills the address list. Animations started by moveToLatLng
        // also fire these callbacks.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                Log.e("onMapStatusChange","point----"+mapStatus.target.latitude+"   "+mapStatus.target.longitude);
                // Uses showMarker, which only redraws the marker and does not move the camera, so
                // updating the marker does not start another status change.
                showMarker(mapStatus.target.latitude,mapStatus.target.longitude) ;
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                Log.e("onMapStatusChangeFinish","point----"+status.target.latitude+"   "+status.target.longitude);
                showMarker(status.target.latitude,status.target.longitude) ;
                LatLng ptCenter = new LatLng(status.target.latitude, status.target.longitude);
                ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(ptCenter);
                // The answer arrives in onGetReverseGeoCodeResult, which rebuilds addressItems
                // around this point.
                geoCoder.reverseGeoCode(reverseGeoCodeOption);
            }
        });


        // Order matters. initPoiSearch creates poiAdapter, which setItemClickListener uses, and it
        // looks up cityView, which the edit branch below writes.
        initPoiSearch();
        initGeoCoder();
        setItemClickListener();


        if(isEdit){
             city = getIntent().getStringExtra("city");
             province = getIntent().getStringExtra("province");

            // Chooses the city label. For example, a province of "北京市" ends in 市 and is shown as
            // is, and a value containing 行政区 is also shown as is. Anything else, such as a value
            // ending in 省, falls back to the city extra.
            if(province!=null&&!province.equals("")&&province.substring(province.length()-1,province.length()).equals("市")){
                cityView.setText(province);
            }
            else if(province!=null&&!province.equals("")&&province.contains("行政区")){
                cityView.setText(province)  ;
            }
            else{
                cityView.setText(city);
            }

            latitudeStr = getIntent().getStringExtra("latitudestr") ;
            longitudeStr = getIntent().getStringExtra("longitudestr") ;

            // Both coordinates must be non-empty to restore the saved point. Otherwise the first
            // device fix positions the map.
            if(latitudeStr!=null&&!latitudeStr.equals("")&&longitudeStr!=null&&!longitudeStr.equals("")){
                moveToLatLng(Double.parseDouble(latitudeStr),Double.parseDouble(longitudeStr));
            }
            else{
                // The client itself is started in onResume. Until a listener is registered, fixes
                // are not handled by this activity.
                locationClient.registerLocationListener(locationListener);
            }
        }
        else{
            locationClient.registerLocationListener(locationListener);
        }

        // 注册事件分发作用，注意别忘记解除绑定
        EventBus.getDefault().register(this);
    }


    //地址搜索类, 包括 反正地理编码 还有 地址 经纬度转地址
    public void initGeoCoder(){
        // Reverse-geocode results come back to this activity's onGetReverseGeoCodeResult; forward
        // results go to onGetGeoCodeResult.
        geoCoder = GeoCoder.newInstance() ;
        geoCoder.setOnGetGeoCodeResultListener(this);
    }


    /**
     * Creates the POI and suggestion search clients and wires the search box and the result list.
     * cityView, searchKeyView and poiAdapter are read by many other methods, so this must run in
     * onCreate before any of them.
     */
    public void initPoiSearch(){
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        searchInCityMode = 0 ;

        cityView = (TextView) findViewById(R.id.city);
        cityView.setOnClickListener(this);
        try{
            searchKeyView = (AutoCompleteTextView) findViewById(R.id.searchkey);
        }catch (Exception e){
            Log.e("exception","e----"+e.getMessage());
        }


        suggestionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        searchKeyView.setAdapter(suggestionAdapter);
        // A threshold of 1 lets the dropdown open after a single typed character.
        searchKeyView.setThreshold(1);

        searchKeyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text, such as after the box is cleared, sends no request and leaves the
                // previous suggestions in place.
                if (charSequence.length() <= 0) {
                    return;
                }

                /**
                 * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
                 */
                suggestionSearch
                        .requestSuggestion((new SuggestionSearchOption())
                                .keyword(charSequence.toString()).city(cityView.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        suggestionKeys = new ArrayList<String>() ;
        addressItems = new ArrayList<LocationEvent>() ;
        // The adapter is given this same list object. Later clear and add calls on addressItems,
        // followed by notifyDataSetChanged, refresh the view without creating a new adapter.
        poiAdapter = new PoiAddressAdapter(CheckMapActivity.this,addressItems) ;

        poiRecyclerView = (RecyclerView) findViewById(R.id.recyclerview) ;
        //1、绑定布局管理器LayoutManager
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //2、绑定适配器 Apdapter
        poiRecyclerView.setAdapter(poiAdapter) ;
    }



    /**
     * Taps on type-2 rows search the current city for that row's name. Header rows (type 1) do
     * nothing.
     */
    public void setItemClickListener(){
        poiAdapter.setClickListener(new PoiAddressAdapter.PoiItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LocationEvent item = addressItems.get(position);
                if(item.getType() == 2){
                    // State 1 makes the next addPoiItems start the list with a "当前位置" header; see
                    // the trace there.
                    headerState = 1 ;                    //设置header 状态选择模式。
                    searchInCityMode = 1 ;
                    String cityString =  cityView.getText().toString();
                    // Results arrive in onGetPoiResult, which clears the list and calls
                    // addPoiItems.
                    poiSearch.searchInCity(new PoiCitySearchOption().city(cityString)
                            .keyword(item.getName())
                            .pageNum(pageNum)
                            .scope(1));
                }

            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the MapView and restarts location updates. After the first
        // handled fix firstLocate is false, so fixes received after a resume are only logged by
        // the listener.
        mapView.onResume();
        locationClient.start();
    }

    /**
     * Shows the SDK's built-in location dot with a custom icon. It centres the map at zoom 19.5
     * only while firstLocate is still true, then clears the flag.
     */
    public void showMyLocation(BDLocation location){
        baiduMap.setMyLocationEnabled(true);
        // 构造定位数据
        MyLocationData  locationData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();

        // 设置定位数据
        baiduMap.setMyLocationData(locationData);

        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka) ;
        //设置定位的相关配置
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,false,markerIcon);

        baiduMap.setMyLocationConfiguration(configuration);

        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        if (firstLocate) {
            firstLocate = false;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(19.5f);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On success, removes all overlays, drops one marker at the geocoded point and pans there
        // without changing the zoom. On failure, a toast is shown and the map is left as is.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址有误或者不存在
            Toast.makeText(CheckMapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        } else {
            baiduMap.clear();
            baiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            String strInfo = String.format("纬度：%s 经度：%s", result.getLocation().latitude, result.getLocation().longitude);
            Log.e("GeoCodeDemo", "onGetGeoCodeResult = " + result.toString());
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址有误或者不存在
            Toast.makeText(CheckMapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
        } else {
            // The list is rebuilt from scratch as [当前位置 header, centre address, 附近位置 header,
            // POIs…]. This keeps the centre address at index 1, the row the confirm button posts.
            addressItems.clear();
            addressItems.add(new LocationEvent(1,"当前位置"));

            LocationEvent item = new LocationEvent();
            // The semantic description, such as a "near a landmark" phrase, becomes the row title;
            // the formatted address becomes the detail line.
            item.setName(reverseGeoCodeResult.getSematicDescription());
            item.setAddress(reverseGeoCodeResult.getAddress());
            item.setLatitude(reverseGeoCodeResult.getLocation().latitude);
            item.setLongitude(reverseGeoCodeResult.getLocation().longitude);
            item.setProvince(reverseGeoCodeResult.getAddressDetail().province);
            item.setCity(reverseGeoCodeResult.getAddressDetail().city);
            item.setDistrict(reverseGeoCodeResult.getAddressDetail().district);
            // Type 2 makes the row tappable in setItemClickListener and distinguishes it from
            // header rows.
            item.setType(2);
            addressItems.add(item);

            List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
            addressItems.add(new LocationEvent(1,"附近位置"));
            addPoiItems(poiList);
            Log.e("GeoCodeDemo", "ReverseGeoCodeResult = " + "坐标反编码");
        }
    }

    /**
     * Appends rows to addressItems; callers decide whether to clear first. Trace for a list-row
     * search (state 1, list cleared): add 当前位置 (size 1, state 2); i=0 adds r0 (size 2); i=1 sees
     * size 2 and state 2, so it adds 附近位置, sets state 0, then adds r1. The result is [当前位置, r0,
     * 附近位置, r1, …].
     */
    public void addPoiItems(List<PoiInfo> poiList){

        if(headerState == 1){
            addressItems.add(new LocationEvent(1,"当前位置"));
            headerState = 2 ;
        }

        for(int i=0;i<poiList.size();i++){
            LocationEvent item = new LocationEvent();
            PoiInfo poiItem = poiList.get(i);
            // Used for a typed search with state 0 on a cleared list: a 附近位置 header comes first,
            // giving [附近位置, r0, r1, …], so r0 sits at index 1. With only one result in state 2,
            // the i=1 branch never runs and the state stays 2.
            if(i==0&&addressItems.size()==0){
                addressItems.add(new LocationEvent(1,"附近位置"));
            }
            // This fires only in city-search header mode, when exactly two entries precede the
            // second result. It also ends that mode, so the next reverse-geocode refill does not
            // add an extra "当前位置" header.
            if(i==1&&addressItems.size()==2&&headerState==2){
                addressItems.add(new LocationEvent(1,"附近位置"));
                headerState = 0 ;
            }
            item.setName(poiItem.name);
            item.setProvince(poiItem.province);
            item.setCity(poiItem.city);
            item.setDistrict(poiItem.area);
            item.setAddress(poiItem.address);
            item.setLatitude(poiItem.location.latitude);
            item.setLongitude(poiItem.location.longitude);
            item.setType(2);
            addressItems.add(item);
        }
        // A single refresh after all rows are added updates the RecyclerView through the shared
        // list.
        poiAdapter.notifyDataSetChanged();
    }



    /**
     * Records the point, replaces every overlay with one marker and animates to zoom 19.5. The
     * animation ends in onMapStatusChangeFinish, which reverse-geocodes the new centre, so a map
     * tap also refreshes the address list.
     */
    public void moveToLatLng(double latitude,double longitude){
        this.latitude = ""+latitude;
        this.longitude = ""+longitude;
        baiduMap.clear();
        LatLng latLng = new LatLng(latitude, longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.img_mark);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        //在地图上添加Marker，并显示
        baiduMap.addOverlay(option);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(19.5f).build());
        baiduMap.animateMapStatus(u);
        bitmap.recycle();
    }

    /**
     * Same marker replacement as moveToLatLng but without moving the camera. It runs on every
     * status change, so the marker tracks the centre while the map is dragged.
     */
    public void showMarker(double latitude,double longitude){
        this.latitude=""+latitude;
        this.longitude = ""+longitude;
        baiduMap.clear();
        LatLng latLng = new LatLng(latitude, longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.img_mark);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        //在地图上添加Marker，并显示
        baiduMap.addOverlay(option);
        bitmap.recycle();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {

        // A null result or RESULT_NOT_FOUND shows a toast and keeps the current list. Other errors
        // only log. Only NO_ERROR replaces the list.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(CheckMapActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiList = poiResult.getAllPoi();
            // Clearing first makes a search result replace the list. addPoiItems then adds headers
            // according to headerState.
            addressItems.clear();
            addPoiItems(poiList);
        } else {
            Log.e("GeoCodeDemo", "onGetPoiResult = " + "poi搜索");
        }
    }

    /**
     * This overload does nothing; detail results are handled by the PoiDetailSearchResult overload
     * below.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
        // Each detail entry that is not null is shown as a short toast of the form "name:
        // address". An empty or null list shows a single "no results" toast instead.
        if (poiDetailSearchResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(CheckMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {
            List<PoiDetailInfo> poiDetailInfoList = poiDetailSearchResult
                    .getPoiDetailInfoList();
            if (null == poiDetailInfoList || poiDetailInfoList.isEmpty()) {
                Toast.makeText(CheckMapActivity.this, "抱歉，检索结果为空", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            for (int i = 0; i < poiDetailInfoList.size(); i++) {
                PoiDetailInfo poiDetailInfo = poiDetailInfoList.get(i);
                if (null != poiDetailInfo) {
                    Toast.makeText(CheckMapActivity.this,
                            poiDetailInfo.getName() + ": "
                                    + poiDetailInfo.getAddress(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null result keeps the previous suggestions in the dropdown.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        suggestionKeys.clear();
        // Entries with a null key are skipped, so the dropdown only holds real keywords.
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null) {
                suggestionKeys.add(info.key);
            }
        }
        // A new adapter is built over suggestionKeys on each result. suggestionKeys is cleared and
        // refilled in place next time.
        suggestionAdapter = new ArrayAdapter<String>(CheckMapActivity.this, android.R.layout.simple_dropdown_item_1line, suggestionKeys);
        searchKeyView.setAdapter(suggestionAdapter);
        suggestionAdapter.notifyDataSetChanged();

        // Replaced on every suggestion result. AutoCompleteTextView writes the chosen suggestion
        // into the box before calling this, so searchKeywordInCity reads the selected keyword from
        // the box.
        searchKeyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String poiSuggestName = suggestionKeys.get(i);
                searchKeywordInCity();
            }
        });

    }

    /**
     * Searches the labelled city for the box text, starting at page pageNum. headerState is not
     * touched, so with state 0 the result list becomes [附近位置, r0, r1, …].
     */
    public void searchKeywordInCity(){
        searchInCityMode = 1 ;
        String cityString = cityView.getText().toString();
        String keyString = searchKeyView.getText().toString();
        poiSearch.searchInCity(new PoiCitySearchOption().city(cityString)
                .keyword(keyString)
                .pageNum(pageNum)
                .scope(1));
    }


    /**
     * When a POI marker drawn by this overlay is tapped, it looks up the POI by index and requests
     * its details by uid. The details then appear as toasts in onGetPoiDetailResult. Returning
     * true marks the tap as handled.
     */
    private class PoiClickOverlay extends PoiOverlay {

        PoiClickOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            poiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poi.uid));
            return true;
        }
    }



    /**
     * Handles location fixes from locationClient; only the first successful GPS or network fix has
     * any effect.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            double latitude = location.getLatitude();//获取纬度信息
            double longitude = location.getLongitude();//获取经度信息
            // The accuracy radius is cut to an int and later used as the reverse-geocode radius;
            // for example, 35.7 becomes 35.
            int scanSpanTime = (int) location.getRadius();//定位精度半径

            String coorType = location.getCoorType();//获取坐标类型
            int errorCode = location.getLocType();
            Log.e("CheckMapActivity","CheckMapActivity==============="+latitude+"    "+longitude+"   "+scanSpanTime+"  "+errorCode);

            // 仅在GPS或网络定位成功且是首次定位时处理
            if(location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation){
                if(firstLocate){
                    // moveToLatLng places the marker and starts an animation, and setMapStatus
                    // then jumps to the same view at once. The animation's finish handler may
                    // reverse-geocode again.
                    moveToLatLng(location.getLatitude(),location.getLongitude());
                    firstLocate = false;
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(19.5f).build());
                    baiduMap.setMapStatus(u);
                    // Stops polling after the first good fix. The point is reverse-geocoded
                    // directly, so the list fills without waiting for the map to settle.
                    locationClient.stop();
                    LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
                    // 反地理编码查询
                    ReverseGeoCodeOption nnn = new ReverseGeoCodeOption().location(ptCenter).radius(scanSpanTime);
                    geoCoder.reverseGeoCode(nnn);
                }
            }

        }
    }

    public void initLocationOption() {

        LocationClientOption option = new LocationClientOption();
        //设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);

        option.setCoorType("gcj02");//设置返回经纬度坐标类型
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；

        option.setScanSpan(3000);//设置发起定位请求的间隔，int类型，单位ms

        option.setOpenGps(true);//设置是否使用gps

        option.setLocationNotify(true);//设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位服务进程

        option.SetIgnoreCacheException(false);//设置是否收集Crash信息

        // 设置true 在手机模拟位置时可以返回地点描述
        option.setEnableSimulateGps(false);

        // These options must be set before locationClient.start(), which first happens in
        // onResume.
        locationClient.setLocOption(option);//设置定位参数

    }

    /**
     * android 6.0以上需要动态申请权限
     */
    public void requestLocationPermissions() {
        //创建一个列表 用来存储请求的权限
        List<String> permissionList = new ArrayList<>();
        //检查是否已经有某权限
        //如果没有，则添加到列表
        //最后一次性进行请求
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        //判断列表是否为空
        if (!permissionList.isEmpty()) {
            // Only permissions not yet granted are requested, and nothing is shown when all four
            // are already held. Request code 1 is the code handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("onRequest","onRequestPermissionsResult============aaaa") ;
        // Request code 1 matches the one used by requestLocationPermissions.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //权限被拒绝了
                }
                break;
            default:
        }
    }





    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.backbtn:
            {
                this.finish();
            }
            break;
            case R.id.city: {
                // SelectAddressActivity is started without a result request. getAddress updates
                // the city label whenever an AddressEvent is posted.
                Intent intent = new Intent(this, SelectAddressActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.makesure:{
                // With at least two rows, index 1 is posted as a LocationEvent. After a reverse
                // geocode that is the centre address; after a city search it is the first result.
                // With fewer rows nothing is posted, but the screen still closes.
                if(addressItems.size()>1){
                    EventBus.getDefault().post(addressItems.get(1));
                }
                this.finish();
            }
            break;
        }
    }



    // 地图点击监听器
    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            Log.e("onMapClick","point----"+latLng.latitude+"   "+latLng.longitude);
            moveToLatLng(latLng.latitude,latLng.longitude) ;
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            Log.e("onMapPoiClick","point----"+mapPoi.getPosition().latitude+"   "+mapPoi.getPosition().longitude);
            moveToLatLng(mapPoi.getPosition().latitude,mapPoi.getPosition().longitude) ;
            return false;
        }
    } ;


    @Override
    protected void onDestroy() {
        // Stops location updates, destroys the search clients, clears overlays and destroys the
        // MapView. It then unregisters from EventBus so no further AddressEvent reaches this
        // finished activity.
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
        poiSearch.destroy();
        suggestionSearch.destroy();
        baiduMap.clear() ;
        mapView.onDestroy();

        // 注销，注意别忘记
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }



    /**
     * Runs on the main thread (ThreadMode.MAIN), so the label can be updated directly. The address
     * is split on single spaces, and the first token decides the label: a token containing 香港, 澳门
     * or 市 is used itself. If it contains 省, the third token is used instead. Otherwise the third
     * token is used if it contains 市 or if there are exactly six tokens. If none of these match,
     * the label is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAddress(AddressEvent messageEvent) {
        Log.e("","messageEvent======"+messageEvent.getAddress());
        String address = messageEvent.getAddress() ;
        String str[] = address.split(" ") ;
        if(str.length>0){
            if (str[0].contains("香港")) {
                cityView.setText(str[0]);
            } else if (str[0].contains("澳门")) {
                cityView.setText(str[0]);
            } else if (str[0].contains("市")) {
                cityView.setText(str[0]);
            }

            else if (str[0].contains("省")) {
                cityView.setText(str[2]);
            } else if (str[2].contains("市")) {
                cityView.setText(str[2]);
            }

            else if(str.length==6){
                cityView.setText(str[2]);
            }
        }

    }






}
