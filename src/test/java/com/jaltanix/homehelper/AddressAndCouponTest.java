/*
 * Covers the address book, the map-based address picker and coupon claiming against TestServer.
 * Data is set up through Screens helpers and TestServer.call, the app is driven through its views,
 * and results are read back both from the screens and from the server's JSON, so a message on
 * screen and the stored data are checked together. Screens.online switches the app's network
 * check, showing that an offline action is refused and leaves the server's data as it was.
 */
package com.jaltanix.homehelper;

import static com.jaltanix.homehelper.AppTestRunner.waitFor;
import static com.jaltanix.homehelper.Screens.frame;
import static com.jaltanix.homehelper.Screens.idle;
import static com.jaltanix.homehelper.Screens.next;
import static com.jaltanix.homehelper.Screens.row;
import static com.jaltanix.homehelper.Screens.rows;
import static com.jaltanix.homehelper.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.jaltanix.homehelper.activity.AddShippingAddress;
import com.jaltanix.homehelper.activity.CheckMapActivity;
import com.jaltanix.homehelper.activity.CouponActivity;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.homehelper.activity.MyAddressActivity;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.ReceiveCouponActivity;
import com.jaltanix.homehelper.activity.SelectAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

@RunWith(AppTestRunner.class)
public class AddressAndCouponTest {

    /**
     * Reads the member's saved addresses from the server's data array, independent of what the
     * screen shows.
     */
    private static JSONArray addresses(String token) throws Exception {
        return new JSONObject(TestServer.call("address/uship", "token", token)).getJSONArray("data");
    }

    /** The book (default first, delete, edit), a new address from the map pick with its region
     *  codes, saved after a try offline. */
    @Test
    public void addressBook() throws Exception {
        String token = Screens.loggedInAs("13800000031");
        Screens.addAddress(token, "孙一", "红荔路1号", false);
        // Only the second address is the default, which is why it is listed first on the screen
        // below.
        Screens.addAddress(token, "孙二", "红荔路2号", true);
        Screens.addAddress(token, "孙三", "红荔路3号", false);
        ActivityController<MyAddressActivity> controller = Robolectric.buildActivity(MyAddressActivity.class).setup();
        MyAddressActivity book = controller.get();
        RecyclerView list = rows(book.findViewById(R.id.recyclerview), 3);
        assertEquals("孙二", text(row(list, 0), R.id.consignee));
        assertEquals("广东省深圳市福田区红荔路2号", text(row(list, 0), R.id.detailaddress));
        // Deleting the last row leaves two addresses, confirmed on the server rather than only on
        // screen.
        row(list, 2).findViewById(R.id.deletelayout).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, addresses(token).length());

        // The list is looked up again with the new count of two before the first row's edit button
        // is used.
        row(rows(book.findViewById(R.id.recyclerview), 2), 0).findViewById(R.id.editlayout).performClick();
        AddShippingAddress edit = next(book, AddShippingAddress.class);
        assertEquals("孙二", text(edit, R.id.receiver));
        ((EditText) edit.findViewById(R.id.receiver)).setText("孙二二");
        edit.findViewById(R.id.saveaddress).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Editing only the receiver keeps the default flag on the stored record.
        assertEquals(1, addresses(token).getJSONObject(1).getInt("isDefault"));

        book.findViewById(R.id.add_adress).performClick();
        AddShippingAddress add = next(book, AddShippingAddress.class);
        // Validation stops at the first failing field, in the order name, phone format, province,
        // so each save shows one message.
        add.findViewById(R.id.saveaddress).performClick();
        assertEquals("收货人姓名不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.receiver)).setText("周五");
        ((EditText) add.findViewById(R.id.receiverrphone)).setText("1370000");
        add.findViewById(R.id.saveaddress).performClick();
        assertEquals("收货人电话号码格式不正确！", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.receiverrphone)).setText("13700000005");
        add.findViewById(R.id.saveaddress).performClick();
        assertEquals("省份不能为空！", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.locationbtn).performClick();
        CheckMapActivity map = next(add, CheckMapActivity.class);
        RecyclerView places = map.findViewById(R.id.recyclerview);
        // More than three items means the header and the nearby places have arrived; row 1 is the
        // first place under the header.
        waitFor(() -> places.getAdapter().getItemCount() > 3);
        rows(places, 4);
        assertEquals("市民中心附近", text(row(places, 1), R.id.addressname));
        // Confirming the pick fills both the region and the detail field on the add screen and
        // closes the map.
        map.findViewById(R.id.makesure).performClick();
        assertTrue(map.isFinishing());
        assertEquals("广东省深圳市福田区", text(add, R.id.select_addr));
        assertEquals("福中三路1号", text(add, R.id.detail_address));
        // Waits for the add screen's dialog to close before the switch is changed.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((Switch) add.findViewById(R.id.setdefault)).setChecked(true);
        Screens.online(false);
        // Offline, the save is refused at once with a toast and nothing reaches the server, so the
        // count below is still three.
        add.findViewById(R.id.saveaddress).performClick();
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        Screens.online(true);
        add.findViewById(R.id.saveaddress).performClick();
        waitFor(add::isFinishing);
        JSONArray saved = addresses(token);
        // Two left after the delete plus the new one gives three, the new one last.
        assertEquals(3, saved.length());
        JSONObject newest = saved.getJSONObject(2);
        // The region code comes from the map pick, not from typed text.
        assertEquals("440304", newest.getString("areaNum"));
        assertEquals(1, newest.getInt("isDefault"));
        // Saving a new default clears the flag on the previous default.
        assertEquals(0, saved.getJSONObject(1).getInt("isDefault"));

