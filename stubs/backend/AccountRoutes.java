/*
 * Registers the account routes on the in-memory Backend. Every route except the photo download
 * finds the caller from the bearer token, then reads or edits that account's JSON record, or the
 * shared state, in place. Uploaded profile photos are kept as Base64 text under "photos", so they
 * last only as long as this Backend.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

// The signed-in user's account: profile (my-info, update, photo), own designs, plan code and Play receipts, and
// new lists. The free upload quota is "uploadQuota"; uploaded photos are kept in "photos" and served under /photos/.
class AccountRoutes {

    static void register(Backend b) {
        b.route("GET", "/app/users/my-info", r -> {
            JsonObject a = b.user(r), info = new JsonObject();
            if (a == null) return DesignRoutes.refuse(401, "U401");
            for (String key : new String[]{"userId", "loginId", "username", "isSafeMode"}) if (a.has(key)) info.add(key, a.get(key));
            info.addProperty("isMaster", DesignRoutes.flag(a, "isMaster"));
            for (String key : new String[]{"description", "gender"}) info.addProperty(key, a.has(key) && !a.get(key).isJsonNull() ? a.get(key).getAsString() : "");
            info.addProperty("profileImagePath", DesignRoutes.picture(b, a));
            info.addProperty("productCode", plan(a));
            info.addProperty("uploadedCount", DesignRoutes.designs(b, d -> DesignRoutes.owns(d, a)).size());
            info.addProperty("allowCount", allowed(b, a));
            return Backend.ok(info);
        });
        b.route("GET", "/app/users/my-designs", r -> {
            JsonObject a = b.user(r);
            return a == null ? DesignRoutes.refuse(401, "U401") : DesignRoutes.page(b, r, DesignRoutes.designs(b, d -> DesignRoutes.owns(d, a)));
        });
        b.route("GET", "/app/subscriptions/plan", r -> {
            JsonObject a = b.user(r), plan = new JsonObject();
            if (a == null) return DesignRoutes.refuse(401, "U401");
            plan.addProperty("pgCode", a.has("pgCode") ? a.get("pgCode").getAsString() : "free");
            return Backend.ok(plan);
        });
        b.route("PUT", "/app/users/update", r -> {
            JsonObject a = b.user(r), body = r.json();
            if (a == null) return DesignRoutes.refuse(401, "U401");
            if (body.get("username").getAsString().trim().isEmpty()) return Backend.fail("U400");
            for (String key : new String[]{"username", "description", "gender"}) a.add(key, body.get(key));
            return Backend.ok(null);
        });
        b.route("POST", "/app/users/update/profile-image", r -> {
            JsonObject a = b.user(r);
            Map<String, byte[]> parts = CreateRoutes.parts(r);
            byte[] image = parts.get("imageFile"), userId = parts.get("userId");
            if (a == null || image == null || userId == null || !new String(userId, StandardCharsets.UTF_8).equals(a.get("userId").getAsString())) {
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
            JsonObject a = b.user(r), receipt = r.json();
            String product = receipt.get("productCode").getAsString();
            if (a == null || !receipt.get("userId").getAsString().equals(a.get("userId").getAsString()) || !product.matches("s0[45]")) {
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
            JsonObject u = b.user(r), list = new JsonObject();
            if (u == null || name.isEmpty()) return DesignRoutes.refuse(400, "L400");
            JsonArray lists = b.state.getAsJsonArray("lists");
            int id = 0;
            for (JsonElement l : lists) id = Math.max(id, l.getAsJsonObject().get("listId").getAsInt());
            list.addProperty("listId", String.valueOf(id + 1));
            list.addProperty("listName", name);
            list.add("userId", u.get("userId"));
            list.add("designs", new JsonArray());
            lists.add(list);
            return Backend.ok(list);
        });
    }

    static String plan(JsonObject a) {
        return a.has("productCode") && !a.get("productCode").isJsonNull() ? a.get("productCode").getAsString() : "free";
    }

    // The uploads left: the account's quota (or the free "uploadQuota") less its designs.
    static int allowed(Backend b, JsonObject a) {
        int quota = (a.has("uploadQuota") ? a : b.state).get("uploadQuota").getAsInt();
        return Math.max(0, quota - DesignRoutes.designs(b, d -> DesignRoutes.owns(d, a)).size());
    }
}
