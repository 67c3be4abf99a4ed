/*
 * Drives the personal centre and account screens end to end against TestServer under Robolectric.
 * Each test logs a number in, either through the real login screen or with Screens.loggedInAs,
 * then checks results both on the views and toasts and directly in the server or the user
 * preferences. Server replies arrive asynchronously, so every check that follows a request goes
 * through waitFor instead of asserting at once. Each test uses its own phone number, so the member
 * it creates is separate from the other tests' members.
 */
package com.jaltanix.homehelper;

import static com.jaltanix.homehelper.AppTestRunner.waitFor;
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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.jaltanix.homehelper.activity.CouponActivity;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.homehelper.activity.MainActivity_two;
import com.jaltanix.homehelper.activity.ModifyActivity;
import com.jaltanix.homehelper.activity.MyAddressActivity;
import com.jaltanix.homehelper.activity.MyOrderActivity;
import com.jaltanix.homehelper.activity.PersonInfoActivity;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.RechargeActivity;
import com.jaltanix.homehelper.activity.RechargeRecordActivity;
import com.jaltanix.homehelper.activity.ServiceAgreementActivity;
import com.jaltanix.homehelper.activity.ServiceAgreementWebviewActivity;
import com.jaltanix.homehelper.activity.SetPassWordActivity;
import com.jaltanix.homehelper.activity.TransactionRecordActivity;
import com.jaltanix.homehelper.activity.VerificationActivity;
import com.jaltanix.myDialog.CallDialog;
import com.jaltanix.passwordView.PayPsdInputView;
import com.jaltanix.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

@RunWith(AppTestRunner.class)
public class AccountTest {
    /**
     * ENTRIES and SCREENS are parallel arrays: index i is the entry's position, the intotype the
     * login screen must receive for it when logged out, and SCREENS[i] is what that entry opens
     * once logged in. Reordering one array without the other breaks both loops.
     */
    private static final int[] ENTRIES = {R.id.person_info, R.id.rechargebtn, R.id.couponsum, R.id.myorder,
            R.id.recharge_record, R.id.transaction_record, R.id.addresslayout};
    private static final Class<?>[] SCREENS = {PersonInfoActivity.class, RechargeActivity.class, CouponActivity.class,
            MyOrderActivity.class, RechargeRecordActivity.class, TransactionRecordActivity.class, MyAddressActivity.class};

    /**
     * Builds a fresh main activity and switches to the personal tab; idle lets the tab switch
     * settle before callers read its views.
     */
    private static MainActivity_two personalTab() {
        MainActivity_two main = Robolectric.buildActivity(MainActivity_two.class).setup().get();
        main.findViewById(R.id.button5).performClick();
        idle();
        return main;
    }

