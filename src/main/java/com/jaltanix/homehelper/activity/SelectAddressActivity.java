/*
 * Drives a three-level region picker: provinces load on start, a province tap loads its cities,
 * and a city tap loads its counties, each shown in its own RecyclerView. Replies are parsed on the
 * main thread into the matching list and reported to one Handler, whose codes 1, 2 and 3 re-set
 * the province, city or county adapter, while other codes only close the loading dialog. The
 * chosen address leaves through EventBus as an AddressEvent string of names and ids, and the
 * screen then finishes.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import order.AddressEvent;
import order.Region;

import com.jaltanix.homehelper.adapter.F5_CityAdapter;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAddressActivity extends AppCompatActivity {
    TextView titleText, provinceText, cityText, countyText;
    ImageView backButton;
    RecyclerView provinceRecycler, cityRecycler, countyRecycler;
    F5_CityAdapter provinceAdapter, cityAdapter, countyAdapter;
    /**
     * Filled by the parse methods and read by position in the click listeners; each list is passed
     * to its adapter when the adapter is created.
     */
    List<Region> provinces, cities, counties;
    HttpClient httpClient;
    /**
     * Ids of the current choice at each level, written by the click listeners and joined into the
     * posted AddressEvent text.
     */
    String provinceId = "", cityId = "", countyId = "";
    public LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        SysApplication.getInstance().addActivity(this);
        titleText = findViewById(R.id.firsttitle);
        backButton = findViewById(R.id.backbtn);
        titleText.setText(getResources().getString(R.string.please_select));
        provinceText = findViewById(R.id.provicetv);
        cityText = findViewById(R.id.citytv);
        countyText = findViewById(R.id.countytv);
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        counties = new ArrayList<>();
        provinceRecycler = findViewById(R.id.province_recycler);
        cityRecycler = findViewById(R.id.city_recycler);
        countyRecycler = findViewById(R.id.county_recycler);
        provinceRecycler.setLayoutManager(new LinearLayoutManager(this));
        cityRecycler.setLayoutManager(new LinearLayoutManager(this));
        countyRecycler.setLayoutManager(new LinearLayoutManager(this));
        provinceAdapter = new F5_CityAdapter(this, provinces);
        cityAdapter = new F5_CityAdapter(this, cities);
        countyAdapter = new F5_CityAdapter(this, counties);
        provinceRecycler.setAdapter(provinceAdapter);
        cityRecycler.setAdapter(cityAdapter);
        countyRecycler.setAdapter(countyAdapter);
        // Only the province list shows at first; the city and county lists appear on the first
        // province tap and the first city tap.
        cityRecycler.setVisibility(View.GONE);
        countyRecycler.setVisibility(View.GONE);
        httpClient = HttpClient.getInstance();
        setListeners();
        // Needs httpClient and the listeners set above; the province list is loaded once per
        // creation.
        loadProvinces(AppConstants.PROVINCE_ALL_URL);
    }

    /**
     * Requests the URL with GET and hands the reply text to parseProvinces; only onCreate calls
     * it, with AppConstants.PROVINCE_ALL_URL.
     */
    public void loadProvinces(final String URL) {
        // Without a network, nothing is shown and no request is made, so the list stays empty.
        if (HttpClient.isNetworkAvailable(this)) {
            loadingDialog = LoadingDialog.show(this, "0...", true, false);
            httpClient.get(URL, new HttpClient.HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("SelectAddressActivity", "fail--------" + e.getMessage());
                    // A failure is sent as code 0 with the exception text, and the handler does
                    // nothing with it beyond closing the dialog.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    Log.e("SelectAddressActivity", "success--------" + result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseProvinces(result);
                        }
                    });
                }
            });
        }
    }

    /**
     * A level of 1 loads cities and any other value loads counties. The target list is cleared on
     * the UI thread just before it is parsed, and the adapter is reset as the handler gets the
     * result.
     */
    public void loadSubRegions(final String URL, final int level, Map<String, String> map) {
        if (HttpClient.isNetworkAvailable(this)) {
            // Each request shows a new dialog and stores it in loadingDialog; the handler
            // dismisses whatever that field holds when a reply arrives.
            loadingDialog = LoadingDialog.show(this, "0...", true, false);
            httpClient.post(URL, map, new HttpClient.HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("SelectAddressActivity", "fail--------" + e.getMessage());
                    // Same failure path as the province load: code 0 only closes the dialog, and
                    // the list that was cleared on the tap stays empty.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String result = response.body().string();
                    Log.e("SelectAddressActivity", "success--------" + result);
                    // Parsed on the UI thread, where the lists it fills are read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (level == 1) {
                                cities.clear();
                                parseCities(result);
                            } else {
                                counties.clear();
                                parseCounties(result);
                            }
                        }
                    });
                }
            });
        }
    }

    public void parseProvinces(String result) {
        Message msg = handler.obtainMessage();
        try {
            JSONObject jsonObject = new JSONObject(result);
            Region region;
            // The code is checked before data is read, so a reply whose code is not 1 yields code
            // 0 with no message; rows are appended without clearing the list first.
            if (jsonObject.getInt("code") == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i ++) {
                    region = new Region();
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Each entry becomes a Region built from provinceId and province; a missing
                    // key in any entry throws, the catch sends 0, and rows added before it stay in
                    // the list.
                    region.setId(object.getString("provinceId"));
                    region.setName(object.getString("province"));
                    provinces.add(region);
                }
                msg.what = 1;
            } else {
                msg.what = 0;
            }
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        // dispatchMessage runs handleMessage at once on this thread, which is the main thread
        // because the parse was posted.
        handler.dispatchMessage(msg);
    }

    public void parseCities(String result) {
        Message msg = handler.obtainMessage();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // data is read before the code check, so a reply without a data array sends 0 with the
            // exception message whatever its code is.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Region region;
            if (jsonObject.getInt("code") == 1) {
                for (int i = 0; i < jsonArray.length(); i ++) {
                    region = new Region();
                    JSONObject object = jsonArray.getJSONObject(i);
                    // City rows use the cityId and city keys; the caller cleared the list just
                    // before, so it holds only this province's cities.
                    region.setId(object.getString("cityId"));
                    region.setName(object.getString("city"));
                    cities.add(region);
                }
                msg.what = 2;
            } else {
                msg.what = 0;
            }
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        handler.dispatchMessage(msg);
    }

    public void parseCounties(String result) {
        Message msg = handler.obtainMessage();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Region region;
            if (jsonObject.getInt("code") == 1) {
                for (int i = 0; i < jsonArray.length(); i ++) {
                    region = new Region();
                    JSONObject object = jsonArray.getJSONObject(i);
                    // County rows use the areaId and area keys, mirroring parseCities but with
                    // code 3 on success.
                    region.setId(object.getString("areaId"));
                    region.setName(object.getString("area"));
                    counties.add(region);
                }
                msg.what = 3;
            } else {
                msg.what = 0;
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
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    provinceRecycler.setAdapter(provinceAdapter);
                    break;
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    cityRecycler.setAdapter(cityAdapter);
                    break;
                case 3:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    countyRecycler.setAdapter(countyAdapter);
                    break;
                default:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private void setListeners() {
        provinceAdapter.setOnItemClickListener(new F5_CityAdapter.CityClickListener() {
            @Override
            public void onCityClick(View view, int position) {
                // Picking a province resets everything below it: the city and county labels are
                // blanked, and both lists are emptied and refreshed at once so that stale rows
                // vanish while new cities load.
                cityRecycler.setVisibility(View.VISIBLE);
                provinceText.setText(provinces.get(position).getName());
                // The id is kept for the event; the name comes from the tapped row and also drives
                // the check below.
                provinceId = provinces.get(position).getId();
                cityText.setText("");
                countyText.setText("");
                if (cities.size() > 0) {
                    cities.clear();
                    cityAdapter.notifyDataSetChanged();
                }
                if (counties.size() > 0) {
                    counties.clear();
                    countyAdapter.notifyDataSetChanged();
                }
                // Hong Kong and Macau are returned at province level without loading cities
                if (provinceText.getText().toString().contains("香港") || provinceText.getText().toString().contains("澳门")) {
                    // The event text is the province name and id separated by a space, so province
                    // A with id 7 gives "A 7".
                    EventBus.getDefault().post(new AddressEvent(provinceText.getText().toString() + " " + provinceId));
                    finish();
                } else {
                    Map<String, String> map = new HashMap<>();
                    // The province id is sent as proId, and level 1 routes the reply into the city
                    // list.
                    map.put("proId", provinces.get(position).getId());
                    loadSubRegions(AppConstants.CITY_PRO_URL, 1, map);
                }
            }
        });
        cityAdapter.setOnItemClickListener(new F5_CityAdapter.CityClickListener() {
            @Override
            public void onCityClick(View view, int position) {
                countyRecycler.setVisibility(View.VISIBLE);
                cityId = cities.get(position).getId();
                // Only counties are reset here; the province choice and the city list stay as they
                // are.
                if (counties.size() > 0) {
                    counties.clear();
                    countyAdapter.notifyDataSetChanged();
                }
                cityText.setText(cities.get(position).getName());
                countyText.setText("");
                Map<String, String> map = new HashMap<>();
                map.put("cityId", cities.get(position).getId());
                // Level 2 makes loadSubRegions clear and fill the county list.
                loadSubRegions(AppConstants.AREA_CITY_URL, 2, map);
            }
        });
        countyAdapter.setOnItemClickListener(new F5_CityAdapter.CityClickListener() {
            @Override
            public void onCityClick(View view, int position) {
                // The county tap completes the address: the event text joins six fields with
                // spaces, so province A id 1, city B id 2 and county C id 3 give "A 1 B 2 C 3".
                countyId = counties.get(position).getId();
                countyText.setText(counties.get(position).getName());
                // The names are read back from the header labels, which the province and city taps
                // filled.
                String province = provinceText.getText().toString();
                String city = cityText.getText().toString();
                String county = countyText.getText().toString();
                EventBus.getDefault().post(new AddressEvent(province + " " + provinceId + " " + city + " " + cityId + " " + county + " " + countyId));
                finish();
            }
        });
        // Back finishes the screen without posting anything, so no AddressEvent is sent.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
