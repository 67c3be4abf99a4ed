/*
 * Helpers that drive the Robolectric main looper, set up a member's state on TestServer, read view
 * text, wait on RecyclerView rows and follow started activities. Server setup goes through
 * TestServer.call with alternating key and value arguments. The JSON readers turn JSONException
 * into IllegalStateException, so tests and lambdas need no throws clause. Order matters:
 * loggedInAs comes before any screen that reads the stored token, and addAddress before
 * goodsOrder, because goodsOrder sends the first address the server lists.
 */
package com.jaltanix.homehelper;

import static com.jaltanix.homehelper.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltanix.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.TestServer;

/** Small steps the screen tests share. */
public class Screens {

    /** Takes the device's networks down or back up, as HttpClient.isNetworkAvailable reads them. */
    public static void online(boolean up) {
        // Every reported network is set, not only the active one, so any check sees the same
        // state; online(true) brings them all back.
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (android.net.NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(up ? android.net.NetworkInfo.State.CONNECTED
                    : android.net.NetworkInfo.State.DISCONNECTED);
        }
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, so work posted
        // with a delay waits for frame().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a frame pass, so views are measured and laid out. */
    public static void frame() {
        // Moves the main looper clock 50 ms ahead and runs what falls due, including layout passes
        // and short delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Logs the phone in on the server and stores token and phone as LoginActivity does. */
    public static String loggedInAs(String phone) {
        // The token comes from the server's login, and commit() writes it at once, so an activity
        // built right after can read token and phone.
        String token = TestServer.login(phone);
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.USER_TABLE, Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("phone", phone).commit();
        return token;
    }

    /** Sets the member's pay password with a code sent to the phone, as VerificationActivity does. */
    public static void payPassword(String token, String phone, String password) {
        // The send must come first: codeSentTo reads the code the server recorded for this phone.
        TestServer.call("member/sendVerify", "phone", phone);
        TestServer.call("member/modiftPayPwd", "token", token, "phone", phone, "code", TestServer.codeSentTo(phone),
                "payPassword", password);
    }

    /** The first address id of the member, as the address book gives it. */
    public static String firstAddressId(String token) {
        try {
            // With no address on the server, getJSONObject(0) throws JSONException, which surfaces
            // here as IllegalStateException.
            return new org.json.JSONObject(TestServer.call("address/uship", "token", token))
                    .getJSONArray("data").getJSONObject(0).getString("id");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The member's order as the detail screen gets it. */
    public static org.json.JSONObject order(String token, String orderId) {
        try {
            // The detail response wraps the order in a one-element data array, so element 0 is
            // taken.
            return new org.json.JSONObject(TestServer.call("member/orderDetail", "token", token, "orderId", orderId))
                    .getJSONArray("data").getJSONObject(0);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the integer status of that order; the cart test expects 1 right after an order is
     * submitted.
     */
    public static int orderStatus(String token, String orderId) {
        try {
            return order(token, orderId).getInt("status");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A goods order of one ware to the member's first address, paid from the balance when asked. */
    public static String goodsOrder(String token, String ware, boolean pay) {
        try {
            // firstAddressId runs before the request, so the member needs an address first; the
            // new id is read from data.orderId.
            String id = new org.json.JSONObject(TestServer.call("member/addOrders", "token", token, "sign", "1", "waresId", ware,
                    "quantityOfGoods", "1", "couponId", "", "addressId", firstAddressId(token)))
                    .getJSONObject("data").getString("orderId");
            if (pay) {
                // The response is ignored, so whether the payment went through shows only later,
                // for example through orderStatus.
                TestServer.call("shoppingOrder/vipPayOrder", "token", token, "orderId", id, "password", "123456");
            }
            return id;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds an address for the member on the server, in Futian, Shenzhen. */
    public static void addAddress(String token, String name, String detail, boolean isDefault) {
        TestServer.call("address/insertShip", "token", token, "shipName", name, "telephone", "13700000000",
                "province", "440000", "city", "440300", "area", "440304", "address", detail, "isDefault", isDefault ? "1" : "0");
    }

    public static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass such as a Button in the activity's current
        // layout; spans are dropped by toString().
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        // Searches only under root, which lets a test read a field inside one list row.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows at least that many rows (adapter items). */
    public static RecyclerView rows(View list, int atLeast) {
        // Callers pass IRecyclerView lists here. getAdapter() counts two more rows than their
        // getIAdapter(), and the first real item sits at position 2.
        final RecyclerView recycler = (RecyclerView) list;
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() >= atLeast);
        // Lets one frame pass so the counted rows are laid out and can be found by row().
        frame();
        return recycler;
    }

    /** Scrolls the list from its top to its end a screen at a time, as a user would to load more. */
    public static void scrollToEnd(RecyclerView list) {
        // Starting from the top makes each call take the same path, whatever the list's earlier
        // position.
        list.scrollToPosition(0);
        frame();
        // The loop has a fixed bound of 15 screens. Each step scrolls one list height and lets a
        // frame pass, so a load-more listener can see each new position before the next step.
        for (int i = 0; i < 15; i++) {
            list.scrollBy(0, list.getHeight());
            frame();
        }
    }

    /** The row view at the adapter position, laid out. */
    public static View row(RecyclerView list, int position) {
        // Only rows that are bound have a holder. An off-screen position gives null, so the list
        // scrolls to that position and the lookup is repeated.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            frame();
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** The activity the last one started, of the expected class, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // start, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building with the same intent passes its extras to the new activity; idle() then runs
        // what its start-up posted.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }
}
