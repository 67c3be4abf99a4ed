// Replacement for the app's HTTP JSON backend (see BackendServer): the endpoints, by the paths in
// AppConstants, with the parameter and reply field names the app sends and reads.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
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
    }

    synchronized Reply serve(String path, Map<String, String> params) throws JSONException {
        if (path.startsWith("/upload/")) {
            return new Reply(200, "image/png", Images.png(path));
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
}
