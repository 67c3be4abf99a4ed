/*
 * Gives the tests static access to a single BackendServer, which get() starts on first use and
 * every helper goes through. call sends a request through the server's api as the app would. The
 * other helpers edit the Store's JSON directly under the store's lock, acting as the payment
 * service, the back office or the SMS reader.
 */
package server;

import java.io.IOException;

/**
 * The backend replacement shared by the tests and the start command: started once per JVM on a free
 * port of 127.0.0.1, with homehelper.server set before the app's classes load. Loaded outside
 * Robolectric's sandbox (AppTestRunner), so every test sees this one instance.
 */
public class TestServer {
    private static BackendServer server;

    /**
     * Being synchronized, only one server starts even when the first calls race. Port 0 lets the
     * system pick the port, so the property is set only after start, when url() knows it. A
     * failure to start is rethrown unchecked, so every later test fails loudly.
     */
    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("homehelper.server", server.url());
        }
        return server;
    }

    /** Logs the phone's member in (created on first login) and gives its token. */
    public static String login(String phone) {
        try {
            return get().store().login(phone);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls an endpoint as the app would, e.g. call("address/insertShip", "token", t, ...); gives the reply. */
    public static String call(String route, String... keysAndValues) {
        // The server URL is put under Api.BASE before the pairs are added, so a pair with that key
        // would replace it. Arguments are read in pairs: an odd count throws on the last key. For
        // example call("r", "token", t) sends {BASE: url, token: t} to "/app/r".
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put(Api.BASE, get().url());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            // The reply body is decoded as UTF-8.
            return new String(get().api().serve("/app/" + route, params).body, java.nio.charset.StandardCharsets.UTF_8);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A recharge the payment service reports paid: a paid record and the balance raised. */
    public static void rechargePaid(String phone, double money) {
        Store store = get().store();
        synchronized (store) {
            try {
                org.json.JSONObject member = store.memberOf(phone);
                Api.recordsOf(member, "recharges").put(new org.json.JSONObject().put("tradeNo", "RC" + store.newId())
                        .put("money", Api.money(money)).put("createTime", Orders.now()).put("payTime", Orders.now())
                        .put("paid", true));
                // The sum goes through Orders.round, for example 50 + 10 gives round(60.0).
                member.put("balance", Orders.round(member.getDouble("balance") + money));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The back office moves the member's order on (ships goods: 5; a worker finishes a service: 11). */
    public static void advance(String phone, String orderId, int status) {
        Store store = get().store();
        synchronized (store) {
            try {
                Orders.move(Orders.find(store.memberOf(phone), orderId), status);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The back office grants the member a coupon, whatever its dates. */
    public static void grantCoupon(String phone, String couponId) {
        Store store = get().store();
        synchronized (store) {
            try {
                org.json.JSONObject member = store.memberOf(phone);
                // A member's first grant creates the coupons array.
                if (!member.has("coupons")) {
                    member.put("coupons", new org.json.JSONArray());
                }
                member.getJSONArray("coupons").put(new org.json.JSONObject().put("memberCouponId", store.newId())
                        .put("couponId", couponId).put("used", false));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Publishes an update line with this version code. */
    public static void publishVersionCode(int versionCode) {
        Store store = get().store();
        synchronized (store) {
            try {
                store.seed.getJSONObject("update").put("versionCode", versionCode);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The code last sent to the phone, as the member reads it from the SMS. */
    public static String codeSentTo(String phone) {
        Store store = get().store();
        synchronized (store) {
            return store.codes.get(phone);
        }
    }
}
