package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

// The signed-in user's account: profile (my-info, update, photo), own designs, plan code and Play receipts, and
// new lists. The free upload quota is "uploadQuota"; uploaded photos are kept in "photos" and served under /photos/.
class AccountRoutes {

    static void register(Backend b) {
        b.route("GET", "/app/users/my-info", r -> {
            JsonObject a = me(b, r);
            if (a == null) return DesignRoutes.refuse(401, "U401");
            JsonObject info = new JsonObject();
            if (a.has("userId")) info.add("userId", a.get("userId"));
            info.add("loginId", a.get("loginId"));
            info.addProperty("username", a.has("username") ? a.get("username").getAsString() : "");
            info.add("description", a.has("description") ? a.get("description") : JsonNull.INSTANCE);
            info.add("gender", a.has("gender") ? a.get("gender") : JsonNull.INSTANCE);
            info.addProperty("profileImagePath", a.has("profileImagePath") || a.has("userId") ? DesignRoutes.picture(b, a) : "");
            info.addProperty("productCode", plan(a));
            info.addProperty("isSafeMode", !a.has("isSafeMode") || a.get("isSafeMode").getAsBoolean());
            if (a.has("isMaster")) info.add("isMaster", a.get("isMaster"));
            int uploaded = DesignRoutes.designs(b, d -> owns(a, d)).size();
            info.addProperty("uploadedCount", uploaded);
            info.addProperty("allowCount", Math.max(0, b.state.get("uploadQuota").getAsInt() - uploaded));
            return Backend.ok(info);
        });
        b.route("GET", "/app/users/my-designs", r -> {
            JsonObject a = me(b, r);
            return a == null ? DesignRoutes.refuse(401, "U401") : DesignRoutes.page(b, r, DesignRoutes.designs(b, d -> owns(a, d)));
        });
        b.route("GET", "/app/subscriptions/plan", r -> {
            JsonObject a = me(b, r), plan = new JsonObject();
            if (a == null) return DesignRoutes.refuse(401, "U401");
            plan.addProperty("pgCode", a.has("pgCode") ? a.get("pgCode").getAsString() : "free");
            return Backend.ok(plan);
        });
        b.route("PUT", "/app/users/update", r -> {
            JsonObject a = me(b, r), body = r.json();
            if (a == null) return DesignRoutes.refuse(401, "U401");
            if (body.get("username").getAsString().trim().isEmpty()) return Backend.fail("U400");
            for (String key : new String[]{"username", "description", "gender"}) a.add(key, body.get(key));
            return Backend.ok(null);
        });
        b.route("POST", "/app/users/update/profile-image", r -> {
            JsonObject a = me(b, r);
            String type = r.headers.getOrDefault("content-type", "");
            byte[] image = part(r.body, type, "imageFile");
            byte[] userId = part(r.body, type, "userId");
            if (a == null || image == null || userId == null || !a.has("userId") || !new String(userId, StandardCharsets.UTF_8).equals(a.get("userId").getAsString())) {
                return DesignRoutes.refuse(403, "U403");
            }
            if (!b.state.has("photos")) b.state.add("photos", new JsonObject());
            String name = "u" + a.get("userId").getAsString() + "-" + b.state.getAsJsonObject("photos").size() + ".jpg";
            b.state.getAsJsonObject("photos").addProperty(name, Base64.getEncoder().encodeToString(image));
            a.addProperty("profileImagePath", "/photos/" + name);
            return Backend.ok(null);
        });
        b.route("GET", "/photos/{name}", r -> {
            JsonElement photo = b.state.has("photos") ? b.state.getAsJsonObject("photos").get(r.params.get("name")) : null;
            return photo == null ? new Backend.Reply(404, "text/plain", new byte[0]) : new Backend.Reply(200, "image/jpeg", Base64.getDecoder().decode(photo.getAsString()));
        });
        b.route("POST", "/app/subscriptions/check/receipt/google", r -> {
            JsonObject a = me(b, r), receipt = r.json();
            String product = receipt.get("productCode").getAsString();
            if (a == null || !a.has("userId") || !receipt.get("userId").getAsString().equals(a.get("userId").getAsString()) || !product.matches("s0[45]")) {
                return DesignRoutes.refuse(403, "U403");
            }
            a.addProperty("productCode", product);
            a.addProperty("pgCode", "G");
            if (!b.state.has("receipts")) b.state.add("receipts", new JsonArray());
            b.state.getAsJsonArray("receipts").add(receipt);
            return Backend.ok(null);
        });
        b.route("POST", "/app/lists/add", r -> {
            String name = r.json().get("listName").getAsString().trim();
            JsonObject u = DesignRoutes.user(b, r), list = new JsonObject();
            boolean hub = HubRoutes.signedIn(b, r);
            if (u == null && !hub || name.isEmpty()) return DesignRoutes.refuse(400, "L400");
            JsonArray lists = b.state.getAsJsonArray(hub ? "hubLists" : "lists");
            int id = 0;
            for (JsonElement l : lists) id = Math.max(id, l.getAsJsonObject().get("listId").getAsInt());
            list.addProperty("listId", String.valueOf(id + 1));
            list.addProperty("listName", name);
            if (hub) {
                list.addProperty("listImagePath", "");
                list.addProperty("isLikeList", false);
                list.addProperty("isOfflineList", false);
            } else list.add("userId", u.get("userId"));
            list.add("designs", new JsonArray());
            lists.add(list);
            return Backend.ok(list);
        });
    }

    // The account the bearer token belongs to: sign-in, feed and settings accounts, or the hub account.
    static JsonObject me(Backend b, Backend.Request r) {
        String token = r.token();
        if (token == null || token.isEmpty()) return null;
        for (String key : new String[]{"accounts", "feedAccounts", "settingsAccounts"}) {
            if (b.state.has(key)) for (JsonElement e : b.state.getAsJsonArray(key)) {
                if (e.getAsJsonObject().has("token") && e.getAsJsonObject().get("token").getAsString().equals(token)) return e.getAsJsonObject();
            }
        }
        return HubRoutes.signedIn(b, r) ? b.state.getAsJsonObject("hubAccount") : null;
    }

    static String plan(JsonObject a) {
        return a.has("productCode") && !a.get("productCode").isJsonNull() ? a.get("productCode").getAsString() : "free";
    }

    static boolean owns(JsonObject a, JsonObject d) {
        return a.has("userId") && a.get("userId").getAsString().equals(d.get("userId").getAsString());
    }

    // The body of the multipart/form-data part with this name, or null.
    static byte[] part(byte[] body, String type, String name) {
        int at = type.indexOf("boundary=");
        if (at < 0) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1), boundary = "--" + type.substring(at + 9);
        for (String part : text.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"" + name + "\"")) continue;
            return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}
