/*
 * Exercises the order screens end to end against TestServer: the tabbed order list with its
 * service and goods switch, an order's detail, refunds, and a comment with a camera photo. Orders
 * are created through direct server calls and moved to later states with TestServer.advance. After
 * each UI action, the result is checked on screen and by asking the server for the order's status.
 * member prepares an account with an address, a pay password and a balance so balance-paid orders
 * can be made; paidServiceOrder finds the new order by listing paid service orders.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aspsine.irecyclerview.IRecyclerView;
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.jaltanix.homehelper.activity.CommentActivity;
import com.jaltanix.homehelper.activity.F5OrderDetailActivity;
import com.jaltanix.homehelper.activity.MyOrderActivity;
import com.jaltanix.homehelper.activity.PaySelectActivity;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.RefundReasonListFilterActivity;
import com.jaltanix.homehelper.activity.RequestRefundActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.TestServer;

@RunWith(AppTestRunner.class)
public class OrdersTest {

    /**
     * Logs in, adds a default address, sets pay password 123456 and credits the balance, then
     * returns the token. paidServiceOrder relies on that password and that balance.
     */
    private static String member(String phone) {
        String token = Screens.loggedInAs(phone);
        Screens.addAddress(token, "钱七", "莲花路2号", true);
        Screens.payPassword(token, phone, "123456");
        TestServer.rechargePaid(phone, 2000);
        return token;
    }

    /**
     * Returns the list array from page 1 of one order type and status tab. Type 1 is used for
     * service orders and 2 for goods; status tab 1 holds unpaid orders, 2 paid ones and 8
     * completed ones.
     */
    private static JSONArray orders(String token, String type, String tab) throws Exception {
        return new JSONObject(TestServer.call("member/orderList", "token", token, "type", type, "status", tab, "pageIndex", "1"))
                .getJSONObject("data").getJSONArray("list");
    }

    /**
     * Pays by balance with the member's password, then takes the first entry of the paid service
     * orders as the new order. This assumes the new order comes first in that list.
     */
    private static String paidServiceOrder(String token, String serve) throws Exception {
        TestServer.call("serve/createOrderByBalance", "token", token, "serveId", serve, "coupon", "", "count", "1",
                "consignee", Screens.firstAddressId(token), "serviceTime", "2030-01-02 10:00:00", "password", "123456");
        return orders(token, "1", "2").getJSONObject(0).getString("id");
    }

    /**
     * Presses the positive button of the most recently shown AlertDialog, then idles so the work
     * that confirmation posts gets to run.
     */
    private static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The tab's list: the pager's page at that index. */
    private static IRecyclerView list(MyOrderActivity orders, int tab) {
        android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter)
                ((android.support.v4.view.ViewPager) orders.findViewById(R.id.viewpager)).getAdapter()).getItem(tab);
        return f.getView().findViewById(R.id.iRecyclerView);
    }

    /** The service/goods switch and the four tabs: pay and delete, confirm receipt, refund, open. */
    @Test
    public void myOrders() throws Exception {
        String token = member("13900000127");
        // Sets up one order in each state: an unpaid service order for two units, an unpaid goods
        // order, a shipped goods order advanced to state 5, and a paid goods order.
        TestServer.call("serve/createOrder", "token", token, "serveId", "201", "coupon", "", "count", "2",
                "consignee", Screens.firstAddressId(token), "serviceTime", "2030-01-02 10:00:00");
        String unpaidGoods = Screens.goodsOrder(token, "706", false);
        String shipped = Screens.goodsOrder(token, "701", true);
        TestServer.advance("13900000127", shipped, 5);
        String paidGoods = Screens.goodsOrder(token, "702", true);

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        IRecyclerView pending = list(orders, 0);
        // One pending service order means rows gets 3 and row 2 is that order, showing its total.
        waitFor(() -> pending.getIAdapter().getItemCount() == 1);
        rows(pending, 3);
        assertEquals("256.00", text(row(pending, 2), R.id.commdpirce));
        // Pay opens PaySelectActivity with paypage 2 and the order id. The id is kept to check the
        // cancel that follows.
        row(pending, 2).findViewById(R.id.payments).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("paypage", 0));
        String serviceOrder = pay.getStringExtra("orderid");
        // Cancelling through the confirm dialog empties the tab and leaves the order at server
        // status 3.
        row(pending, 2).findViewById(R.id.cancal_payments).performClick();
        confirmDialog();
        waitFor(() -> pending.getIAdapter().getItemCount() == 0);
        assertEquals(3, Screens.orderStatus(token, serviceOrder));

        // Switching to goods sets the static orderType to 2. The same pending list must then show
        // the single unpaid goods order.
        orders.findViewById(R.id.commodity_layout).performClick();
        idle();
        assertEquals("2", MyOrderActivity.orderType);
        waitFor(() -> pending.getIAdapter().getItemCount() == 1);

        // The second tab lists the shipped and paid goods orders, and row 3 is the shipped one.
        // Confirming its receipt moves it to status 7 and off the tab.
        orders.findViewById(R.id.button2).performClick();
        frame();
        IRecyclerView delivering = list(orders, 1);
        waitFor(() -> delivering.getIAdapter().getItemCount() == 2);
        rows(delivering, 4);
        View shippedRow = row(delivering, 3);
        assertEquals("商品已发货", text(shippedRow, R.id.orderstatus));
        shippedRow.findViewById(R.id.payments).performClick();
        confirmDialog();
        waitFor(() -> delivering.getIAdapter().getItemCount() == 1);
        assertEquals(7, Screens.orderStatus(token, shipped));

        // The remaining row, the paid goods order, offers a refund. The refund screen shows that
        // order's amount.
        row(delivering, 2).findViewById(R.id.cancal_payments).performClick();
        RequestRefundActivity refund = next(orders, RequestRefundActivity.class);
        assertEquals("¥39.00", text(refund, R.id.refund_money));

        // The third tab now holds the received order, and opening it passes the shipped order's id
        // to the detail. The server lists confirm that the unpaid and paid goods orders kept their
        // states.
        orders.findViewById(R.id.button3).performClick();
        frame();
        IRecyclerView evaluating = list(orders, 2);
        waitFor(() -> evaluating.getIAdapter().getItemCount() == 1);
        rows(evaluating, 3);
        row(evaluating, 2).performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(F5OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(shipped, detail.getStringExtra("orderid"));
        assertEquals(unpaidGoods, orders(token, "2", "1").getJSONObject(0).getString("id"));
        assertEquals(paidGoods, orders(token, "2", "2").getJSONObject(0).getString("id"));
    }

    /** A far tab, made by its tap, loads once for the goods type, shows its totals, and a goods line opens the order. */
    @Test
    public void farTabLoadsOnce() throws Exception {
        // Both goods orders are advanced to state 8, which the server lists under completed.
        String token = member("13900000131");
        for (String ware : new String[]{"701", "702"}) {
            TestServer.advance("13900000131", Screens.goodsOrder(token, ware, true), 8);
        }
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // Switches to goods and then to the last tab without idling in between, so the tab must
        // load with orderType already set to 2.
        orders.findViewById(R.id.commodity_layout).performClick();
        orders.findViewById(R.id.button4).performClick();
        frame();
        IRecyclerView completed = list(orders, 3);
        // Waits until no shown dialog is still showing, then requires exactly two orders and no
        // toast. This means the tab loaded goods orders only and no request failed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(2, completed.getIAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The first row is compared with the server's first completed goods order. Its pay button
        // is hidden, and tapping a goods line inside the row opens that order's detail.
        JSONObject newest = orders(token, "2", "8").getJSONObject(0);
        View first = row(rows(completed, 4), 2);
        assertEquals(newest.getString("amount"), text(first, R.id.commdpirce));
        assertFalse(first.findViewById(R.id.payments).isShown());
        row(rows(first.findViewById(R.id.commoditylist), 1), 0).performClick();
        assertEquals(newest.getString("id"), shadowOf(orders).getNextStartedActivity().getStringExtra("orderid"));
    }

    /** A load-more tried offline is tried again online, and the next page joins the same list. */
    @Test
    public void loadMoreAfterOffline() throws Exception {
        String token = member("13900000132");
        // Twelve unpaid service orders fill one page of ten plus a second page of two.
        for (int i = 0; i < 12; i++) {
            TestServer.call("serve/createOrder", "token", token, "serveId", "201", "coupon", "", "count", "1",
                    "consignee", Screens.firstAddressId(token), "serviceTime", "2030-01-02 10:00:00");
        }
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        IRecyclerView pending = list(orders, 0);
        waitFor(() -> pending.getIAdapter().getItemCount() == 10);
        rows(pending, 12);
        // The adapter is kept so the test can show that load-more appends to it rather than
        // replacing it.
        RecyclerView.Adapter<?> shown = pending.getIAdapter();
        Screens.online(false);
        // Offline, the scroll only shows a toast. Online, the same scroll fetches page 2 into the
        // same adapter, taking the count from 10 to 12.
        Screens.scrollToEnd(pending);
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        Screens.online(true);
        Screens.scrollToEnd(pending);
        waitFor(() -> pending.getIAdapter().getItemCount() == 12);
        assertTrue(shown == pending.getIAdapter());
    }

    /** An order's detail; cancel an unpaid one, confirm a finished service. */
    @Test
    public void orderDetail() throws Exception {
        String token = member("13900000128");
        String unpaid = Screens.goodsOrder(token, "704", false);
        // currType follows the server's status tabs (1 unpaid, 2 paid, 3 to be commented), and
        // commdityType 2 marks goods as in the lists.
        Intent intent = new Intent().putExtra("orderid", unpaid).putExtra("currType", 1).putExtra("commdityType", 2);
        F5OrderDetailActivity detail = Robolectric.buildActivity(F5OrderDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.statusTv).equals("待付款"));
        assertEquals("广东省深圳市福田区莲花路2号", text(detail, R.id.address));
        // The detail's total is shown with one decimal place, while the list shows two.
        assertEquals("¥299.0", text(detail, R.id.total));
        RecyclerView items = rows(detail.findViewById(R.id.recyclerview), 1);
        assertEquals("除螨吸尘器", text(row(items, 0), R.id.product_name));
        detail.findViewById(R.id.payments).performClick();
        assertEquals(PaySelectActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Cancel goes through the confirm dialog, and the wait ends once the server reports status
        // 3.
        detail.findViewById(R.id.cancal_payments).performClick();
        confirmDialog();
        waitFor(() -> Screens.orderStatus(token, unpaid) == 3);

        // A paid service order advanced to state 11 shows as finished. Its payments button now
        // confirms completion, which moves the order to status 7.
        String service = paidServiceOrder(token, "401");
        TestServer.advance("13900000128", service, 11);
        Intent done = new Intent().putExtra("orderid", service).putExtra("currType", 2).putExtra("commdityType", 1);
        F5OrderDetailActivity serviceDetail = Robolectric.buildActivity(F5OrderDetailActivity.class, done).setup().get();
        waitFor(() -> text(serviceDetail, R.id.statusTv).equals("服务已完成"));
        serviceDetail.findViewById(R.id.payments).performClick();
        confirmDialog();
        waitFor(() -> Screens.orderStatus(token, service) == 7);
    }

    /** A reason is required; the chosen reason is sent and the order waits for its refund. */
    @Test
    public void refundFromTheDetail() throws Exception {
        String token = member("13900000129");
        String paid = paidServiceOrder(token, "102");
        Intent intent = new Intent().putExtra("orderid", paid).putExtra("currType", 2).putExtra("commdityType", 1);
        F5OrderDetailActivity detail = Robolectric.buildActivity(F5OrderDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.statusTv).equals("服务待上门"));
        detail.findViewById(R.id.cancal_payments).performClick();
        // The refund screen is built from the intent the detail started. Its controller is kept so
        // the screen can be paused and resumed after a reason is picked.
        ActivityController<RequestRefundActivity> returning = Robolectric.buildActivity(RequestRefundActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        RequestRefundActivity refund = returning.get();
        // refundReasonList is static and filled once the reasons load; four must be present before
        // submitting is tried.
        waitFor(() -> RequestRefundActivity.refundReasonList.size() == 4);
        // Submitting with no reason selected is refused with a toast.
        refund.findViewById(R.id.submitbtn).performClick();
        assertEquals("请选择退款原因！", ShadowToast.getTextOfLatestToast());
        refund.findViewById(R.id.please_select).performClick();
        RefundReasonListFilterActivity reasons = next(refund, RefundReasonListFilterActivity.class);
        RecyclerView list = rows(reasons.findViewById(R.id.recyclerview), 4);
        // Picking the second reason finishes the filter screen. The test then relies on pausing
        // and resuming the refund screen, not on an activity result, to show the chosen reason.
        row(list, 1).findViewById(R.id.reasonlayout).performClick();
        assertTrue(reasons.isFinishing());
        returning.pause().resume();
        assertEquals("服务时间不合适", text(refund, R.id.select_reason));
        ((EditText) refund.findViewById(R.id.edit_reason)).setText("改期");
        refund.findViewById(R.id.submitbtn).performClick();
        waitFor(refund::isFinishing);
        // Submitting the refund leaves the order at status 6.
        assertEquals(6, Screens.orderStatus(token, paid));
    }

    /** Stars, text and a photo from the camera; the comment shows in the service's list and the order completes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentOnAServiceWithAPhoto() throws Exception {
        // Native graphics mode gives real bitmap pixels and JPEG output, which the fake camera
        // photo written below needs.
        String token = member("13900000130");
        String order = paidServiceOrder(token, "501");
        // State 7 shows in the detail as waiting for a comment, with currType 3, and the item
        // row's evaluate link is visible.
        TestServer.advance("13900000130", order, 7);
        Intent intent = new Intent().putExtra("orderid", order).putExtra("currType", 3).putExtra("commdityType", 1);
        F5OrderDetailActivity detail = Robolectric.buildActivity(F5OrderDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.statusTv).equals("待评价"));
        RecyclerView items = rows(detail.findViewById(R.id.recyclerview), 1);
        View evaluate = row(items, 0).findViewById(R.id.evaluationtv);
        assertEquals(View.VISIBLE, evaluate.getVisibility());
        evaluate.performClick();
        CommentActivity comment = next(detail, CommentActivity.class);

        // With storage mounted and the camera and storage permissions granted, the take-photo
        // button starts the camera for a result with an EXTRA_OUTPUT URI.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        comment.findViewById(R.id.takephote).performClick();
        Intent camera = shadowOf(comment).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Maps the output URI's path under /external/ onto the emulated external storage
        // directory, so /external/a.jpg becomes a.jpg there. A 64x48 JPEG is written to that file
        // in place of the camera.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 136, 229));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK arrives with no data intent, so the screen must take the photo from the file
        // it named.
        shadowOf(comment).receiveResult(camera, Activity.RESULT_OK, null);

        ((XLHRatingBar) comment.findViewById(R.id.ratingBar)).getChildAt(3).performClick();
        ((EditText) comment.findViewById(R.id.commentstv)).setText("搬得又快又稳");
        // Child 3 of the rating bar is the fourth star. Releasing the comment must finish the
        // screen with the success toast and move the order to status 8.
        comment.findViewById(R.id.release).performClick();
        waitFor(comment::isFinishing);
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(8, Screens.orderStatus(token, order));

        // The newest comment for service 501 must carry the typed text and starLevel 8. Its picOne
        // URL is fetched, and a non-empty body shows the photo was uploaded.
        JSONObject newest = new JSONObject(TestServer.call("serve/getCommentsByServeIdPage", "serveId", "501", "pageNo", "1"))
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0);
        assertEquals("搬得又快又稳", newest.getString("content"));
        assertEquals("8", newest.getString("starLevel"));
        assertTrue(CatalogueTest.fetch(newest.getString("picOne")).length() > 0);
    }
}
