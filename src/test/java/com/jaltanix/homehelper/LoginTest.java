/*
 * Drives the phone-and-code login, reached from the personal tab, against the test server, and
 * reads the code the server issued through TestServer.codeSentTo. Each test opens the login screen
 * from the intent the personal tab started, fills in the phone and code fields, then checks
 * toasts, the saved user preferences and the push alias.
 */
package com.jaltanix.homehelper;

import static com.jaltanix.homehelper.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.jaltanix.homehelper.activity.LoginActivity;
import com.jaltanix.homehelper.activity.MainActivity_two;
import com.jaltanix.homehelper.activity.R;
import com.jaltanix.homehelper.activity.ServiceAgreementActivity;
import com.jaltanix.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.TestServer;

@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Builds the main screen, switches to the fifth tab and idles the main looper so its login
     * button is in place. It then builds LoginActivity from the exact intent that button started,
     * keeping any extras it set.
     */
    private static LoginActivity openLoginFromPersonalTab() {
        MainActivity_two main = Robolectric.buildActivity(MainActivity_two.class).setup().get();
        main.findViewById(R.id.button5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.loginbtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void requestCode(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.phoneedit)).setText(phone);
        login.findViewById(R.id.getcode).performClick();
    }

    /** Phone, code from the server, login; token and phone are stored and the screen closes. */
    @Test
    public void logsInWithTheCodeSent() {
        LoginActivity login = openLoginFromPersonalTab();
        requestCode(login, "13800000019");
        // The code is looked up on the server only after the success toast, which shows that the
        // request has completed.
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        String code = TestServer.codeSentTo("13800000019");
        assertNotNull(code);
        ((EditText) login.findViewById(R.id.editcode)).setText(code);
        login.findViewById(R.id.loginbtn).performClick();
        // A successful login finishes the screen. Only then are the saved phone, a non-empty token
        // and a push alias equal to the phone checked.
        waitFor(login::isFinishing);
        SharedPreferences sp = login.getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE);
        assertEquals("13800000019", sp.getString("phone", ""));
        assertFalse(sp.getString("token", "").isEmpty());
        assertEquals("13800000019", PushManager.getInstance().getAlias());

        // The agreement link must still start its screen, even though the activity is finishing.
        login.findViewById(R.id.agreement).performClick();
        assertEquals(ServiceAgreementActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A wrong code shows the server's message; a short phone is refused before any request, and a
     *  tap offline leaves the next one free. */
    @Test
    public void refusesAWrongCodeAndAShortPhone() {
        LoginActivity login = openLoginFromPersonalTab();
        // A seven-digit phone is refused before any request: the format toast shows, and the
        // server has no code for that number.
        requestCode(login, "1380000");
        assertEquals("电话号码格式错误！", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.codeSentTo("1380000"));
        // Offline, the request only shows the no-network toast. The same request made online
        // straight after must still reach the server.
        Screens.online(false);
        requestCode(login, "13800000020");
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        Screens.online(true);

        requestCode(login, "13800000020");
        waitFor(() -> TestServer.codeSentTo("13800000020") != null && ShadowToast.getTextOfLatestToast().startsWith("验证码发送"));
        // Picks a code that differs from the one sent: 000000, or 111111 if 000000 happens to be
        // the real code.
        String wrong = TestServer.codeSentTo("13800000020").equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.editcode)).setText(wrong);
        login.findViewById(R.id.loginbtn).performClick();
        // The server's wrong-code message is shown, the screen stays open and no token is saved.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(login.getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE).getString("token", "").isEmpty());

        // On the emulated device this app is absent, so wechat_login only shows the not-installed
        // toast.
        login.findViewById(R.id.wechat_login).performClick();
        assertEquals("您暂未安装微信！", ShadowToast.getTextOfLatestToast());
    }
}
