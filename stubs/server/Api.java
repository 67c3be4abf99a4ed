// Replacement for the app's HTTP JSON backend (see BackendServer): the endpoints, by the paths in
// AppConstants, with the parameter and reply field names the app sends and reads.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Api {
    interface Route {
        Object serve(Map<String, String> p) throws JSONException;
    }

    /** A reply: status, content type and body. */
    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(JSONObject json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal: code 0 with the message. */
    static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    /** The parameter holding the server's own address as the request named it. */
    static final String BASE = "__base";
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Api(Store store) {
        this.store = store;
        routes.put("member/sendVerify", this::sendVerify);
        routes.put("member/login", this::login);
        routes.put("serve/getIndexDatas", this::indexDatas);
        routes.put("serveSort/getServeSorts", this::serveSorts);
        routes.put("serve/getServes", this::servesOfSort);
        routes.put("serve/getServeBySpecial", this::servesOfSpecial);
        routes.put("serve/getServeDetail", this::serveDetail);
        routes.put("serve/getCommentsByServeIdPage", p -> comments("1", p.get("serveId"), p));
        routes.put("shoppingOrder/getCommentsByShopIdPage", p -> comments("2", p.get("shopId"), p));
        routes.put("knowledge/articleType", p -> store.list("articleTypes"));
        routes.put("knowledge/list", this::articles);
        routes.put("rule/recruitTechnician", this::recruitPage);
        routes.put("version/update", this::updateLine);
        routes.put("server/getNearServers", this::nearServers);
        routes.put("serve/toOrder", this::toOrder);
        routes.put("address/proAll", p -> regions(null, null));
        routes.put("address/cityPro", p -> regions(required(p, "proId", "缺少省份"), null));
        routes.put("address/areaCity", p -> regions(null, required(p, "cityId", "缺少城市")));
        routes.put("address/getLocationByMap", this::regionCodes);
        routes.put("address/uship", this::addresses);
        routes.put("address/insertShip", p -> saveAddress(p, false));
        routes.put("address/modify", p -> saveAddress(p, true));
        routes.put("address/delLogic", this::deleteAddress);
        routes.put("member/getCouponList", this::couponsOnOffer);
        routes.put("member/getCoupon", this::claimCoupon);
        routes.put("member/memberCoupon", this::memberCoupons);
        routes.put("commodity/waresSort", p -> store.list("wareSorts"));
        routes.put("commodity/ware", this::wares);
        routes.put("commodity/wareDetail", this::wareDetail);
        routes.put("shoppingCart/cartDetail", this::cart);
        routes.put("shoppingCart/addWares", this::addToCart);
        routes.put("shoppingCart/putShoppingCart", this::changeCart);
        routes.put("shoppingCart/delShoppingCart", this::deleteFromCart);
        routes.put("member/orderWares", this::orderWares);
        routes.put("member/addOrders", this::addGoodsOrder);
        routes.put("member/singleCenter", this::singleCenter);
        routes.put("member/myself", this::myself);
        routes.put("member/modiftPayPwd", this::setPayPassword);
        routes.put("member/saveWxInfo", this::saveWxInfo);
        routes.put("protocol/tocolAll", this::protocols);
        routes.put("protocol/serviceAgreement", p -> Reply.html("家帮手服务协议", "<p>" + store.seed.getString("serviceAgreement") + "</p>"));
        routes.put("serve/createOrderByBalance", this::serviceOrderByBalance);
        routes.put("shoppingOrder/vipPayOrder", this::payOrderByBalance);
        routes.put("pay/getAliPayOrderStr", p -> alipayOrderString(serviceOrder(p)));
        routes.put("pay/goodsPayOrder", p -> alipayOrderString(unpaidOrder(p)));
        routes.put("serve/createOrder", p -> wechatPrepay(serviceOrder(p).getString("code"), null));
        routes.put("shoppingOrder/wxPayOrder", p -> wechatPrepay(unpaidOrder(p).getString("code"), null));
        routes.put("wallet/getAllRechargeMoney", p -> store.list("rechargeTiers"));
        routes.put("wallet/rechargeBalance", this::recharge);
        routes.put("wallet/getRechargeRecords", this::rechargeRecords);
        routes.put("wallet/getBillRecords", this::bills);
        routes.put("member/orderList", this::orderList);
        routes.put("shoppingOrder/cancellOrder", this::cancelOrder);
        routes.put("member/confirmOrder", this::confirmOrder);
        routes.put("shoppingOrder/getRefundAttribute", p -> store.list("refundReasons"));
        routes.put("shoppingOrder/refundApply", this::refundApply);
        routes.put("shoppingOrder/comment", this::comment);
        routes.put("member/orderDetail", p -> new JSONArray().put(
                Orders.detail(Orders.find(member(p), required(p, "orderId", "缺少订单")), p.get(BASE))));
    }

    synchronized Reply serve(String path, Map<String, String> params) throws JSONException {
        if (path.startsWith("/upload/")) {
            byte[] uploaded = store.uploads.get(path.substring("/upload/".length()));
            return uploaded != null ? new Reply(200, "image/jpeg", uploaded) : new Reply(200, "image/png", Images.png(path));
        }
        if (path.startsWith("/app/protocol/protocolDetail/")) {
            JSONObject protocol = store.find("protocols", path.substring("/app/protocol/protocolDetail/".length()));
            return protocol == null ? new Reply(404, "text/plain", new byte[0])
                    : Reply.html(protocol.getString("protocolName"), "<p>" + protocol.getString("content") + "</p>");
        }
        if (path.startsWith("/app/knowledge/oneArcticle/")) {
            return articlePage(path.substring("/app/knowledge/oneArcticle/".length()));
        }
        Route route = path.startsWith("/app/") ? routes.get(path.substring(5)) : null;
        if (route == null) {
            return new Reply(404, "text/plain; charset=utf-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
        }
        try {
            Object data = route.serve(params);
            if (data instanceof Reply) {
                return (Reply) data;
            }
            JSONObject reply = new JSONObject().put("code", 1).put("msg", "success");
            if (data != null) {
                reply.put("data", data);
            }
            return Reply.json(reply);
        } catch (Refused e) {
            return Reply.json(new JSONObject().put("code", 0).put("msg", e.getMessage()));
        }
    }

    static String required(Map<String, String> p, String name, String message) {
        String value = p.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refused(message);
        }
        return value.trim();
    }

    JSONObject member(Map<String, String> p) throws JSONException {
        JSONObject member = store.byToken(p.get("token"));
        if (member == null) {
            throw new Refused("请先登录");
        }
        return member;
    }

    // ---- account ----

    private Object sendVerify(Map<String, String> p) throws JSONException {
        String phone = required(p, "phone", "手机号码不能为空");
        if (!phone.matches("\\d{11}")) {
            throw new Refused("手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (store) {
            store.codes.put(phone, code);
        }
        return code;
    }

    private Object login(Map<String, String> p) throws JSONException {
        String phone = required(p, "account", "手机号码不能为空");
        String code = required(p, "code", "验证码不能为空");
        synchronized (store) {
            String sent = store.codes.get(phone);
            if (sent == null) {
                throw new Refused("请先获取验证码");
            }
            if (!sent.equals(code)) {
                throw new Refused("验证码错误");
            }
            store.codes.remove(phone);
            return new JSONObject().put("token", store.login(phone));
        }
    }

    // ---- home ----

    private Object indexDatas(Map<String, String> p) throws JSONException {
        int limit = Integer.parseInt(p.containsKey("sortLimit") ? p.get("sortLimit") : "4");
        JSONArray sorts = new JSONArray();
        JSONArray all = store.list("sorts");
        for (int i = 0; i < all.length() && i < limit; i++) {
            JSONObject s = all.getJSONObject(i);
            sorts.put(new JSONObject().put("id", s.get("id")).put("name", s.get("name")).put("code", s.get("code"))
                    .put("image", s.get("image")).put("createTime", s.get("createTime")));
        }
        JSONArray specials = new JSONArray();
        JSONArray allSpecials = store.list("specials");
        for (int i = 0; i < allSpecials.length(); i++) {
            JSONObject s = allSpecials.getJSONObject(i);
            specials.put(new JSONObject().put("id", s.get("id")).put("title", s.get("title"))
                    .put("subtitle", s.get("subtitle")).put("icon", s.get("icon")).put("createTime", s.get("createTime")));
        }
        JSONArray banners = new JSONArray();
        JSONArray allBanners = store.list("banners");
        for (int i = 0; i < allBanners.length(); i++) {
            JSONObject b = allBanners.getJSONObject(i);
            banners.put(new JSONObject().put("image", p.get(BASE) + "upload/" + b.getString("image"))
                    .put("serveId", b.get("serveId")).put("serverName", b.get("serverName")));
        }
        return new JSONObject().put("sorts", sorts).put("specials", specials)
                .put("banner", banners).put("video", store.seed.getString("video"));
    }

    // ---- services ----

    static final int PAGE_SIZE = 10;

    /** A paged reply {totalPages, rows} of the 1-based page. */
    static JSONObject page(JSONArray all, String pageNo) throws JSONException {
        int page = pageNo == null || pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo);
        int totalPages = Math.max(1, (all.length() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.length() && i < page * PAGE_SIZE; i++) {
            rows.put(all.get(i));
        }
        return new JSONObject().put("totalPages", totalPages).put("rows", rows);
    }

    static JSONObject brief(JSONObject serve) throws JSONException {
        return new JSONObject().put("id", serve.get("id")).put("code", serve.get("code")).put("name", serve.get("name"));
    }

    /** A picture list as the app reads it: a JSON array in a string, [{key: path}]. */
    static String pictures(String key, String path) throws JSONException {
        return new JSONArray().put(new JSONObject().put(key, path)).toString();
    }

    private Object serveSorts(Map<String, String> p) throws JSONException {
        // 热门 comes first: the app puts the popular services under the first category.
        JSONArray sorts = new JSONArray().put(new JSONObject().put("id", "0").put("name", "热门"));
        JSONArray all = store.list("sorts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            sorts.put(new JSONObject().put("id", s.get("id")).put("name", s.get("name")).put("image", s.get("image")));
        }
        JSONArray popular = new JSONArray();
        JSONArray serves = store.list("serves");
        for (int i = 0; i < serves.length(); i++) {
            if (serves.getJSONObject(i).optBoolean("popular")) {
                popular.put(brief(serves.getJSONObject(i)));
            }
        }
        return new JSONObject().put("sort", sorts).put("popular", popular);
    }

    private Object servesOfSort(Map<String, String> p) throws JSONException {
        String sortId = required(p, "sortId", "缺少分类");
        JSONArray found = new JSONArray();
        JSONArray serves = store.list("serves");
        for (int i = 0; i < serves.length(); i++) {
            if (sortId.equals(serves.getJSONObject(i).getString("sortId"))) {
                found.put(brief(serves.getJSONObject(i)));
            }
        }
        return found;
    }

    private Object servesOfSpecial(Map<String, String> p) throws JSONException {
        JSONObject special = store.find("specials", p.get("specialId"));
        if (special == null) {
            throw new Refused("专题不存在");
        }
        JSONArray serves = new JSONArray();
        JSONArray ids = special.getJSONArray("serveIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject serve = store.find("serves", ids.getString(i));
            serves.put(brief(serve).put("serveDetail", new JSONObject().put("image", pictures("main", serve.getString("image")))));
        }
        return new JSONObject().put("image", p.get(BASE) + "upload/" + special.get("image")).put("serves", serves);
    }

    /** Comments on the service (type 1) or goods (type 2), newest first. */
    JSONArray commentsOf(String type, String id) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray all = store.list("comments");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject c = all.getJSONObject(i);
            if (type.equals(c.getString("targetType")) && c.getString("targetId").equals(id)) {
                found.put(c);
            }
        }
        return found;
    }

    private Object comments(String type, String id, Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray found = commentsOf(type, id);
        for (int i = 0; i < found.length(); i++) {
            JSONObject c = found.getJSONObject(i);
            JSONObject row = new JSONObject().put("contentTime", c.get("contentTime")).put("content", c.get("content"))
                    .put("starLevel", c.get("starLevel")).put("phone", c.get("phone"));
            for (String key : new String[]{"photo", "picOne", "picTwo"}) {
                if (c.has(key)) {
                    row.put(key, p.get(BASE) + "upload/" + c.getString(key));
                }
            }
            rows.put(row);
        }
        return page(rows, p.get("pageNo"));
    }

    /** The coupon on offer with the lowest threshold, for a detail page. */
    JSONObject couponOnOffer() throws JSONException {
        JSONObject best = null;
        JSONArray coupons = store.list("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            if (c.getString("endTime").compareTo(today()) < 0) {
                continue;
            }
            if (best == null || c.getDouble("consume") < best.getDouble("consume")) {
                best = c;
            }
        }
        return best == null ? null : new JSONObject().put("consume", best.get("consume")).put("worth", best.get("worth"));
    }

    /** The introductions, questions, latest comment and coupon of a service or goods detail. */
    JSONObject detailExtras(JSONObject item, String type, JSONObject into) throws JSONException {
        JSONArray introductions = new JSONArray();
        JSONArray texts = item.getJSONArray("introductions");
        for (int i = 0; i < texts.length(); i++) {
            introductions.put(new JSONObject().put("content", texts.getString(i)));
        }
        into.put("introductions", introductions).put("questions", item.getJSONArray("questions"));
        JSONArray comments = commentsOf(type, item.getString("id"));
        if (comments.length() == 0) {
            into.put("comment", JSONObject.NULL);
        } else {
            JSONObject c = comments.getJSONObject(0);
            JSONObject comment = new JSONObject().put("phone", c.get("phone")).put("content", c.get("content"));
            if (c.has("photo")) {
                comment.put("memberPic", c.get("photo"));
            }
            into.put("comment", comment);
        }
        JSONObject coupon = couponOnOffer();
        if (coupon != null) {
            into.put("coupon", coupon);
        }
        return into;
    }

    private Object serveDetail(Map<String, String> p) throws JSONException {
        JSONObject serve = store.find("serves", p.get("serveId"));
        if (serve == null) {
            throw new Refused("服务不存在");
        }
        JSONObject detail = new JSONObject().put("price", serve.get("price"))
                .put("initTimecount", serve.get("initTimecount"))
                .put("image", pictures("main", serve.getString("image")))
                .put("introduce", pictures("src", serve.getString("introduce")));
        if (serve.has("discounts")) {
            detail.put("discounts", serve.get("discounts"));
        }
        JSONObject data = new JSONObject().put("serve", new JSONObject().put("name", serve.get("name")).put("serveDetail", detail));
        return detailExtras(serve, "1", data);
    }

    // ---- knowledge, pages, update ----

    private Object articles(Map<String, String> p) throws JSONException {
        String typeId = required(p, "typeId", "缺少分类");
        JSONArray found = new JSONArray();
        JSONArray all = store.list("articles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (typeId.equals(a.getString("typeId"))) {
                found.put(new JSONObject().put("title", a.get("title")).put("id", a.get("id"))
                        .put("picture", a.get("picture")).put("description", a.get("description")));
            }
        }
        return found;
    }

    private Reply articlePage(String id) throws JSONException {
        JSONObject article = store.find("articles", id);
        if (article == null) {
            return new Reply(404, "text/plain; charset=utf-8", ("no such article: " + id).getBytes(StandardCharsets.UTF_8));
        }
        return Reply.html(article.getString("title"), "<p>" + article.getString("description") + "</p><p>"
                + article.getString("content") + "</p>");
    }

    private Object recruitPage(Map<String, String> p) throws JSONException {
        String phone = store.seed.getString("recruitPhone");
        return Reply.html("师傅招募", "<p>诚招保洁、家电清洗、维修师傅，时间自由，多劳多得。</p>"
                + "<p>报名电话：<a href=\"tel:" + phone + "\">" + phone + "</a></p>");
    }

    /** The update line versionName,size,versionCode,fileName,checksum,url; the file is served over HTTPS. */
    private Object updateLine(Map<String, String> p) throws JSONException {
        JSONObject u = store.seed.getJSONObject("update");
        String fileName = u.getString("fileName");
        byte[] apk = Downloads.apk(fileName);
        String line = u.getString("versionName") + "," + u.getString("size") + "," + u.getInt("versionCode") + ","
                + fileName + "," + Downloads.sha256(apk) + "," + Downloads.base() + "download/" + fileName;
        return new Reply(200, "text/plain; charset=utf-8", line.getBytes(StandardCharsets.UTF_8));
    }

    // ---- map and booking ----

    /** The price a service is sold at: its discount if it has one. */
    static String salePrice(JSONObject serve) throws JSONException {
        return serve.has("discounts") ? serve.getString("discounts") : serve.getString("price");
    }

    private Object nearServers(Map<String, String> p) throws JSONException {
        double lg = Double.parseDouble(required(p, "lg", "缺少经度"));
        double lat = Double.parseDouble(required(p, "lat", "缺少纬度"));
        int radius = store.seed.getInt("workerRadius");
        JSONArray servers = new JSONArray();
        JSONArray serveWork = new JSONArray();
        java.util.Set<String> offered = new java.util.LinkedHashSet<>();
        JSONArray workers = store.list("workers");
        for (int i = 0; i < workers.length(); i++) {
            JSONObject w = workers.getJSONObject(i);
            long distance = Math.round(metres(lat, lg, w.getDouble("lat"), w.getDouble("lg")));
            if (distance <= radius) {
                servers.put(new JSONObject().put("userId", w.get("userId")).put("workId", w.get("workId"))
                        .put("lg", w.get("lg")).put("lat", w.get("lat")).put("distance", String.valueOf(distance)));
                JSONArray ids = w.getJSONArray("serveIds");
                for (int j = 0; j < ids.length(); j++) {
                    offered.add(ids.getString(j));
                }
            }
        }
        for (String id : offered) {
            JSONObject serve = store.find("serves", id);
            serveWork.put(new JSONObject().put("id", id).put("name", serve.get("name")).put("price", salePrice(serve)));
        }
        return new JSONObject().put("servers", servers).put("serveWork", serveWork);
    }

    /** Metres between two points (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The member's default address, or null. */
    static JSONObject defaultAddress(JSONObject member) throws JSONException {
        JSONArray addresses = member.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).getInt("isDefault") == 1) {
                return addresses.getJSONObject(i);
            }
        }
        return null;
    }

    private Object toOrder(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        JSONObject serve = store.find("serves", p.get("serveId"));
        if (serve == null) {
            throw new Refused("服务不存在");
        }
        JSONObject detail = new JSONObject().put("price", serve.get("price"))
                .put("image", pictures("main", serve.getString("image")));
        if (serve.has("discounts")) {
            detail.put("discounts", serve.get("discounts"));
        }
        JSONArray coupons = new JSONArray();
        for (JSONObject c : memberCouponsOf(member, "2")) {
            JSONObject coupon = store.find("coupons", c.getString("couponId"));
            coupons.put(new JSONObject().put("couponMoney", coupon.get("worth")).put("memberCouponId", c.get("memberCouponId"))
                    .put("consume", coupon.getDouble("consume")));
        }
        JSONObject address = defaultAddress(member);
        return new JSONObject().put("addresses", address == null ? JSONObject.NULL : address).put("coupon", coupons)
                .put("serve", new JSONObject().put("name", serve.get("name")).put("serveDetail", detail))
                .put("beginTime", "09:00").put("endTime", "18:00")
                .put("hours", (serve.getInt("initTimecount") + 59) / 60);
    }

    // ---- regions and addresses ----

    /** Provinces, or the cities of a province, or the districts of a city. */
    private Object regions(String provinceId, String cityId) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray provinces = store.list("regions");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject prov = provinces.getJSONObject(i);
            if (provinceId == null && cityId == null) {
                found.put(new JSONObject().put("provinceId", prov.get("provinceId")).put("province", prov.get("province")));
            }
            JSONArray cities = prov.getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONObject city = cities.getJSONObject(j);
                if (prov.getString("provinceId").equals(provinceId)) {
                    found.put(new JSONObject().put("cityId", city.get("cityId")).put("city", city.get("city")));
                }
                if (city.getString("cityId").equals(cityId)) {
                    JSONArray areas = city.getJSONArray("areas");
                    for (int k = 0; k < areas.length(); k++) {
                        found.put(areas.get(k));
                    }
                }
            }
        }
        return found;
    }

    /** Names for codes: [province, city, district], or null when a code is unknown. */
    String[] regionNames(String provinceId, String cityId, String areaId) throws JSONException {
        JSONArray provinces = store.list("regions");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject prov = provinces.getJSONObject(i);
            JSONArray cities = prov.getJSONArray("cities");
            for (int j = 0; prov.getString("provinceId").equals(provinceId) && j < cities.length(); j++) {
                JSONObject city = cities.getJSONObject(j);
                JSONArray areas = city.getJSONArray("areas");
                for (int k = 0; city.getString("cityId").equals(cityId) && k < areas.length(); k++) {
                    if (areas.getJSONObject(k).getString("areaId").equals(areaId)) {
                        return new String[]{prov.getString("province"), city.getString("city"),
                                areas.getJSONObject(k).getString("area")};
                    }
                }
            }
        }
        return null;
    }

    /** Codes of the province, city and district whose names make up the address text. */
    private Object regionCodes(Map<String, String> p) throws JSONException {
        String text = required(p, "address", "缺少地址");
        JSONArray provinces = store.list("regions");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject prov = provinces.getJSONObject(i);
            JSONArray cities = prov.getJSONArray("cities");
            for (int j = 0; text.startsWith(prov.getString("province")) && j < cities.length(); j++) {
                JSONObject city = cities.getJSONObject(j);
                String rest = text.substring(prov.getString("province").length());
                JSONArray areas = city.getJSONArray("areas");
                for (int k = 0; rest.startsWith(city.getString("city")) && k < areas.length(); k++) {
                    if (rest.substring(city.getString("city").length()).startsWith(areas.getJSONObject(k).getString("area"))) {
                        return new JSONObject().put("prov", prov.get("provinceId")).put("city", city.get("cityId"))
                                .put("area", areas.getJSONObject(k).get("areaId"));
                    }
                }
            }
        }
        throw new Refused("未找到该地区");
    }

    static JSONArray addressesOf(JSONObject member) throws JSONException {
        if (!member.has("addresses")) {
            member.put("addresses", new JSONArray());
        }
        return member.getJSONArray("addresses");
    }

    private Object addresses(Map<String, String> p) throws JSONException {
        return addressesOf(member(p));
    }

    private Object saveAddress(Map<String, String> p, boolean edit) throws JSONException {
        JSONObject member = member(p);
        String shipName = required(p, "shipName", "收货人不能为空");
        String telephone = required(p, "telephone", "手机号码不能为空");
        String detail = required(p, "address", "详细地址不能为空");
        String[] names = regionNames(p.get("province"), p.get("city"), p.get("area"));
        if (names == null) {
            throw new Refused("请选择所在地区");
        }
        JSONArray addresses = addressesOf(member);
        JSONObject address = null;
        if (edit) {
            for (int i = 0; i < addresses.length(); i++) {
                if (addresses.getJSONObject(i).getString("id").equals(p.get("id"))) {
                    address = addresses.getJSONObject(i);
                }
            }
            if (address == null) {
                throw new Refused("地址不存在");
            }
        } else {
            address = new JSONObject().put("id", store.newId());
            addresses.put(address);
        }
        boolean isDefault = "1".equals(p.get("isDefault")) || addresses.length() == 1;
        if (isDefault) {
            for (int i = 0; i < addresses.length(); i++) {
                addresses.getJSONObject(i).put("isDefault", 0);
            }
        }
        address.put("shipName", shipName).put("telephone", telephone).put("address", detail)
                .put("isDefault", isDefault ? 1 : 0)
                .put("provinceNum", p.get("province")).put("cityNum", p.get("city")).put("areaNum", p.get("area"))
                .put("provinceName", names[0]).put("cityName", names[1]).put("areaName", names[2]);
        for (String key : new String[]{"postcode", "addressExtend", "longitude", "latitude"}) {
            if (p.get(key) != null && !p.get(key).isEmpty()) {
                address.put(key, p.get(key));
            } else {
                address.remove(key);
            }
        }
        return null;
    }

    private Object deleteAddress(Map<String, String> p) throws JSONException {
        String id = required(p, "addressId", "缺少地址");
        synchronized (store) {
            for (JSONObject member : store.members.values()) {
                JSONArray addresses = addressesOf(member);
                for (int i = 0; i < addresses.length(); i++) {
                    if (addresses.getJSONObject(i).getString("id").equals(id)) {
                        addresses.remove(i);
                        return null;
                    }
                }
            }
        }
        throw new Refused("地址不存在");
    }

    // ---- coupons ----

    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    private Object couponsOnOffer(Map<String, String> p) throws JSONException {
        JSONArray offered = new JSONArray();
        JSONArray coupons = store.list("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            if (c.getString("endTime").compareTo(today()) < 0) {
                continue;
            }
            offered.put(new JSONObject().put("id", c.get("id")).put("worth", c.get("worth"))
                    .put("consume", c.getDouble("consume")).put("createTime", c.get("createTime")).put("endTime", c.get("endTime")));
        }
        return offered;
    }

    private Object claimCoupon(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        JSONObject coupon = store.find("coupons", p.get("couponId"));
        if (coupon == null) {
            throw new Refused("优惠券不存在");
        }
        if (coupon.getString("endTime").compareTo(today()) < 0) {
            throw new Refused("优惠券已过期");
        }
        if (!member.has("coupons")) {
            member.put("coupons", new JSONArray());
        }
        JSONArray mine = member.getJSONArray("coupons");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("couponId").equals(coupon.getString("id"))) {
                throw new Refused("您已领取过该优惠券");
            }
        }
        mine.put(new JSONObject().put("memberCouponId", store.newId()).put("couponId", coupon.get("id")).put("used", false));
        return "领取成功";
    }

    /** The member's coupons in a state: "2" unused, "1" used, "3" expired. */
    List<JSONObject> memberCouponsOf(JSONObject member, String status) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray mine = member.optJSONArray("coupons");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            JSONObject c = mine.getJSONObject(i);
            JSONObject coupon = store.find("coupons", c.getString("couponId"));
            String state = c.getBoolean("used") ? "1" : coupon.getString("endTime").compareTo(today()) < 0 ? "3" : "2";
            if (state.equals(status)) {
                found.add(c);
            }
        }
        return found;
    }

    private Object memberCoupons(Map<String, String> p) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject c : memberCouponsOf(member(p), required(p, "status", "缺少状态"))) {
            JSONObject coupon = store.find("coupons", c.getString("couponId"));
            found.put(new JSONObject().put("couponId", c.get("memberCouponId")).put("couponMoney", coupon.get("worth"))
                    .put("title", coupon.get("title")).put("endTime", coupon.get("endTime")));
        }
        return found;
    }

    // ---- shop ----

    private Object wares(Map<String, String> p) throws JSONException {
        String sortId = p.get("sortId");
        JSONArray rows = new JSONArray();
        JSONArray all = store.list("wares");
        for (int i = 0; i < all.length(); i++) {
            JSONObject w = all.getJSONObject(i);
            if (sortId == null || sortId.isEmpty() || sortId.equals(w.getString("sortId"))) {
                JSONObject detail = new JSONObject().put("image", w.get("image")).put("price", w.get("price"));
                if (w.has("discounts")) {
                    detail.put("discounts", w.get("discounts"));
                }
                rows.put(new JSONObject().put("id", w.get("id")).put("name", w.get("name")).put("waresDetail", detail));
            }
        }
        return page(rows, p.get("page"));
    }

    static JSONArray cartOf(JSONObject member) throws JSONException {
        if (!member.has("cart")) {
            member.put("cart", new JSONArray());
        }
        return member.getJSONArray("cart");
    }

    /** Pieces of goods in the member's cart. */
    static int cartCount(JSONObject member) throws JSONException {
        int count = 0;
        JSONArray cart = cartOf(member);
        for (int i = 0; i < cart.length(); i++) {
            count += cart.getJSONObject(i).getInt("quantity");
        }
        return count;
    }

    private Object wareDetail(Map<String, String> p) throws JSONException {
        JSONObject ware = store.find("wares", p.get("wareDtailId"));
        if (ware == null) {
            throw new Refused("商品不存在");
        }
        JSONObject detail = new JSONObject().put("price", ware.get("price")).put("waresId", ware.get("id"))
                .put("image", new JSONArray().put(ware.getString("image")).toString())
                .put("introduce", new JSONArray().put(ware.getString("introduce")).toString());
        if (ware.has("discounts")) {
            detail.put("discounts", ware.get("discounts"));
        }
        JSONObject data = detailExtras(ware, "2", new JSONObject().put("waresDtail", detail));
        JSONObject member = store.byToken(p.get("token"));
        if (member != null) {
            data.put("quanlity", cartCount(member));
        }
        return data;
    }

    private Object cart(Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray cart = cartOf(member(p));
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.getJSONObject(i);
            JSONObject ware = store.find("wares", line.getString("waresId"));
            rows.put(new JSONObject().put("idWares", ware.get("id")).put("idShoppingCart", line.get("id"))
                    .put("waresName", ware.get("name")).put("waresDiscounts", Double.parseDouble(salePrice(ware)))
                    .put("waresPrice", ware.get("price")).put("waresImg", p.get(BASE) + "upload/" + ware.getString("image"))
                    .put("quantityOfGoods", String.valueOf(line.getInt("quantity"))).put("commodityType", "1"));
        }
        return rows;
    }

    static int quantity(Map<String, String> p) {
        int quantity = Integer.parseInt(required(p, "quantityOfGoods", "缺少数量"));
        if (quantity < 1) {
            throw new Refused("数量至少为1");
        }
        return quantity;
    }

    private Object addToCart(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        JSONObject ware = store.find("wares", p.get("waresId"));
        if (ware == null) {
            throw new Refused("商品不存在");
        }
        int quantity = quantity(p);
        JSONArray cart = cartOf(member);
        for (int i = 0; i < cart.length(); i++) {
            JSONObject line = cart.getJSONObject(i);
            if (line.getString("waresId").equals(ware.getString("id"))) {
                line.put("quantity", line.getInt("quantity") + quantity);
                return null;
            }
        }
        cart.put(new JSONObject().put("id", store.newId()).put("waresId", ware.get("id")).put("quantity", quantity));
        return null;
    }

    private Object changeCart(Map<String, String> p) throws JSONException {
        JSONArray cart = cartOf(member(p));
        int quantity = quantity(p);
        for (int i = 0; i < cart.length(); i++) {
            if (cart.getJSONObject(i).getString("id").equals(p.get("shoppingCartId"))) {
                cart.getJSONObject(i).put("quantity", quantity);
                return null;
            }
        }
        throw new Refused("购物车中没有该商品");
    }

    /** Removes the cart lines whose ids are in the JSON array; gives how many were removed. */
    static int removeFromCart(JSONArray cart, JSONArray ids) throws JSONException {
        int removed = 0;
        for (int i = cart.length() - 1; i >= 0; i--) {
            for (int j = 0; j < ids.length(); j++) {
                if (cart.getJSONObject(i).getString("id").equals(ids.getString(j))) {
                    cart.remove(i);
                    removed++;
                    break;
                }
            }
        }
        return removed;
    }

    private Object deleteFromCart(Map<String, String> p) throws JSONException {
        JSONArray ids = new JSONArray(required(p, "shCartList", "请选择商品"));
        if (removeFromCart(cartOf(member(p)), ids) == 0) {
            throw new Refused("购物车中没有这些商品");
        }
        return null;
    }

    /** The goods of an order: one ware (sign 1) or cart lines (sign 0), as {ware, count} pairs. */
    List<JSONObject[]> orderedGoods(JSONObject member, Map<String, String> p) throws JSONException {
        List<JSONObject[]> goods = new ArrayList<>();
        if ("1".equals(p.get("sign"))) {
            JSONObject ware = store.find("wares", p.get("waresId"));
            if (ware == null) {
                throw new Refused("商品不存在");
            }
            goods.add(new JSONObject[]{ware, new JSONObject().put("quantity", quantity(p))});
        } else {
            JSONArray ids = new JSONArray(required(p, "shCartList", "请选择商品"));
            JSONArray cart = cartOf(member);
            for (int i = 0; i < cart.length(); i++) {
                for (int j = 0; j < ids.length(); j++) {
                    if (cart.getJSONObject(i).getString("id").equals(ids.getString(j))) {
                        goods.add(new JSONObject[]{store.find("wares", cart.getJSONObject(i).getString("waresId")), cart.getJSONObject(i)});
                    }
                }
            }
            if (goods.isEmpty()) {
                throw new Refused("购物车中没有这些商品");
            }
        }
        return goods;
    }

    static double total(List<JSONObject[]> goods) throws JSONException {
        double total = 0;
        for (JSONObject[] g : goods) {
            total += Double.parseDouble(salePrice(g[0])) * g[1].getInt("quantity");
        }
        return total;
    }

    /** The member's unused coupon worth most among those whose threshold the total reaches, or null. */
    JSONObject bestCoupon(JSONObject member, double total) throws JSONException {
        JSONObject best = null;
        double bestWorth = 0;
        for (JSONObject c : memberCouponsOf(member, "2")) {
            JSONObject coupon = store.find("coupons", c.getString("couponId"));
            if (total >= coupon.getDouble("consume") && coupon.getDouble("worth") > bestWorth) {
                best = c;
                bestWorth = coupon.getDouble("worth");
            }
        }
        return best;
    }

    private Object orderWares(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        List<JSONObject[]> goods = orderedGoods(member, p);
        JSONArray list = new JSONArray();
        for (JSONObject[] g : goods) {
            JSONObject item = new JSONObject().put("image", g[0].get("image")).put("name", g[0].get("name"))
                    .put("price", g[0].get("price")).put("discounts", salePrice(g[0]))
                    .put("count", String.valueOf(g[1].getInt("quantity")));
            list.put(item);
        }
        JSONArray coupons = new JSONArray();
        JSONObject best = bestCoupon(member, total(goods));
        if (best != null) {
            coupons.put(new JSONObject().put("couponMoney", store.find("coupons", best.getString("couponId")).get("worth"))
                    .put("couponId", best.get("memberCouponId")));
        }
        JSONObject address = defaultAddress(member);
        return new JSONObject().put("coupon", coupons).put("waresVoList", list)
                .put("shippingAddress", address == null ? JSONObject.NULL : address);
    }

    private Object addGoodsOrder(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        List<JSONObject[]> goods = orderedGoods(member, p);
        JSONArray items = new JSONArray();
        for (JSONObject[] g : goods) {
            items.put(new JSONObject().put("id", store.newId()).put("commodityId", g[0].get("id")).put("name", g[0].get("name"))
                    .put("shipPic", g[0].get("image")).put("num", String.valueOf(g[1].getInt("quantity")))
                    .put("price", salePrice(g[0])).put("status", 1));
        }
        JSONObject order = Orders.create(store, member, "2", items, total(goods), p.get("couponId"), p.get("addressId"));
        order.put("remark", p.containsKey("remark") ? p.get("remark") : "");
        if ("0".equals(p.get("sign"))) {
            removeFromCart(cartOf(member), new JSONArray(p.get("shCartList")));
        }
        return new JSONObject().put("orderId", order.get("id"));
    }

    // ---- account ----

    static String money(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    private Object singleCenter(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        JSONObject data = new JSONObject().put("count", String.valueOf(memberCouponsOf(member, "2").size()))
                .put("balance", money(member.getDouble("balance")));
        if (member.has("photo")) {
            data.put("photo", member.get("photo"));
        }
        return data;
    }

    private Object myself(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        JSONObject data = new JSONObject().put("name", member.get("name")).put("phone", member.get("phone"))
                .put("flag", member.getString("payPassword").isEmpty() ? "0" : "1");
        if (member.has("photo")) {
            data.put("photo", member.get("photo"));
        }
        return data;
    }

    /** Sets or changes the pay password; the code sent to the member's phone must match. */
    private Object setPayPassword(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        String code = required(p, "code", "验证码不能为空");
        String password = required(p, "payPassword", "密码不能为空");
        if (!password.matches("\\d{6}")) {
            throw new Refused("请输入6位数字密码！");
        }
        synchronized (store) {
            String phone = member.getString("phone");
            if (!code.equals(store.codes.get(phone))) {
                throw new Refused("验证码错误");
            }
            store.codes.remove(phone);
        }
        member.put("payPassword", password);
        return "success";
    }

    private Object saveWxInfo(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        member.put("openid", required(p, "openid", "缺少openid"));
        if (p.get("nickName") != null && !p.get("nickName").isEmpty()) {
            member.put("name", p.get("nickName"));
        }
        if (p.get("headImgUrl") != null && !p.get("headImgUrl").isEmpty()) {
            member.put("photo", p.get("headImgUrl"));
        }
        return null;
    }

    private Object protocols(Map<String, String> p) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray all = store.list("protocols");
        for (int i = 0; i < all.length(); i++) {
            found.put(new JSONObject().put("id", all.getJSONObject(i).get("id"))
                    .put("protocolName", all.getJSONObject(i).get("protocolName")));
        }
        return found;
    }

    // ---- payment and wallet ----

    /** A new unpaid service order from the order page's fields. */
    JSONObject serviceOrder(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        JSONObject serve = store.find("serves", p.get("serveId"));
        if (serve == null) {
            throw new Refused("服务不存在");
        }
        int count = Integer.parseInt(required(p, "count", "缺少数量"));
        String time = required(p, "serviceTime", "请选择服务时间");
        JSONArray items = new JSONArray().put(new JSONObject().put("id", store.newId()).put("commodityId", serve.get("id"))
                .put("name", serve.get("name")).put("shipPic", serve.get("image")).put("num", String.valueOf(count))
                .put("price", salePrice(serve)).put("status", 1));
        JSONObject order = Orders.create(store, member, "1", items, Double.parseDouble(salePrice(serve)) * count,
                p.get("coupon"), required(p, "consignee", "请选择服务地址"));
        return order.put("serviceTime", time).put("timecount", String.valueOf(serve.getInt("initTimecount") * count));
    }

    /** The member's unpaid order named by orderId. */
    JSONObject unpaidOrder(Map<String, String> p) throws JSONException {
        JSONObject order = Orders.find(member(p), required(p, "orderId", "缺少订单"));
        if (order.getInt("status") != 1) {
            throw new Refused("订单已支付或已关闭");
        }
        return order;
    }

    private Object serviceOrderByBalance(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        JSONObject order = serviceOrder(p);
        try {
            Orders.payByBalance(member, order, p.get("password"));
        } catch (Refused e) {
            Orders.discard(member, order);
            throw e;
        }
        return "支付成功";
    }

    private Object payOrderByBalance(Map<String, String> p) throws JSONException {
        Orders.payByBalance(member(p), Orders.find(member(p), required(p, "orderId", "缺少订单")), p.get("password"));
        return "支付成功";
    }

    /** The order string the Alipay SDK is handed for the order. */
    static String alipayOrderString(JSONObject order) throws JSONException {
        // The string has no sign, charset, timestamp or version, and out_trade_no, total_amount
        // and subject are top-level pairs; an Alipay app-pay order string carries those trade
        // fields in a biz_content JSON and ends with a sign made with the merchant's private key.
        return "app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&out_trade_no=" + order.get("code")
                + "&total_amount=" + money(order.getDouble("realAmount")) + "&subject=" + order.get("code");
    }

    /** WeChat's prepay fields for a trade; in "data" under "data" when wrapped (recharges). */
    static JSONObject wechatPrepay(String tradeNo, String wrap) throws JSONException {
        // Here prepayid is "wx" plus the trade number and sign is the upper-case hex hash code of
        // it; in WeChat Pay the prepayid is issued by WeChat's unified order call and the sign is
        // computed from the other fields with the merchant's key.
        JSONObject prepay = new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "YOUR_PARTNER_ID")
                .put("prepayid", "wx" + tradeNo).put("package", "Sign=WXPay")
                .put("noncestr", Integer.toHexString(tradeNo.hashCode())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("sign", Integer.toHexString(("wx" + tradeNo).hashCode()).toUpperCase());
        return wrap == null ? prepay : new JSONObject().put(wrap, prepay);
    }

    static JSONArray recordsOf(JSONObject member, String name) throws JSONException {
        if (!member.has(name)) {
            member.put(name, new JSONArray());
        }
        return member.getJSONArray(name);
    }

    /** A pending recharge; it becomes paid only when the payment service reports it. */
    private Object recharge(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        double money = Double.parseDouble(required(p, "money", "请选择或输入充值金额！"));
        if (money <= 0) {
            throw new Refused("充值金额不能为0");
        }
        String tradeNo = "RC" + store.newId();
        recordsOf(member, "recharges").put(new JSONObject().put("tradeNo", tradeNo).put("money", money(money))
                .put("createTime", Orders.now()).put("paid", false));
        return wechatPrepay(tradeNo, "data");
    }

    /** Newest first: the list's entries that pass the filter key (null: all). */
    static JSONArray newestFirst(JSONArray list, String onlyIfTrue) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = list.length() - 1; i >= 0; i--) {
            if (onlyIfTrue == null || list.getJSONObject(i).optBoolean(onlyIfTrue)) {
                out.put(list.get(i));
            }
        }
        return out;
    }

    private Object rechargeRecords(Map<String, String> p) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray paid = newestFirst(recordsOf(member(p), "recharges"), "paid");
        for (int i = 0; i < paid.length(); i++) {
            rows.put(new JSONObject().put("money", paid.getJSONObject(i).get("money"))
                    .put("payTime", paid.getJSONObject(i).get("payTime")));
        }
        return page(rows, p.get("pageNo"));
    }

    private Object bills(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        JSONArray rows = new JSONArray();
        JSONArray bills = newestFirst(recordsOf(member, "bills"), null);
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            JSONObject order = Orders.find(member, bill.getString("businessId"));
            JSONArray items = new JSONArray();
            JSONArray all = order.getJSONArray("items");
            for (int j = 0; j < all.length(); j++) {
                JSONObject item = Orders.item(all.getJSONObject(j), p.get(BASE));
                items.put(item.put("commodityType", order.get("type")).put("shipPic", item.optString("shipPic")));
            }
            rows.put(new JSONObject().put("money", bill.get("money")).put("businessId", bill.get("businessId"))
                    .put("createTime", bill.get("createTime")).put("items", items));
        }
        return page(rows, p.get("pageNo"));
    }

    // ---- orders ----

    /** The order statuses a list tab shows: "2" is every paid order still under way. */
    static boolean inTab(String tab, int status) {
        switch (tab) {
            case "2":
                return status == 2 || status == 5 || status == 6 || status == 9 || status == 10 || status == 11;
            default:
                return String.valueOf(status).equals(tab);
        }
    }

    private Object orderList(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        String type = required(p, "type", "缺少订单类型");
        String tab = required(p, "status", "缺少订单状态");
        JSONArray list = new JSONArray();
        JSONArray orders = newestFirst(Orders.of(member), null);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (type.equals(order.getString("type")) && inTab(tab, order.getInt("status"))) {
                JSONArray items = new JSONArray();
                JSONArray all = order.getJSONArray("items");
                for (int j = 0; j < all.length(); j++) {
                    items.put(Orders.item(all.getJSONObject(j), p.get(BASE)));
                }
                list.put(new JSONObject().put("id", order.get("id")).put("amount", money(order.getDouble("amount")))
                        .put("realAmount", money(order.getDouble("realAmount"))).put("status", String.valueOf(order.getInt("status")))
                        .put("createTime", order.get("createTime")).put("orderItem", items));
            }
        }
        JSONObject paged = page(list, p.containsKey("pageIndex") ? p.get("pageIndex") : "1");
        return new JSONObject().put("list", paged.getJSONArray("rows")).put("pageCount", paged.getInt("totalPages"));
    }

    private Object cancelOrder(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        JSONObject order = Orders.find(member, required(p, "orderId", "缺少订单"));
        if (order.getInt("status") != 1) {
            throw new Refused("只能取消待付款的订单");
        }
        Orders.move(order, 3);
        Orders.returnCoupon(member, order);
        return "success";
    }

    private Object confirmOrder(Map<String, String> p) throws JSONException {
        JSONObject order = Orders.find(member(p), required(p, "id", "缺少订单"));
        int status = order.getInt("status");
        if (status == 2) {
            throw new Refused("1".equals(order.getString("type")) ? "阿姨还未上门服务，不能完成该服务！" : "该商品还未发货，不能确认收货！");
        }
        if (status != 5 && status != 9 && status != 10 && status != 11) {
            throw new Refused("订单状态不能确认");
        }
        Orders.move(order, 7);
        return "success";
    }

    private Object refundApply(Map<String, String> p) throws JSONException {
        JSONObject order = Orders.find(member(p), required(p, "orderId", "缺少订单"));
        JSONObject reason = store.find("refundReasons", required(p, "refundAttributeId", "请选择退款原因！"));
        if (reason == null) {
            throw new Refused("请选择退款原因！");
        }
        int status = order.getInt("status");
        if (status != 2 && status != 5 && status != 9) {
            throw new Refused("该订单不能申请退款");
        }
        order.put("refundReason", reason.get("reasonsName")).put("refundRemark", p.containsKey("refundReasons") ? p.get("refundReasons") : "");
        Orders.move(order, 6);
        return "success";
    }

    private Object comment(Map<String, String> p) throws JSONException {
        JSONObject member = member(p);
        String itemId = required(p, "itemId", "缺少评价对象");
        String content = required(p, "content", "评价内容不能为空");
        JSONArray orders = Orders.of(member);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            JSONArray items = order.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                if (!item.getString("id").equals(itemId)) {
                    continue;
                }
                if (item.getInt("status") != 7) {
                    throw new Refused("该订单不能评价");
                }
                JSONObject comment = new JSONObject().put("targetType", order.get("type")).put("targetId", item.get("commodityId"))
                        .put("phone", member.get("phone")).put("content", content)
                        .put("starLevel", p.containsKey("level") ? p.get("level") : "0").put("contentTime", Orders.now());
                if (member.has("photo")) {
                    comment.put("photo", member.get("photo"));
                }
                if (p.containsKey("imgSource")) {
                    JSONArray pictures = new JSONArray(p.get("imgSource"));
                    for (int k = 0; k < pictures.length() && k < 2; k++) {
                        String name = "comment" + store.newId() + pictures.getJSONObject(k).optString("suffix", ".jpg");
                        store.uploads.put(name, java.util.Base64.getMimeDecoder().decode(pictures.getJSONObject(k).getString("source")));
                        comment.put(k == 0 ? "picOne" : "picTwo", name);
                    }
                }
                store.list("comments").put(comment);
                item.put("status", 8);
                boolean all = true;
                for (int k = 0; k < items.length(); k++) {
                    all &= items.getJSONObject(k).getInt("status") == 8;
                }
                if (all) {
                    order.put("status", 8);
                }
                return "success";
            }
        }
        throw new Refused("缺少评价对象");
    }
}
