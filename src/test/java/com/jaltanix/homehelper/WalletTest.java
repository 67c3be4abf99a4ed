/*
 * Robolectric tests of the wallet screens, run against the shared TestServer: paying an order from
 * the balance, through Alipay and through WeChat, recharging, and paging the recharge and
 * transaction records. Each test first prepares its member on the server, then builds the activity
 * with the extras it reads and drives its views. The result Intent that PaySelectActivity starts
 * is then fed to WXPayEntryActivity to check the result screen. The server outlives each test, so
 * every test logs in with its own phone number and sees no other test's orders or records.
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

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.aspsine.irecyclerview.IRecyclerView;
import com.jaltanix.homehelper.activity.F5OrderDetailActivity;
import com.jaltanix.homehelper.activity.PaySelectActivity;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.RechargeActivity;
import com.jaltanix.homehelper.activity.RechargeRecordActivity;
import com.jaltanix.homehelper.activity.TransactionRecordActivity;
import com.jaltanix.homehelper.activity.wxapi.WXPayEntryActivity;
import com.jaltanix.passwordView.PasswordView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.TestServer;

@RunWith(AppTestRunner.class)
public class WalletTest {

    /**
     * The stub's answer is a static flag that every later payV2 reads. Without this reset, a test
     * that set it to paid would make Alipay payments succeed in the tests that run after it.
     */
    @After
    public void unpaid() {
        PayTask.answerPaidForTest(false);
    }

    /**
     * The token from loggedInAs is needed by the address and pay-password calls, so the login
     * comes first. A balance of 0 records no recharge, so the member keeps the 0.00 a fresh login
     * has (as recharge() asserts).
     */
    private static String member(String phone, double balance) {
        String token = Screens.loggedInAs(phone);
        Screens.addAddress(token, "赵六", "福华三路111号", true);
        Screens.payPassword(token, phone, "123456");
        if (balance > 0) {
            TestServer.rechargePaid(phone, balance);
        }
        return token;
    }

    /**
     * paypage 1 with serveId, count, consignee and serviceTime makes the payment screen create the
     * service order while paying. totalprice is only the amount shown; the test checks it reads
     * back as "99.0".
     */
    private static Intent newServiceOrder(String token) {
        return new Intent().putExtra("paypage", 1).putExtra("serveId", "101").putExtra("coupon", "")
                .putExtra("count", "1").putExtra("consignee", Screens.firstAddressId(token))
                .putExtra("serviceTime", "2030-01-02 10:00:00").putExtra("totalprice", "99.0");
    }

    /**
     * Reads the member's balance from the server as the string it returns, with two decimals, for
     * example "401.00".
     */
    private static String balance(String token) throws Exception {
        return new JSONObject(TestServer.call("member/singleCenter", "token", token)).getJSONObject("data").getString("balance");
    }

    /**
     * Balance is the payment selected when no other layout is clicked, so pressing pay shows the
     * password input. Entering six digits submits, and the method waits for the screen to start
     * its result activity. After idling it asserts that no second activity was started, so a
     * payment that fired twice would fail here. Callers read payresult from the returned Intent: 1
     * means paid, 2 means refused.
     */
    private static Intent payWithBalance(PaySelectActivity pay, String password) {
        pay.findViewById(R.id.paybtn).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.input_layout).getVisibility());
        ((PasswordView) pay.findViewById(R.id.pwd_view)).setText(password);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent result = shadowOf(pay).getNextStartedActivity();
        idle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        return result;
    }

    /** Balance: a new service order is created and paid once; the result screen counts down and closes. */
    @Test
    public void balancePaysANewServiceOrder() throws Exception {
        // 500 paid in, minus the 99.0 service, gives the 401.00 checked after payment.
        String token = member("13800000017", 500);
        PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class, newServiceOrder(token)).setup().get();
        assertEquals("99.0", text(pay, R.id.totalprice));
        Intent result = payWithBalance(pay, "123456");
        assertEquals(1, result.getIntExtra("payresult", 0));
        assertEquals("401.00", balance(token));

        // The result screen gets the same Intent, shows the message for payresult 1 and starts its
        // countdown at 4.
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        assertEquals("余额支付成功！", text(screen, R.id.payresuylt));
        assertEquals("4", text(screen, R.id.times));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("3", text(screen, R.id.times));
        // each tick's text change costs a frame, so three ticks take a little over 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("0", text(screen, R.id.times));
        // The screen closes one tick after the count reaches 0, so it is not finishing at 0 but is
        // finishing 1.1 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(screen.isFinishing());
    }

    /** Balance refusals: a wrong password, then too little balance for an existing order. */
    @Test
    public void balanceRefusals() throws Exception {
        // The member has 50. The first attempt fails on the password before the balance matters,
        // with payresult 2 and the password toast.
        String token = member("13800000027", 50);
        PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class, newServiceOrder(token)).setup().get();
        assertEquals(2, payWithBalance(pay, "654321").getIntExtra("payresult", 0));
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());

        // An existing goods order of 299.00 is paid through paypage 2. With only 50 it is refused,
        // the order keeps status 1 and the balance stays at 50.00.
        String orderId = Screens.goodsOrder(token, "704", false);
        PaySelectActivity again = Robolectric.buildActivity(PaySelectActivity.class,
                new Intent().putExtra("paypage", 2).putExtra("orderid", orderId).putExtra("totalprice", "299.00")).setup().get();
        assertEquals(2, payWithBalance(again, "123456").getIntExtra("payresult", 0));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Screens.order(token, orderId).getInt("status"));
        assertEquals("50.00", balance(token));
    }

    /** Alipay and WeChat: the stand-in answers unpaid unless the test sets it; WeChat is not installed;
     *  an order closed meanwhile is refused and the pay button stays usable. */
    @Test
    public void alipayAndWechat() throws Exception {
        // There is no balance: this test pays only through Alipay and WeChat.
        String token = member("13800000037", 0);
        String orderId = Screens.goodsOrder(token, "704", false);
        Intent intent = new Intent().putExtra("paypage", 2).putExtra("orderid", orderId).putExtra("totalprice", "299.00");
        PaySelectActivity pay = Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();
        // Picking Alipay hides the password pad. With the stub answering unpaid, the result screen
        // gets payresult 4.
        pay.findViewById(R.id.alipay_layout).performClick();
        pay.findViewById(R.id.paybtn).performClick();
        assertFalse(pay.findViewById(R.id.pwd_view).isShown());
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(4, shadowOf(pay).getNextStartedActivity().getIntExtra("payresult", 0));

        // With the stub answering paid, payresult becomes 3 and the result screen shows the Alipay
        // message. The server order still reads status 1: the stub's answer never reaches the
        // server.
        PayTask.answerPaidForTest(true);
        PaySelectActivity paid = Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();
        paid.findViewById(R.id.alipay_layout).performClick();
        paid.findViewById(R.id.paybtn).performClick();
        waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null);
        Intent result = shadowOf(paid).getNextStartedActivity();
        assertEquals(3, result.getIntExtra("payresult", 0));
        assertEquals(1, Screens.order(token, orderId).getInt("status"));
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup().get();
        assertEquals("支付宝支付成功！", text(screen, R.id.payresuylt));

        // WeChat cannot start here, so the screen finishes without starting a result screen.
        PaySelectActivity wechat = Robolectric.buildActivity(PaySelectActivity.class, intent).setup().get();
        wechat.findViewById(R.id.wechat_layout).performClick();
        wechat.findViewById(R.id.paybtn).performClick();
        waitFor(wechat::isFinishing);
        assertNull(shadowOf(wechat).getNextStartedActivity());

        // putExtra changes the shared Intent, which the screens built earlier have already read.
        // The order is cancelled on the server after the screen opened, so the pay request is
        // refused with the closed-order toast. The button is enabled again afterwards, so the user
        // can try once more.
        String closed = Screens.goodsOrder(token, "704", false);
        PaySelectActivity stale = Robolectric.buildActivity(PaySelectActivity.class, intent.putExtra("orderid", closed)).setup().get();
        TestServer.call("shoppingOrder/cancellOrder", "token", token, "orderId", closed);
        stale.findViewById(R.id.wechat_layout).performClick();
        stale.findViewById(R.id.paybtn).performClick();
        waitFor(() -> "订单已支付或已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stale.findViewById(R.id.paybtn).isEnabled());
    }

    /** Tiers fill the amount; empty and zero are refused; a recharge request leaves a pending record. */
    @Test
    public void recharge() throws Exception {
        // A fresh member with no address or pay password is enough for recharging.
        String token = Screens.loggedInAs("13800000022");
        // Pressing WeChat with no amount, then with "0", gives two different toasts and sends
        // nothing.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.wechatpay).performClick();
        assertEquals("请选择或输入充值金额！", ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.input_money)).setText("0");
        recharge.findViewById(R.id.wechatpay).performClick();
        assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());

        android.support.v7.widget.RecyclerView tiers = rows(recharge.findViewById(R.id.recyclerview), 5);
        ((RadioButton) row(tiers, 2).findViewById(R.id.account)).setChecked(true);
        // Checking the tier at index 2 copies its amount, 200, into the input field.
        assertEquals("200", text(recharge, R.id.input_money));
        recharge.findViewById(R.id.wechatpay).performClick();
        // The button is enabled again once the request has been handled. After that no records are
        // listed yet and the balance is still 0.00, since nothing was paid.
        waitFor(() -> recharge.findViewById(R.id.wechatpay).isEnabled());
        assertEquals(0, new JSONObject(TestServer.call("wallet/getRechargeRecords", "token", token, "pageNo", "1"))
                .getJSONObject("data").getJSONArray("rows").length());
        assertEquals("0.00", balance(token));
        recharge.findViewById(R.id.alipay).performClick();
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    /** Recharge records in pages; the last page loads too, also after a try offline. */
    @Test
    public void rechargeRecordsPaged() {
        // Twelve paid recharges of 10, 20, … 120. A page holds 10, so the last page has 2.
        Screens.loggedInAs("13800000023");
        for (int i = 1; i <= 12; i++) {
            TestServer.rechargePaid("13800000023", 10 * i);
        }
        ActivityController<RechargeRecordActivity> controller = Robolectric.buildActivity(RechargeRecordActivity.class).setup();
        RechargeRecordActivity records = controller.get();
        IRecyclerView list = records.findViewById(R.id.iRecyclerView);
        waitFor(() -> list.getIAdapter().getItemCount() == 10);
        rows(list, 12);
        // Adapter position 2 is the first item (the wrapper puts two header rows before the
        // items). It shows the newest recharge, 10 × 12 = 120.
        assertEquals("¥120.00", text(row(list, 2), R.id.recharge_amount));
        // Scrolling to the end offline loads nothing and keeps 10 items. Back online, the same
        // scroll loads the last 2.
        Screens.online(false);
        Screens.scrollToEnd(list);
        assertEquals(10, list.getIAdapter().getItemCount());
        Screens.online(true);
        Screens.scrollToEnd(list);
        waitFor(() -> list.getIAdapter().getItemCount() == 12);
        // Pausing and resuming reloads from the first page, so the list falls back to 10 items.
        controller.pause().resume();
        waitFor(() -> list.getIAdapter().getItemCount() == 10);
    }

    /** Transaction records of balance payments; a row opens its order. */
    @Test
    public void transactionRecords() throws Exception {
        // Two service orders are paid from the balance of 1000. Only those two balance payments
        // appear as transactions.
        String token = member("13800000024", 1000);
        for (String serve : new String[]{"101", "401"}) {
            TestServer.call("serve/createOrderByBalance", "token", token, "serveId", serve, "coupon", "", "count", "1",
                    "consignee", Screens.firstAddressId(token), "serviceTime", "2030-01-02 10:00:00", "password", "123456");
        }
        ActivityController<TransactionRecordActivity> controller = Robolectric.buildActivity(TransactionRecordActivity.class).setup();
        TransactionRecordActivity records = controller.get();
        IRecyclerView list = records.findViewById(R.id.iRecyclerView);
        waitFor(() -> list.getIAdapter().getItemCount() == 2);
        rows(list, 4);
        // The newest order, serve 401, is the first item. It shows 80.00 for one item and opens
        // F5OrderDetailActivity with its orderid and status 2, which matches the server.
        View newest = row(list, 2);
        assertEquals("80.00", text(newest, R.id.commdpirce));
        assertEquals("共1件商品", text(newest, R.id.commdsum));
        newest.performClick();
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(F5OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("status", 0));
        assertEquals(2, Screens.order(token, detail.getStringExtra("orderid")).getInt("status"));
        assertEquals("马桶疏通", Screens.order(token, detail.getStringExtra("orderid")).getJSONArray("orderItem").getJSONObject(0).getString("name"));
        // Both transactions fit on the first page, so reaching the end only shows the last-page
        // toast.
        Screens.scrollToEnd(list);
        assertEquals("已经是最后一页了！", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // The reload after resume must finish with the same 2 items, not append them a second
        // time.
        waitFor(() -> !records.loadingDialog.isShowing());
        assertEquals(2, list.getIAdapter().getItemCount());
    }
}
