/*
 * Shows the order confirmation screen for one service, lets the user pick an address, quantity,
 * service time and coupon, and hands the result to the payment screen. onCreate reads the service
 * id and stored login data, then loadOrderInfo posts them to the server and parseOrderInfo fills
 * the price, address, coupon and time fields. parseOrderInfo reports back through the handler
 * field, which shows those fields on screen and computes the first total. After that, clicks, the
 * time picker callback, coupon choices and address events from EventBus all work on the shared
 * fields discountPrice, selectedCoupon and the quantity text to keep the total up to date.
 */
package com.jaltanix.homehelper.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import order.AddressEvent2;
import order.Coupon;

import com.bumptech.glide.Glide;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jaltanix.util.AppConstants;
import com.jaltanix.util.HttpClient;
import com.jaltanix.util.LoadingDialog;
import com.jaltanix.util.PriceFormatter;
import com.jaltanix.util.SysApplication;

import com.jzxiang.pickerview.data.Type;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jzxiang.pickerview.listener.OnDateSetListener;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmOrderActivity extends AppCompatActivity implements
        View.OnClickListener, OnDateSetListener {
    /**
     * Field order is loose; most of these are assigned in initViews and only read after onCreate
     * has run it.
     */
    TextView titleView;
    ImageView backButton;
    TextView productName, oldPriceView, newPriceView, quantityView;
    Button reduceButton, addButton;
    /**
     * Address text, id and receiver line start empty so the submit check can tell that no address
     * has been chosen yet.
     */
    String address = "";
    String addressId = "";
    String serviceName = "";
    ImageView productImage;
    String imageUrl = "";
    /**
     * After parsing, discountPrice always holds the price that is charged, and price holds the
     * struck-through original or "" when the server sent no discount.
     */
    String discountPrice = "";
    String price = "";
    TextView addressView, couponView;
    EditText remarkEdit;
    TextView totalPriceView, submitButton, selectTimeView,
            noCouponView, limitTimeView;
    TextView receiverView;
    String receiverInfo = "";
    LinearLayout addressLayout;
    /**
     * Filled by parseOrderInfo and read by the coupon dialog; selectedCoupon is one of its entries
     * or null when none applies.
     */
    List<Coupon> coupons = new ArrayList<>();
    Coupon selectedCoupon;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static ConfirmOrderActivity currentInstance;
    public LoadingDialog loadingDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * dateTimeFormat produces the text shown as the service time and split by onDateSet;
     * dateFormat is used to cut the current time back to midnight.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    String beginTime = "";
    String endTime = "";
    int hours;
    PriceFormatter priceFormatter;
    String token = "";
    String phone = "";
    String serviceId = "";
    HttpClient httpClient;

    /**
     * The service id extra and the saved token and phone must be read before loadOrderInfo,
     * because they become its request parameters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        SysApplication.getInstance().addActivity(this);
        currentInstance = this;
        serviceId = getIntent().getStringExtra("serviceid");
        SharedPreferences preferences = getSharedPreferences(
                AppConstants.USER_TABLE, Context.MODE_PRIVATE);
        token = preferences.getString("token", "");
        phone = preferences.getString("phone", "");

        initViews();
        loadOrderInfo();
        // Registering for EventBus lets getReceiptAddress receive the address chosen in
        // MyAddressActivity; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        priceFormatter = new PriceFormatter();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.firsttitle);
        backButton = (ImageView) findViewById(R.id.backbtn);
        titleView.setText(getResources().getString(R.string.confirm_order));

        productName = (TextView) findViewById(R.id.product_name);
        oldPriceView = (TextView) findViewById(R.id.old_price);
        newPriceView = (TextView) findViewById(R.id.new_price);
        quantityView = (TextView) findViewById(R.id.quantity);
        reduceButton = (Button) findViewById(R.id.reduce);
        addButton = (Button) findViewById(R.id.add);
        productImage = (ImageView) findViewById(R.id.order_img);
        addressView = (TextView) findViewById(R.id.addresstv);
        couponView = (TextView) findViewById(R.id.coupontv);
        remarkEdit = (EditText) findViewById(R.id.remarkset);
        totalPriceView = (TextView) findViewById(R.id.totalprice);
        submitButton = (TextView) findViewById(R.id.submit);
        selectTimeView = (TextView) findViewById(R.id.selecttime);
        noCouponView = (TextView) findViewById(R.id.nocoupon);
        receiverView = (TextView) findViewById(R.id.receivename);
        addressLayout = (LinearLayout) findViewById(R.id.addresslayout);
        limitTimeView = (TextView) findViewById(R.id.limit_time);

        noCouponView.setVisibility(View.GONE);

        addressLayout.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        selectTimeView.setOnClickListener(this);
        couponView.setOnClickListener(this);
        receiverView.setOnClickListener(this);

        // Adds the strike-through flag to the old price's paint so the undiscounted price appears
        // crossed out.
        oldPriceView.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Without a network only a toast is shown and no loading dialog is opened; otherwise the
     * dialog stays until the handler gets message 0 or 1.
     */
    public void loadOrderInfo() {
        httpClient = HttpClient.getInstance();
        if (HttpClient.isNetworkAvailable(ConfirmOrderActivity.this)) {
            loadingDialog = LoadingDialog.show(this, "正在加载...", true, false);
            Map<String, String> params = new HashMap<String, String>();
            params.put("serveId", serviceId);
            params.put("token", token);
            params.put("account", phone);
            httpClient.post(AppConstants.TO_ORDER_URL, params,
                    new HttpClient.HttpCallback() {

                        @Override
                        public void onResponse(Call call,
                                                    Response response)
                                throws IOException {
                            String result = response.body().string();
                            Log.e("ConfirmOrderActivity", "success--------"
                                    + result);
                            // Parsing happens right in the callback, and the UI is only touched
                            // later through the handler.
                            parseOrderInfo(result);
                        }

                        @Override
                        public void onFailure(Call call,
                                                    IOException exception) {
                            Log.e("ConfirmOrderActivity", "fail--------"
                                    + exception.getMessage());
                            // A failed request is reported as message 0, the same path
                            // parseOrderInfo uses for a server error, so the dialog is closed and
                            // the text is shown as a toast.
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.obj = exception.getMessage();
                            handler.sendMessage(message);
                        }
                    });
        } else
            showToast("无网络");

    }

    /**
     * Reads the order response into fields and always sends exactly one message: 1 when code is 1
     * and every required key parsed, 0 with the server msg or the exception text otherwise. Any
     * missing key, such as "coupon", "serve" or "hours", throws and ends in message 0.
     */
    public void parseOrderInfo(String result) {
        Message message = handler.obtainMessage();
        try {
            JSONObject responseObj = new JSONObject(result);
            responseObj.getString("msg");
            int code = responseObj.getInt("code");
            if (code == 1) {
                JSONObject dataObj = responseObj.getJSONObject("data");
                // The key test works on the whole data text, so it is a substring match; the inner
                // test then rejects a JSON null, which getString returns as the text "null", and
                // blank values.
                if (dataObj.toString().contains("addresses")) {
                    if (dataObj.getString("addresses") != null
                            && !dataObj.getString("addresses").equals("null")
                            && !dataObj.getString("addresses").trim()
                            .equals("")) {
                        JSONObject addressObj = dataObj
                                .getJSONObject("addresses");
                        addressId = addressObj.getString("id");
                        // The address line is built by concatenating province, city, area and
                        // street with no separators.
                        address = addressObj.getString("provinceName")
                                + addressObj.getString("cityName")
                                + addressObj.getString("areaName")
                                + addressObj.getString("address");
                        receiverInfo = addressObj.getString("shipName") + "    "
                                + addressObj.getString("telephone");
                    }
                }
                JSONArray couponArray = dataObj.getJSONArray("coupon");
                // Clearing first keeps a second load from duplicating coupons.
                coupons.clear();
                for (int i = 0; i < couponArray.length(); i++) {
                    Coupon coupon = new Coupon();
                    JSONObject object = couponArray.getJSONObject(i);
                    coupon.setCouponMoney(object.getString("couponMoney"));
                    coupon.setMemberCouponId(object.getString("memberCouponId"));
                    coupon.setConsume(object.getDouble("consume"));

                    coupons.add(coupon);
                }

                JSONObject serveObj = dataObj.getJSONObject("serve");
                serviceName = serveObj.getString("name");
                JSONObject serveDetailObject = serveObj
                        .getJSONObject("serveDetail");
                price = serveDetailObject.getString("price");
                // If "discounts" is missing, discountPrice keeps its earlier value, which is "" on
                // the first load.
                if (serveDetailObject.toString().contains("discounts")) {
                    discountPrice = serveDetailObject.getString("discounts");
                }
                // With no usable discount, the single price moves into discountPrice and price is
                // blanked. Example: price "100" with no discount gives discountPrice "100", price
                // "", so the struck-through view shows nothing.
                if (discountPrice == null || discountPrice.equals("null")
                        || discountPrice.trim().equals("")) {
                    discountPrice = price;
                    price = "";
                }
                String image = serveDetailObject.getString("image");

                // "image" is a JSON array held as text; only the first element's "main" value is
                // used, appended to the image base URL. An empty array throws here and turns into
                // message 0.
                if (image != null && !"null".equals(image.trim())
                        && !"".equals(image.trim())) {
                    JSONArray imagesArray = new JSONArray(image);
                    JSONObject firstObject = imagesArray.getJSONObject(0);
                    imageUrl = AppConstants.IMAGE_BASE_URL
                            + firstObject.getString("main");
                }
                beginTime = dataObj.getString("beginTime");
                endTime = dataObj.getString("endTime");
                hours = dataObj.getInt("hours");

                message.what = 1;
            } else {
                message.what = 0;
                message.obj = responseObj.getString("msg");
            }
        } catch (Exception e) {
            message.what = 0;
            message.obj = e.getMessage();
        }

        handler.sendMessage(message);
    }

    /**
     * One listener serves every clickable view; the view id picks the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reduce:
                int num = Integer.parseInt(quantityView.getText().toString());
                // The quantity never drops below 1; at 1 the click only reruns updateTotalPrice.
                if (num != 1 && num > 1) {
                    quantityView.setText("" + (num - 1));
                }
                updateTotalPrice();
                break;
            case R.id.add:
                int num2 = Integer.parseInt(quantityView.getText().toString());
                quantityView.setText("" + (num2 + 1));
                updateTotalPrice();
                break;
            case R.id.backbtn:
                finish();
                break;
            case R.id.submit:
                // Submitting needs an address id and a chosen time; the time counts as unset while
                // the view still shows text containing the prompt phrase checked below.
                if (!addressId.equals("") && addressId != null) {

                    if (selectTimeView.getText() == null
                            || selectTimeView.getText().toString().equals("")
                            || selectTimeView
                            .getText()
                            .toString()
                            .trim()
                            .contains("请选择服务时")) {
                        showToast(getResources().getString(
                                R.string.please_select_service_time));
                    } else {
                        Intent intent = new Intent(ConfirmOrderActivity.this,
                                PaySelectActivity.class);
                        // The payment screen receives the coupon id or "" when none is chosen, the
                        // count and total as displayed text, and the address id as "consignee".
                        intent.putExtra("paypage", 1);
                        intent.putExtra("serveId", serviceId);
                        if (selectedCoupon == null) {
                            intent.putExtra("coupon", "");
                        } else {
                            intent.putExtra("coupon", selectedCoupon.getMemberCouponId());
                        }
                        intent.putExtra("count", quantityView.getText()
                                .toString());
                        intent.putExtra("consignee", addressId);
                        intent.putExtra("serviceTime", selectTimeView
                                .getText().toString());
                        intent.putExtra("totalprice", totalPriceView.getText()
                                .toString());
                        startActivity(intent);
                    }
                } else {
                    showToast(getResources()
                            .getString(R.string.please_select_address));
                }
                break;
            // Tapping the receiver name or the address row opens the address list in selection
            // mode; the pick comes back through getReceiptAddress.
            case R.id.receivename:
            case R.id.addresslayout:
                Intent intent0 = new Intent(ConfirmOrderActivity.this,
                        MyAddressActivity.class);
                intent0.putExtra("isSelectAddress", true);
                startActivity(intent0);
                break;
            case R.id.selecttime:
                showTimePicker();
                break;
            case R.id.coupontv:
                // The coupon dialog opens only if the server returned at least one coupon.
                if (coupons.size() > 0) {
                    showCouponDialog();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs on the main thread through EventBus and replaces the address id, text and receiver
     * line, so a later submit uses the newly chosen address.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getReceiptAddress(AddressEvent2 address) {
        Log.d("getReceiptAddress",
                "getReceiptAddress----------" + address.getShipName());
        this.address = address.getProvinceName() + address.getCityName() + address.getAreaName()
                + address.getAddress();
        addressId = address.getId();
        receiverInfo = address.getShipName() + "     " + address.getTelephone();
        addressView.setText(this.address);
        receiverView.setText(receiverInfo);
    }

    /**
     * Parses the charged price and the quantity the same way the handler does, but the values stay
     * local and nothing is displayed or returned.
     */
    public void validatePrice() {
        Double price = 0.0;
        int count = 0;
        if (!discountPrice.equals("") && discountPrice != null) {
            price = Double.parseDouble(discountPrice);
            count = Integer.parseInt(quantityView.getText().toString());
        } else {
            price = Double.parseDouble(this.price);
            count = Integer.parseInt(quantityView.getText().toString());
        }
    }

    /**
     * Limits service times to a window counted from today's midnight. Example: 33 hours after
     * midnight is 09:00 tomorrow, the earliest and default choice; 90 hours is 3 days plus 18
     * hours, so 18:00 three days from now is the latest.
     */
    public void showTimePicker() {

        Calendar calendarDate = new GregorianCalendar();

        Date currentdate = calendarDate.getTime();
        String endtime = dateFormat.format(currentdate);

        long currentTime = calendarDate.getTimeInMillis();

        // Start of today, so the picker range is counted from midnight
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the hours, minutes and seconds,
            // leaving midnight of today in local time.
            calendarDate.setTime(dateFormat.parse(endtime));
            currentTime = calendarDate.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("showTime", "showTime---------" + currentTime);
        timePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确认").setTitleStringId("请选择时间").setYearText("年").setMonthText("月").setDayText("日")
                .setHourText("时").setMinuteText("分").setCyclic(false)
                .setMinMillseconds(currentTime + 33 * 60 * 60 * 1000)
                .setMaxMillseconds((currentTime + 90 * 60 * 60 * 1000))
                .setCurrentMillseconds((currentTime + 33 * 60 * 60 * 1000))
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(
                        R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12).build();
        timePickerDialog.show(getSupportFragmentManager(), "aaa");
    }

    /**
     * Accepts a picked time only when its hour is 9 to 12 or 14 to 18, both inclusive, so 12:45
     * and 18:30 pass while 13:00 and 19:00 only show a hint toast and leave the shown time as it
     * was.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView,
                                 long millseconds) {
        try {
            String time = formatTime(millseconds);
            // The formatted text looks like "date HH:mm:ss", so the part after the space, cut at
            // the first colon, is the hour.
            String hoursString = time.split(" ")[1].split(":")[0];
            if (hoursString != null) {
                int hours = Integer.parseInt(hoursString);
                if ((hours >= 9 && hours <= 12)
                        || (hours >= 14 && hours <= 18)) {
                    selectTimeView.setText(formatTime(millseconds));
                } else {
                    showToast(getResources().getString(
                            R.string.str_server_hint));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String formatTime(long milliseconds) {
        Date date = new Date(milliseconds);
        return dateTimeFormat.format(date);
    }

    /**
     * Each coupon becomes one text line built from its minimum spend and amount off, in the same
     * order as coupons, so the clicked index maps straight back to the list.
     */
    private void showCouponDialog() {
        if (coupons.size() > 0) {
            String[] couponStrings = new String[coupons.size()];
            for (int i = 0; i < coupons.size(); i++) {
                couponStrings[i] = "满" + coupons.get(i).getConsume() + "可用，减"
                        + coupons.get(i).getCouponMoney() + "块";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("我的优惠券");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setItems(couponStrings,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCouponSelected(which, dialog);
                        }
                    });
            Dialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Applies a coupon only if quantity times discountPrice reaches its minimum spend. Example: 2
     * at 30 gives 60; a coupon with spend 50 and value 10 shows 50.0, and a coupon worth more than
     * the subtotal shows "0". Otherwise a toast is shown and the dialog stays open.
     */
    public void onCouponSelected(int which, DialogInterface dialog) {
        Coupon coupon = coupons.get(which);
        Double price = Double.parseDouble(quantityView.getText().toString())
                * Double.parseDouble(discountPrice);
        if (price >= coupon.getConsume()) {
            selectedCoupon = coupon;
            price = price - Double.parseDouble(selectedCoupon.getCouponMoney());
            if (price < 0) {
                totalPriceView.setText("0");
            } else {
                totalPriceView.setText(""
                        + priceFormatter.roundToTwoDecimals(price));
            }
            couponView.setText("-" + selectedCoupon.getCouponMoney());
            dialog.dismiss();
        } else {
            showToast("未达到使用条件，该优惠券不可用！");
        }
    }

    /**
     * Recomputes the total after a quantity change and keeps the chosen coupon only while its
     * minimum spend is still met.
     */
    public void updateTotalPrice() {
        // Before the order info has loaded there is no price to multiply.
        if (discountPrice.equals("")) {
            return;
        }
        Double price = Double.parseDouble(quantityView.getText().toString())
                * Double.parseDouble(discountPrice);
        if (selectedCoupon == null || selectedCoupon.getMemberCouponId().equals("")) {
            totalPriceView.setText(""
                    + priceFormatter.roundToTwoDecimals(price));
        } else {
            // Example: with a spend-50 coupon, going from 2 to 1 at 30 drops the subtotal to 30,
            // so the coupon is removed, the label is reset and the full 30.0 is shown.
            if (price >= selectedCoupon.getConsume()) {
                price -= Double.parseDouble(selectedCoupon.getCouponMoney());
                if (price < 0) {
                    totalPriceView.setText("0");
                } else {
                    totalPriceView.setText(""
                            + priceFormatter.roundToTwoDecimals(price));
                }
            } else {
                selectedCoupon = null;
                totalPriceView.setText(""
                        + priceFormatter.roundToTwoDecimals(price));
                couponView.setText("请选择优惠券");
            }
        }

    }

    public void showToast(String msg) {
        if (msg != null && this != null)
            Toast.makeText(ConfirmOrderActivity.this, msg, Toast.LENGTH_SHORT)
                    .show();
    }

    /**
     * Runs on the thread that created the activity and is the only place the loaded order data
     * reaches the views; message 0 reports an error and message 1 reports a successful load.
     */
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
                    if (msg.obj != null) {
                        showToast((String) msg.obj);
                        Log.e("handler", "" + msg.obj);
                    }
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    productName.setText(serviceName);
                    // Because of the swap in parseOrderInfo, the old price view is empty when
                    // there is no discount.
                    oldPriceView.setText(price);
                    newPriceView.setText(discountPrice);
                    addressView.setText(address);
                    receiverView.setText(receiverInfo);
                    if (coupons.size() <= 0) {
                        noCouponView.setVisibility(View.VISIBLE);
                    }
                    // The first total is the charged price times the quantity shown, with no
                    // coupon, because selectedCoupon is still null after loading.
                    Double price = 0.0;
                    int count = 0;
                    if (!discountPrice.equals("") && discountPrice != null) {
                        price = Double.parseDouble(discountPrice);
                        count = Integer.parseInt(quantityView.getText()
                                .toString());
                    } else {
                        price = Double.parseDouble(ConfirmOrderActivity.this.price);
                        count = Integer.parseInt(quantityView.getText()
                                .toString());
                    }
                    totalPriceView.setText(""
                            + priceFormatter.roundToTwoDecimals(price * count));
                    // No picture is loaded once the screen was closed.
                    if (!isFinishing()) {
                        Glide.with(ConfirmOrderActivity.this)
                                .load(imageUrl)
                                .into(productImage);
                    }
                    break;
            }
        }
    };

    /**
     * Clears the static instance and EventBus registration made in onCreate so address events no
     * longer reach a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
        EventBus.getDefault().unregister(this);
    }
}
