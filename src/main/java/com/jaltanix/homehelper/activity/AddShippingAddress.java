/*
 * Lets the user enter a shipping address, either a new one or an edit of an AddressEvent2 passed
 * in the intent, and posts it to the server. A place picked on the map screen comes back as a
 * LocationEvent through EventBus. getLocation then fills the address text and coordinates, and
 * loadRegion asks the server for the province, city and area codes that validateInput requires and
 * submitAddress sends. Results of both requests become messages for handler, which dismisses the
 * loading dialog, shows toasts and closes the screen once an address is saved. The isSubmitting
 * flag blocks a second save until a result arrives or the offline check clears it.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import order.AddressEvent2;
import order.LocationEvent;

import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.SysApplication;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddShippingAddress extends AppCompatActivity implements
        View.OnClickListener {

    TextView titleView;
    ImageView backButton;
    EditText receiverInput;
    EditText phoneInput;
    EditText detailInput;
    EditText postcodeInput;
    LinearLayout addressLayout;
    TextView selectAddressView;
    Button saveButton;
    Switch defaultSwitch;
    ImageView locationButton;
    TextView longitudeView;
    TextView latitudeView;
    /**
     * Sent as isDefault, "1" or "0". It starts at 0 and only the switch listener changes it, also
     * when an edited address sets the switch.
     */
    int defaultFlag;
    /**
     * Read from the "isedit" extra. It selects the edit title, the prefilled fields, the modify
     * URL with the address id, and the extras passed to the map screen.
     */
    boolean isEdit;
    /**
     * Set when a save request is built. handler clears it on any result, and sendRequest clears it
     * at once when there is no network.
     */
    boolean isSubmitting;
    AddressEvent2 address;
    /**
     * Display names of the edited address. They feed the selected-area text and the map extras,
     * and a map pick does not update them.
     */
    String savedProvince;
    String savedCity;
    String savedDistrict;
    /**
     * Region codes sent as province, city and area. They come from the edited address or from the
     * loadRegion reply. For a new address they stay empty until a map pick is resolved, so
     * validateInput rejects a save before that.
     */
    String province = "";
    String city = "";
    String district = "";
    /**
     * Set only from an edited address; when it is blank the area text falls back to the joined
     * saved names.
     */
    String addressExtend = "";
    /**
     * Kept as the full strings sent to the server; the values on screen are rounded copies.
     */
    String latitude = "";
    String longitude = "";
    /**
     * Read from the USER_TABLE preferences, defaulting to an empty string, and sent with every
     * request.
     */
    String token = "";
    String account = "";
    /**
     * Each request shows a new dialog and stores it here, and handler dismisses whichever one is
     * current.
     */
    public LoadingDialog loadingDialog;
    LocationEvent location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shipping_address);
        SysApplication.getInstance().addActivity(this);
        titleView = (TextView) findViewById(R.id.firsttitle);
        backButton = (ImageView) findViewById(R.id.backbtn);
        receiverInput = (EditText) findViewById(R.id.receiver);
        phoneInput = (EditText) findViewById(R.id.receiverrphone);
        detailInput = (EditText) findViewById(R.id.detail_address);
        postcodeInput = (EditText) findViewById(R.id.postcode);
        addressLayout = (LinearLayout) findViewById(R.id.addresslayout);
        selectAddressView = (TextView) findViewById(R.id.select_addr);
        saveButton = (Button) findViewById(R.id.saveaddress);
        defaultSwitch = (Switch) findViewById(R.id.setdefault);
        longitudeView = (TextView) findViewById(R.id.longitudeedit);
        latitudeView = (TextView) findViewById(R.id.latitudeedit);
        locationButton = (ImageView) findViewById(R.id.locationbtn);
        backButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so map picks reach getLocation only while
        // this activity exists.
        EventBus.getDefault().register(this);
        isEdit = getIntent().getBooleanExtra("isedit", false);
        defaultSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            defaultFlag = 1;
                        } else {
                            defaultFlag = 0;
                        }
                    }
                });
        SharedPreferences sp = this.getSharedPreferences(
                AppConstants.USER_TABLE, Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        account = sp.getString("phone", "");
        if (isEdit) {
            titleView.setText(getResources().getString(
                    R.string.str_editreceiver_address));
            // In edit mode the caller must pass a serialized AddressEvent2 under "address"; every
            // field below is read from it.
            address = (AddressEvent2) getIntent().getSerializableExtra(
                    "address");
            receiverInput.setText(address.getShipName());
            phoneInput.setText(address.getTelephone());
            postcodeInput.setText(address.getPostcode());
            detailInput.setText(address.getAddress());
            savedProvince = address.getProvinceName();
            savedCity = address.getCityName();
            savedDistrict = address.getAreaName();
            province = address.getProvince();
            city = address.getCity();
            district = address.getArea();
            longitude = address.getLongitude();
            latitude = address.getLatitude();
            addressExtend = address.getAddressExtend();
            defaultSwitch.setChecked(address.getIsDefault() == 1);
            // A null or blank addressExtend falls back to the three saved names joined without
            // separators.
            if (addressExtend == null || addressExtend.trim().equals("")) {
                selectAddressView.setText(savedProvince + savedCity
                        + savedDistrict);
            } else {
                selectAddressView.setText(addressExtend);
            }
            // Coordinates are shown rounded to two decimals, e.g. "116.4074" shows as 116.41. An
            // empty string leaves the view empty.
            if (!longitude.equals("")) {
                longitudeView.setText("" + parseCoordinate(longitude));
            } else {
                longitudeView.setText("");
            }
            if (!latitude.equals("")) {
                latitudeView.setText("" + parseCoordinate(latitude));
            } else {
                latitudeView.setText("");
            }
        } else {
            titleView.setText(getResources().getString(
                    R.string.str_newreceiver_address));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbtn:
                finish();
                break;
            case R.id.locationbtn:
            case R.id.addresslayout:
                // Both the location icon and the address row open the map. Only an edit passes the
                // current coordinates and saved names so the map can start there. The pick comes
                // back later as a LocationEvent, not as an activity result.
                Intent intent = new Intent(AddShippingAddress.this,
                        CheckMapActivity.class);
                if (isEdit) {
                    intent.putExtra("latitudestr", latitude);
                    intent.putExtra("longitudestr", longitude);
                    intent.putExtra("city", savedCity);
                    intent.putExtra("province", savedProvince);
                    intent.putExtra("isedit", isEdit);
                }
                startActivity(intent);
                break;
            case R.id.saveaddress:
                submitAddress();
                break;
        }
    }

    public void submitAddress() {
        // Runs only when validateInput finds no problem and no save is in flight. Edit mode posts
        // to the modify URL with the address id; a new address goes to the insert URL.
        if (!validateInput() && !isSubmitting) {
            isSubmitting = true;
            String url = "";
            Map<String, String> params = new HashMap<String, String>();
            if (isEdit) {
                url = AppConstants.MODIFY_ADDRESS_URL;
                params.put("id",
                        address.getId());
            } else {
                url = AppConstants.INSERT_SHIP_URL;
            }
            params.put("shipName", receiverInput.getText().toString());
            params.put("telephone", phoneInput.getText().toString());
            params.put("city", city);
            params.put("province", province);
            params.put("area", district);
            params.put("address", detailInput.getText().toString());
            // The text sent is whatever the area view shows: the joined names from a map pick, or
            // the prefilled edit text.
            params.put("addressExtend", selectAddressView.getText().toString());
            if (postcodeInput.getText() != null) {
                params.put("postcode", postcodeInput.getText().toString());
            } else {
                params.put("postcode", "");
            }
            // defaultFlag follows the switch, so this is "1" or "0".
            params.put("isDefault", defaultFlag + "");
            params.put("token",
                    token);
            params.put("account", account);
            // The unrounded coordinate strings are sent, not the two-decimal values on screen.
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            sendRequest(url, params);
        }
    }

    public void sendRequest(String url, Map params) {
        // Shows the loading dialog and posts the form. The reply body goes to handleSaveResponse,
        // and a transport failure becomes a what-0 message carrying the exception text.
        HttpClient client = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            loadingDialog = LoadingDialog.show(this,
                    "正在加载...", true, false);
            client.post(url, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    String result = response.body().string();
                    Log.e("AddShippingAddress", "success--------" + result);
                    handleSaveResponse(result);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("AddShippingAddress",
                            "fail--------" + e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else {
            // Cleared here because no request was sent, so the user can tap save again.
            isSubmitting = false;
            showToast("无网络");
        }
    }

    // Resolves the province, city and area codes for the picked address
    public void loadRegion(String url, Map params) {
        // On code 1 the reply's prov, city and area replace province, city and district, and
        // handler only dismisses the dialog (what 2). Otherwise the server's msg or the parse
        // error is toasted. The codes are assigned before the message is sent, so they are set by
        // the time handler runs.
        HttpClient client = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(this)) {
            loadingDialog = LoadingDialog.show(this,
                    "正在加载...", true, false);
            client.post(url, params, new HttpClient.HttpCallback() {
                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    String result = response.body().string();
                    Log.e("getAddressId", "success--------" + result);
                    Message msg = handler.obtainMessage();
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(result);
                        int code = jsonObj.getInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObj.getJSONObject("data");
                            province = data.getString("prov");
                            city = data.getString("city");
                            district = data.getString("area");
                            msg.what = 2;
                        } else {
                            msg.what = 0;
                            msg.obj = jsonObj.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what = 0;
                        msg.obj = e.getMessage();
                    }
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("AddShippingAddress",
                            "fail--------" + e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }
            });
        } else {
            // Offline, the codes keep their previous values, so a new address stays unsavable
            // until a later pick is resolved.
            showToast("无网络");
        }
    }

    public void handleSaveResponse(String result) {
        // Maps the save reply to a handler message. Code 1 becomes what 1, any other code carries
        // the server's msg, and unparsable JSON or a missing field carries the exception message.
        // It only sends a message and touches no views.
        Message msg = handler.obtainMessage();
        try {
            JSONObject jsonObj = new JSONObject(result);
            int code = jsonObj.getInt("code");
            if (code == 1) {
                msg.what = 1;
            } else {
                msg.what = 0;
                msg.obj = jsonObj.getString("msg");
            }
        } catch (Exception e) {
            msg.what = 0;
            msg.obj = e.getMessage();
        }
        handler.sendMessage(msg);
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocation(LocationEvent event) {
        location = null;
        location = event;
        if (location != null) {
            selectAddressView.setText(location.getProvince() + location.getCity()
                    + location.getDistrict());
            detailInput.setText(location.getStreet() + location.getStreetNumber());
            latitude = "" + location.getLatitude();
            longitude = "" + location.getLongitude();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("address", selectAddressView.getText().toString());
            loadRegion(AppConstants.LOCATION_BY_MAP_URL, params);
        }
    }

    /**
     * Rounds half-up to two decimals for display only, e.g. "116.4074" gives 116.41. The double's
     * exact binary value goes into BigDecimal, so a tie is decided on that value rather than on
     * the decimal text. Text that is not a number throws NumberFormatException.
     */
    public double parseCoordinate(String coordinate) {
        double temp = Double.parseDouble(coordinate);
        BigDecimal b = new BigDecimal(temp);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return f1;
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
                    isSubmitting = false;
                    showToast((String) msg.obj);
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    isSubmitting = false;
                    if (isEdit) {
                        showToast("修改成功");
                    } else {
                        showToast("添加成功");
                    }
                    finish();
                    break;
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when something is wrong, after toasting the first problem in field order, and
     * false when the form can be sent. The phone must be exactly 11 characters counted untrimmed:
     * "13800138000" passes, while the same number with a trailing space fails. Province, city and
     * district are checked as region codes, not as the visible text.
     */
    public boolean validateInput() {
        if (receiverInput.getText() == null
                || receiverInput.getText().toString().trim().equals("")) {
            showToast("收货人姓名不能为空！");
            return true;
        }
        if (phoneInput.getText() == null
                || phoneInput.getText().toString().trim().equals("")) {
            showToast("收货人电话号码不能为空！");
            return true;
        }
        if (phoneInput.getText().toString().length() != 11) {
            showToast("收货人电话号码格式不正确！");
            return true;
        }
        if (province == null || province.equals("")) {
            showToast("省份不能为空！");
            return true;
        }
        if (city == null || city.equals("")) {
            showToast("市不能为空！");
            return true;
        }
        if (district == null || district.equals("")) {
            showToast("县区不能为空！");
            return true;
        }
        if (detailInput.getText() == null
                || detailInput.getText().toString().trim().equals("")) {
            showToast("详细地址不能为空！");
            return true;
        }

        return false;
    }
}
