// Replacement for the app's HTTP JSON backend (see BackendServer): the members' orders. Statuses as
// the app reads them: 1 unpaid, 2 paid (to serve or ship), 3 cancelled, 4 refunded, 5 shipped,
// 6 refund requested, 7 to evaluate, 8 completed, 9 accepted, 10 in service, 11 service done.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Orders {

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONArray of(JSONObject member) throws JSONException {
        if (!member.has("orders")) {
            member.put("orders", new JSONArray());
        }
        return member.getJSONArray("orders");
    }

    /** The member's order with the id, or a refusal. */
    static JSONObject find(JSONObject member, String id) throws JSONException {
        JSONArray orders = of(member);
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        throw new Api.Refused("订单不存在");
    }

    /**
     * A new unpaid order of type "1" (service) or "2" (goods): the member's coupon (if given and
     * usable for the amount) is taken off and marked used, the address is copied in.
     */
    static JSONObject create(Store store, JSONObject member, String type, JSONArray items, double amount,
                             String memberCouponId, String addressId) throws JSONException {
        JSONObject address = null;
        JSONArray addresses = Api.addressesOf(member);
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).getString("id").equals(addressId)) {
                address = addresses.getJSONObject(i);
            }
        }
        if (address == null) {
            throw new Api.Refused("请选择收货地址");
        }
        double couponMoney = 0;
        if (memberCouponId != null && !memberCouponId.isEmpty()) {
            JSONObject mine = null;
            JSONArray coupons = member.optJSONArray("coupons");
            for (int i = 0; coupons != null && i < coupons.length(); i++) {
                if (coupons.getJSONObject(i).getString("memberCouponId").equals(memberCouponId)) {
                    mine = coupons.getJSONObject(i);
                }
            }
            if (mine == null || mine.getBoolean("used")) {
                throw new Api.Refused("优惠券不可用");
            }
            JSONObject coupon = store.find("coupons", mine.getString("couponId"));
            if (amount < coupon.getDouble("consume") || coupon.getString("endTime").compareTo(Api.today()) < 0) {
                throw new Api.Refused("未达到使用条件，该优惠券不可用！");
            }
            couponMoney = coupon.getDouble("worth");
            mine.put("used", true);
        }
        String id = store.newId();
        JSONObject order = new JSONObject().put("id", id).put("code", "HH" + System.currentTimeMillis() % 100000000 + id)
                .put("type", type).put("status", 1).put("amount", round(amount)).put("couponMoney", round(couponMoney))
                .put("memberCouponId", memberCouponId == null ? "" : memberCouponId)
                .put("realAmount", round(Math.max(0, amount - couponMoney))).put("createTime", now()).put("items", items);
        for (String key : new String[]{"provinceName", "cityName", "areaName", "address", "shipName", "telephone"}) {
            order.put(key, address.getString(key));
        }
        of(member).put(order);
        return order;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** An order item as the app reads it, its picture as an address. */
    static JSONObject item(JSONObject item, String base) throws JSONException {
        JSONObject out = new JSONObject().put("commodityId", item.get("commodityId")).put("id", item.get("id"))
                .put("name", item.get("name")).put("num", item.get("num")).put("price", item.get("price"))
                .put("status", item.getInt("status"));
        if (item.has("shipPic")) {
            out.put("shipPic", base + "upload/" + item.getString("shipPic"));
        }
        return out;
    }

    /** The order as the detail screen reads it; optional times only when set. */
    static JSONObject detail(JSONObject order, String base) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"provinceName", "cityName", "areaName", "address", "shipName", "telephone",
                "code", "createTime"}) {
            out.put(key, order.get(key));
        }
        out.put("amount", order.getDouble("amount")).put("realAmount", order.getDouble("realAmount"))
                .put("status", order.getInt("status")).put("couponMoney", order.getDouble("couponMoney"));
        for (String key : new String[]{"tradeTime", "payTime", "serviceTime", "timecount"}) {
            if (order.has(key)) {
                out.put(key, order.get(key));
            }
        }
        JSONArray items = new JSONArray();
        JSONArray all = order.getJSONArray("items");
        for (int i = 0; i < all.length(); i++) {
            items.put(item(all.getJSONObject(i), base));
        }
        return out.put("orderItem", items);
    }

    /** Takes an order that was not paid back out, returning its coupon. */
    static void discard(JSONObject member, JSONObject order) throws JSONException {
        JSONArray orders = of(member);
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i) == order) {
                orders.remove(i);
            }
        }
        returnCoupon(member, order);
    }

    /** Gives the member back the coupon the order took. */
    static void returnCoupon(JSONObject member, JSONObject order) throws JSONException {
        JSONArray coupons = member.optJSONArray("coupons");
        for (int i = 0; coupons != null && i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("memberCouponId").equals(order.getString("memberCouponId"))) {
                coupons.getJSONObject(i).put("used", false);
            }
        }
    }

    /** Pays an unpaid order from the balance with the pay password; writes the bill. */
    static void payByBalance(JSONObject member, JSONObject order, String password) throws JSONException {
        if (order.getInt("status") != 1) {
            throw new Api.Refused("订单已支付或已关闭");
        }
        if (member.getString("payPassword").isEmpty()) {
            throw new Api.Refused("请先设置支付密码");
        }
        if (!member.getString("payPassword").equals(password)) {
            throw new Api.Refused("支付密码错误");
        }
        double due = order.getDouble("realAmount");
        if (member.getDouble("balance") < due) {
            throw new Api.Refused("余额不足");
        }
        member.put("balance", round(member.getDouble("balance") - due));
        paid(order);
        if (!member.has("bills")) {
            member.put("bills", new JSONArray());
        }
        member.getJSONArray("bills").put(new JSONObject().put("money", Api.money(due)).put("businessId", order.get("id"))
                .put("createTime", order.get("payTime")));
    }

    static void paid(JSONObject order) throws JSONException {
        move(order, 2);
        order.put("payTime", now()).put("tradeTime", now());
    }

    /** Moves the order and all its items to the status. */
    static void move(JSONObject order, int status) throws JSONException {
        order.put("status", status);
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            items.getJSONObject(i).put("status", status);
        }
    }
}