    /** Logged out each entry asks for login with its intotype, then opens its screen; logged in it shows the member. */
    @Test
    public void personalCentre() {
        MainActivity_two main = personalTab();
        for (int i = 0; i < ENTRIES.length; i++) {
            // Logged out, every entry starts the login screen instead of its own screen.
            main.findViewById(ENTRIES[i]).performClick();
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(i, login.getIntExtra("intotype", -1));
        }
        // intotype 2 is the coupon entry's index, so after login the screen goes on to
        // CouponActivity, as checked below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("intotype", 2)).setup().get();
        ((EditText) login.findViewById(R.id.phoneedit)).setText("13800000018");
        login.findViewById(R.id.getcode).performClick();
        // Waits until the server has issued a code and a toast has appeared, so the code read on
        // the next line is not null.
        waitFor(() -> TestServer.codeSentTo("13800000018") != null && ShadowToast.getTextOfLatestToast() != null);
        ((EditText) login.findViewById(R.id.editcode)).setText(TestServer.codeSentTo("13800000018"));
        login.findViewById(R.id.loginbtn).performClick();
        // Login replies asynchronously; finishing shows the reply was handled.
        waitFor(login::isFinishing);
        assertEquals(CouponActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The token saved by login is used to claim coupon 32 directly on the server, so the fresh
        // tab below shows a coupon count of 1.
        String token = main.getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE).getString("token", "");
        TestServer.call("member/getCoupon", "token", token, "couponId", "32");
        // A new activity is built because the first one loaded its data while logged out.
        MainActivity_two again = personalTab();
        waitFor(() -> text(again, R.id.cousum).equals("1"));
        // The number is shown masked: the first three and last four digits with four asterisks
        // between.
        assertEquals("138****0018", text(again, R.id.userinfo));
        assertFalse(again.findViewById(R.id.loginbtn).isShown());
        assertEquals("0.00", text(again, R.id.moneysum));
        for (int i = 0; i < ENTRIES.length; i++) {
            again.findViewById(ENTRIES[i]).performClick();
            assertEquals(SCREENS[i].getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Personal info, setting the pay password with the code sent, then logout. */
    @Test
    public void personalInfoPayPasswordAndLogout() {
        Screens.loggedInAs("13800000020");
        // The alias is bound first so that logout has one to clear; the assertNull at the end
        // depends on it.
        PushManager.getInstance().initialize(null, null);
        PushManager.getInstance().bindAlias(null, "13800000020", "111");
        // Kept open only to check that logout finishes every open activity, not just the one where
        // it was pressed.
        Activity other = Robolectric.buildActivity(MainActivity_two.class).setup().get();
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        waitFor(() -> text(info, R.id.nickname).equals("用户0020"));
        assertEquals("设置支付密码", text(info, R.id.passwordtv));
        info.findViewById(R.id.passwordlayout).performClick();
        VerificationActivity verify = next(info, VerificationActivity.class);
        assertEquals(2, verify.getIntent().getIntExtra("passwordtype", 0));
        assertEquals("138****0020", text(verify, R.id.phonetv));
        // An empty code is refused locally, before any request.
        verify.findViewById(R.id.nextstep).performClick();
        assertEquals("验证码长度不正确！", ShadowToast.getTextOfLatestToast());
        verify.findViewById(R.id.getvercode).performClick();
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.edittext)).setText(TestServer.codeSentTo("13800000020"));
        // The code was read back from TestServer, so it matches what was sent.
        verify.findViewById(R.id.nextstep).performClick();
        SetPassWordActivity set = next(verify, SetPassWordActivity.class);
        ((PayPsdInputView) set.findViewById(R.id.passwordeditView)).setText("12345");
        // Five digits are refused; exactly six are needed before anything is sent.
        set.findViewById(R.id.nextstep).performClick();
        assertEquals("请输入6位数字密码！", ShadowToast.getTextOfLatestToast());
        ((PayPsdInputView) set.findViewById(R.id.passwordeditView)).setText("123456");
        set.findViewById(R.id.nextstep).performClick();
        waitFor(set::isFinishing);
        assertEquals("密码设置成功！", ShadowToast.getTextOfLatestToast());

        // Built after the change so it reloads member data and shows the modify label.
        PersonInfoActivity after = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        waitFor(() -> text(after, R.id.passwordtv).equals("修改支付密码"));
        after.findViewById(R.id.exitbtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button of the confirmation dialog ends the session.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The default differs from the expected value, so this passes only when logout wrote the
        // token key, not when the key is absent.
        assertEquals("", after.getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE).getString("token", "x"));
        assertNull(PushManager.getInstance().getAlias());
        assertTrue(other.isFinishing() && info.isFinishing() && after.isFinishing());
    }

    /** Changing the pay password with a wrong code shows the server's message. */
    @Test
    public void modifyWithAWrongCodeIsRefused() {
        Screens.loggedInAs("13800000021");
        // The vercode extra is passed in directly, skipping the verification screen; the server
        // does not accept it.
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, new Intent().putExtra("vercode", "000000")).setup().get();
        ((EditText) modify.findViewById(R.id.newpassowrd)).setText("654321");
        ((EditText) modify.findViewById(R.id.newpassowrdtwo)).setText("654320");
        // The two new-password fields differ, so the check fails locally and the toast is read
        // without waiting.
        modify.findViewById(R.id.makesure).performClick();
        assertEquals("密码两次输入不一致！", ShadowToast.getTextOfLatestToast());
        ((EditText) modify.findViewById(R.id.newpassowrdtwo)).setText("654321");
        modify.findViewById(R.id.makesure).performClick();
        // With matching passwords the request reaches the server, whose refusal text becomes the
        // toast while the screen stays open.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!modify.isFinishing());
    }

    /** Agreements list and pages, the personal centre's agreement link, the call dialog. */
    @Test
    public void agreementsAndCalls() throws Exception {
        ServiceAgreementActivity list = Robolectric.buildActivity(ServiceAgreementActivity.class).setup().get();
        android.support.v7.widget.RecyclerView rowsView = rows(list.findViewById(R.id.recyclerview), 4);
        assertEquals("隐私政策", text(row(rowsView, 2), R.id.service_item));
        row(rowsView, 2).performClick();
        ServiceAgreementWebviewActivity page = next(list, ServiceAgreementWebviewActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page URL is the detail URL constant followed by the agreement id, 52 for row 2.
        assertEquals(AppConstants.PROTOCOL_DETAIL_URL + "52", url);
        // Fetching the page from the server checks its content matches the chosen agreement, not
        // only its address.
        assertTrue(CatalogueTest.fetch(url).contains("隐私政策"));

        MainActivity_two main = personalTab();
        main.findViewById(R.id.servicelayout).performClick();
        ServiceAgreementWebviewActivity general = next(main, ServiceAgreementWebviewActivity.class);
        String generalUrl = shadowOf((WebView) general.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(CatalogueTest.fetch(generalUrl).contains("家帮手服务协议"));

        main.findViewById(R.id.showcalllayout).performClick();
        // CallDialog is started as an activity, so next picks it up like any screen.
        CallDialog dialog = next(main, CallDialog.class);
        java.util.ArrayList<android.view.View> call = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(call, "呼叫", android.view.View.FIND_VIEWS_WITH_TEXT);
        call.get(0).performClick();
        Intent dial = shadowOf(dialog).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI opens the dialer without placing the call; the dialog then
        // finishes itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AppConstants.SERVICE_PHONE, dial.getDataString());
        assertTrue(dialog.isFinishing());
    }
}