        // Pausing and resuming makes the book reload, and the new default now comes first.
        controller.pause().resume();
        RecyclerView again = rows(book.findViewById(R.id.recyclerview), 3);
        assertEquals("周五", text(row(again, 0), R.id.consignee));
    }

    /** The map's city from the region picker; keyword search and suggestions in that city. */
    @Test
    public void regionPickerAndPlaceSearch() {
        CheckMapActivity map = Robolectric.buildActivity(CheckMapActivity.class).setup().get();
        map.findViewById(R.id.city).performClick();
        SelectAddressActivity regions = next(map, SelectAddressActivity.class);
        // Province 0, city 0 and county 1 are chosen in turn; picking the county closes the picker
        // and sets the map's city.
        row(rows(regions.findViewById(R.id.province_recycler), 3), 0).performClick();
        row(rows(regions.findViewById(R.id.city_recycler), 2), 0).performClick();
        row(rows(regions.findViewById(R.id.county_recycler), 5), 1).performClick();
        assertTrue(regions.isFinishing());
        idle();
        assertEquals("深圳市", text(map, R.id.city));

        android.widget.AutoCompleteTextView key = map.findViewById(R.id.searchkey);
        key.setText("公园");
        // Waits for both the two suggestions and the click listener, since the click below calls
        // the listener directly.
        waitFor(() -> key.getAdapter().getCount() == 2 && key.getOnItemClickListener() != null);
        assertEquals("莲花山公园", key.getAdapter().getItem(0));
        // Parent and view are null, so this works only while the listener reads just the position.
        key.getOnItemClickListener().onItemClick(null, null, 0, 0);
        RecyclerView places = map.findViewById(R.id.recyclerview);
        // One 附近位置 header above both results.
        waitFor(() -> places.getAdapter().getItemCount() == 3);
        assertEquals("莲花山公园", text(row(rows(places, 3), 1), R.id.addressname));
        assertEquals("深圳湾公园", text(row(places, 2), R.id.addressname));
    }

    /** Coupons on offer claimed once, also after a try offline; the member's coupons by state. */
    @Test
    public void couponsClaimedAndListed() throws Exception {
        ActivityController<ReceiveCouponActivity> offering = Robolectric.buildActivity(ReceiveCouponActivity.class).setup();
        ReceiveCouponActivity offer = offering.get();
        RecyclerView offered = rows(offer.findViewById(R.id.recyclerview), 3);
        assertEquals(3, offered.getAdapter().getItemCount());
        // Claiming while logged out starts login with intotype 7.
        row(offered, 0).findViewById(R.id.receive_now).performClick();
        Intent login = shadowOf(offer).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(7, login.getIntExtra("intotype", -1));

        String token = Screens.loggedInAs("13800000025");
        // After logging in, pause and resume reload the offers with the token; the same
        // RecyclerView is reused.
        offering.pause().resume();
        RecyclerView claimable = offered;
        assertEquals("满100减20", text(row(claimable, 0), R.id.use_condition));
        Screens.online(false);
        row(claimable, 0).findViewById(R.id.receive_now).performClick();
        assertEquals("网络未连接！", ShadowToast.getTextOfLatestToast());
        Screens.online(true);
        row(claimable, 0).findViewById(R.id.receive_now).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second claim of the same coupon is refused by the server with its own message.
        row(claimable, 0).findViewById(R.id.receive_now).performClick();
        waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        row(claimable, 1).findViewById(R.id.receive_now).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));

        Screens.addAddress(token, "吴六", "深南大道6号", true);
        // The second coupon from the status 2 list is spent on an order of ware 704 to the new
        // address.
        String coupon = new JSONObject(TestServer.call("member/memberCoupon", "token", token, "status", "2"))
                .getJSONArray("data").getJSONObject(1).getString("couponId");
        TestServer.call("member/addOrders", "token", token, "sign", "1", "waresId", "704", "quantityOfGoods", "1",
                "couponId", coupon, "addressId", Screens.firstAddressId(token));
        // Grants coupon 34 directly on the server, bypassing the offer screen.
        TestServer.grantCoupon("13800000025", "34");

        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        int[] tabs = {R.id.button1, R.id.button2, R.id.button3};
        String[] expected = {"新人券", "保洁专享券", "开业庆典券"};
        // tabs, the fragment class names and expected share index i; each tab must show exactly
        // one coupon.
        for (int i = 0; i < tabs.length; i++) {
            coupons.findViewById(tabs[i]).performClick();
            frame();
            Fragment tab = null;
            for (Fragment f : coupons.getSupportFragmentManager().getFragments()) {
                // If no fragment matches the class name, tab stays null and the lookup below
                // throws.
                if (f.getClass().getSimpleName().equals(new String[]{"Fragment_F5_Unused", "Fragment_F5_Used", "Fragment_F5_Expired"}[i])) {
                    tab = f;
                }
            }
            RecyclerView list = rows(tab.getView().findViewById(R.id.recyclerview), 1);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(expected[i], text(row(list, 0), R.id.coupon_name));
        }
    }
}
