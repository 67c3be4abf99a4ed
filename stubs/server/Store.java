// Replacement for the app's HTTP JSON backend (see BackendServer): the state in memory, seeded from
// seed.json: the catalogue as seeded, plus members, their tokens and the verification codes sent.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    final JSONObject seed;
    /** phone -> the last code sent to it */
    final Map<String, String> codes = new HashMap<>();
    /** phone -> member */
    final Map<String, JSONObject> members = new LinkedHashMap<>();
    /** uploaded picture name -> bytes */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** token -> phone */
    final Map<String, String> tokens = new HashMap<>();
    private int nextId = 1000;

    Store(JSONObject seed) {
        this.seed = seed;
    }

    static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new Store(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    JSONArray list(String name) throws JSONException {
        return seed.getJSONArray(name);
    }

    JSONObject find(String list, String id) throws JSONException {
        JSONArray items = seed.optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++) {
            if (id != null && id.equals(items.getJSONObject(i).optString("id"))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The member of the phone, created on first login. */
    synchronized JSONObject memberOf(String phone) throws JSONException {
        JSONObject member = members.get(phone);
        if (member == null) {
            member = new JSONObject().put("phone", phone).put("name", "用户" + phone.substring(phone.length() - 4))
                    .put("balance", 0.0).put("payPassword", "");
            members.put(phone, member);
        }
        return member;
    }

    synchronized String login(String phone) throws JSONException {
        memberOf(phone);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    /** The member the token belongs to, or null. */
    synchronized JSONObject byToken(String token) {
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : members.get(phone);
    }
}
