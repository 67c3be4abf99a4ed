/*
 * Tests that run at start-up of the main screen: the update check and push registration.
 * TestServer publishes a version code. A higher code leads to an update dialog, and accepting it
 * downloads the package to external storage and starts an install intent. The test checks the
 * file's SHA-256 against the update catalogue. An equal code shows no dialog. After login, the
 * push manager has a client id and the member's phone as its alias, and a delivered message starts
 * DemoIntentService, which the test runs directly.
 */
package com.jaltanix.homehelper;

import static com.jaltanix.homehelper.AppTestRunner.waitFor;
import static com.jaltanix.homehelper.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.igexin.sdk.PushManager;
import com.jaltanix.homehelper.activity.MainActivity_two;
import com.jaltanix.homehelper.activity.getui.DemoIntentService;
import com.jaltanix.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import server.TestServer;

@RunWith(AppTestRunner.class)
public class UpdateAndPushTest {

    /**
     * Each digest byte becomes two lowercase hex digits; "%02x" formats a negative byte unsigned,
     * so -1 gives "ff" and the result is always 64 characters.
     */
    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A higher version code offers the update; accepting downloads it over HTTPS and installs it. */
    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // 15 is above the app's own code; the next test shows that 14 counts as the same version.
        TestServer.publishVersionCode(15);
        // Mounted storage and a granted write permission give the download its place under
        // external storage, where the test later reads the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity_two main = Robolectric.buildActivity(MainActivity_two.class).setup().get();
        // The check runs off the main thread, so the test waits for the dialog to appear.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前版本不是最新版本，您需要更新吗？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The install intent is started only after the download, so the test waits for it before
        // reading the file.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "download/homehelper-1.14.apk");
        // The catalogue line is comma separated; field 5 is the download link and field 4 the
        // expected hex digest of the file.
        String[] line = CatalogueTest.fetch(AppConstants.UPDATE_URL).split(",");
        assertTrue(line[5].startsWith("https://"));
        assertEquals(line[4], sha256(Files.readAllBytes(apk.toPath())));
    }

    /** The same version code offers nothing. */
    @Test
    public void sameVersionOffersNothing() {
        TestServer.publishVersionCode(14);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity_two.class).setup();
        // A log under the updata_info tag marks the finished check; idle() then runs anything it
        // posted before the test checks that no dialog appeared.
        waitFor(() -> ShadowLog.getLogsForTag("updata_info").size() > 0);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The main screen registers the push services; a delivered message reaches DemoIntentService. */
    @Test
    public void pushMessageReachesTheIntentService() {
        // Logging in first gives the push alias the member's phone.
        Screens.loggedInAs("13800000004");
        MainActivity_two main = Robolectric.buildActivity(MainActivity_two.class).setup().get();
        assertNotNull(PushManager.getInstance().getClientid(main));
        assertEquals("13800000004", PushManager.getInstance().getAlias());

        PushManager.getInstance().deliver(main, "task-1", "message-1", "你好".getBytes());
        // The delivery starts a service, and getNextStartedService returns the intent that would
        // have reached it.
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DemoIntentService.class.getName(), delivered.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so its log lines exist when the
        // next assertion reads them.
        Robolectric.buildIntentService(DemoIntentService.class, delivered).create().handleIntent();
        assertTrue(ShadowLog.getLogsForTag("GTIntentService").stream()
                .anyMatch(item -> item.msg.equals("onReceiveMessageData = success")));
    }
}
