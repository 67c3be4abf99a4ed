/*
 * Exercises booking from the map tab and from the order confirmation screen, working the real
 * dialogs: the service list dialog, the time picker fragment and the address book. The helpers
 * find dialog parts by structure or by label, so they depend on the picker's wheel order and on
 * item texts. Order rules checked are the coupon threshold, the bookable hours and the need for a
 * time and an address before submit.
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

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.baidu.mapapi.map.MapView;
import com.jaltanix.homehelper.activity.ConfirmOrderActivity;
import com.jaltanix.homehelper.activity.F3_ServiceDetailActivity;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.homehelper.activity.MainActivity_two;
import com.jaltanix.homehelper.activity.MyAddressActivity;
import com.jaltanix.homehelper.activity.PaySelectActivity;
import com.jaltanix.homehelper.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.TestServer;

@RunWith(AppTestRunner.class)
public class BookingTest {

    /**
     * Collects NumberPickers depth first in layout order; indexes used by pickHour rely on that
     * order.
     */
    private static List<NumberPicker> wheels(View root) {
        List<NumberPicker> found = new ArrayList<>();
        if (root instanceof NumberPicker) {
            found.add((NumberPicker) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(wheels(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** Sets the picker's hour wheel and presses its sure button. */
    private static void pickHour(android.support.v4.app.FragmentActivity activity, int hour) {
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("aaa");
        View root = picker.getDialog().getWindow().getDecorView();
        // Wheel 3 is taken as the hour and wheel 4 as the minute, which is set to 0.
        wheels(root).get(3).setValue(hour);
        wheels(root).get(4).setValue(0);
        ArrayList<View> sure = new ArrayList<>();
        root.findViewsWithText(sure, "确认", View.FIND_VIEWS_WITH_TEXT);
        sure.get(0).performClick();
        idle();
    }

    /**
     * Clicks the first item whose text contains item and fails if none does.
     */
    private static void chooseInListDialog(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(item)) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the dialog");
    }

    /** The map tab shows the workers near the reported position, picks a service and a time, orders. */
    @Test
    public void mapTab() {
        MainActivity_two main = Robolectric.buildActivity(MainActivity_two.class).setup().get();
        main.findViewById(R.id.button3).performClick();
        idle();
        MapView map = main.findViewById(R.id.bmapView);
        // Three overlays means the nearby workers have been drawn on the map.
        waitFor(() -> map.getMap().getOverlays().size() == 3);

        main.findViewById(R.id.place_order_layout).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(7, login.getIntExtra("intotype", -1));
        Screens.loggedInAs("13800000012");
        main.findViewById(R.id.place_order_layout).performClick();
        // Logged in but with no service chosen, ordering is refused with a toast.
        assertEquals("请先选择服务项目", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.select_service).performClick();
        assertEquals(6, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        chooseInListDialog("空调清洗");
        assertEquals("128.00", text(main, R.id.price));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lookdetail).getVisibility());

        main.findViewById(R.id.select_time).performClick();
        idle();
        // The map tab accepts hour 23; the hour limits apply only on the confirmation screen.
        pickHour(main, 23);
        assertTrue(text(main, R.id.select_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        main.findViewById(R.id.lookdetail).performClick();
        F3_ServiceDetailActivity detail = next(main, F3_ServiceDetailActivity.class);
        waitFor(() -> text(detail, R.id.service_name).equals("空调清洗"));
        assertEquals("¥128.00", text(detail, R.id.new_price));

        main.findViewById(R.id.place_order_layout).performClick();
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // The chosen service's id travels to the confirmation screen as serviceid.
        assertEquals("201", confirm.getStringExtra("serviceid"));
    }

    /** Quantity, coupon threshold, bookable hours, address chosen from the book, submit. */
    @Test
    public void confirmServiceOrder() {
        String token = Screens.loggedInAs("13800000011");
        Screens.addAddress(token, "张三", "福中三路1号", true);
        Screens.addAddress(token, "李四", "益田路6号", false);
        // Coupon 31 is claimed on the server so the coupon dialog offers it.
        TestServer.call("member/getCoupon", "token", token, "couponId", "31");
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().putExtra("serviceid", "101")).setup().get();
        waitFor(() -> text(order, R.id.product_name).equals("日常保洁"));
        assertEquals("广东省深圳市福田区福中三路1号", text(order, R.id.addresstv));
        assertEquals("99.0", text(order, R.id.totalprice));

        order.findViewById(R.id.coupontv).performClick();
        // At one unit, 99.0 is below the coupon's threshold, so it is refused.
        chooseInListDialog("减20");
        assertEquals("未达到使用条件，该优惠券不可用！", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.add).performClick();
        // Two units give 198.0; applying the 20 off then gives 178.0.
        assertEquals("198.0", text(order, R.id.totalprice));
        order.findViewById(R.id.coupontv).performClick();
        chooseInListDialog("减20");
        assertEquals("178.0", text(order, R.id.totalprice));
        order.findViewById(R.id.reduce).performClick();
        // Back at one unit the total is 99.0, not 79.0, so the coupon is dropped.
        assertEquals("99.0", text(order, R.id.totalprice));
        order.findViewById(R.id.add).performClick();
        order.findViewById(R.id.coupontv).performClick();
        // Two units and the coupon again, for the 178.0 sent to payment below.
        chooseInListDialog("减20");

        order.findViewById(R.id.submit).performClick();
        assertEquals("请选择服务时间", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.selecttime).performClick();
        idle();
        pickHour(order, 13);
        // Hour 13 falls between the two bookable windows, so it is refused with the hours in the
        // toast.
        assertEquals("服务时间为9:00-12:00，14:00-18:00", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.selecttime).performClick();
        idle();
        pickHour(order, 15);
        String time = text(order, R.id.selecttime);
        assertTrue(time.endsWith(" 15:00:00"));

        order.findViewById(R.id.addresslayout).performClick();
        MyAddressActivity book = next(order, MyAddressActivity.class);
        // Nothing else was started besides the address book.
        assertTrue(shadowOf(order).getNextStartedActivity() == null);
        // Picking row 1 closes the book and puts that address on the order.
        row(rows(book.findViewById(R.id.recyclerview), 2), 1).performClick();
        idle();
        assertTrue(book.isFinishing());
        assertEquals("广东省深圳市福田区益田路6号", text(order, R.id.addresstv));

        order.findViewById(R.id.submit).performClick();
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
        // paypage 1 and the other extras carry the quantity, time and discounted total to payment.
        assertEquals(1, pay.getIntExtra("paypage", 0));
        assertEquals("101", pay.getStringExtra("serveId"));
        assertEquals("2", pay.getStringExtra("count"));
        assertEquals(time, pay.getStringExtra("serviceTime"));
        assertEquals("178.0", pay.getStringExtra("totalprice"));
        assertTrue(!pay.getStringExtra("coupon").isEmpty() && !pay.getStringExtra("consignee").isEmpty());
    }

    /** Without an address the order cannot be submitted; opened offline, the quantity still steps. */
    @Test
    public void confirmWithoutAddressIsRefused() {
        Screens.loggedInAs("13800000013");
        Screens.online(false);
        ConfirmOrderActivity offline = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().putExtra("serviceid", "102")).setup().get();
        // Opened offline, the screen shows its no-network toast at once and loads no product.
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        offline.findViewById(R.id.add).performClick();
        // The quantity stepper works locally without the product data.
        assertEquals("2", text(offline, R.id.quantity));
        Screens.online(true);
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().putExtra("serviceid", "102")).setup().get();
        waitFor(() -> text(order, R.id.product_name).equals("深度保洁"));
        // The member has no coupons, so the no-coupon view is shown.
        assertEquals(View.VISIBLE, order.findViewById(R.id.nocoupon).getVisibility());
        order.findViewById(R.id.submit).performClick();
        // The member has no saved address, so submit stops at the address check.
        assertEquals("请选择服务地址", ShadowToast.getTextOfLatestToast());
    }
}
