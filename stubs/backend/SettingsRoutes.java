package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Settings and admin tools: password check and change, safe mode, sign-out, signed-in devices, print counts,
// notices, version, pages and manual media, and the masters' device, cartridge, user and order records.
class SettingsRoutes {

    static void register(Backend b) {
        b.route("POST", "/auth/check/password", r -> {
            JsonObject user = b.user(r);
            return user == null ? Backend.fail("U401") : Backend.ok(new JsonPrimitive(user.get("password").getAsString().equals(r.json().get("password").getAsString())));
        });
        b.route("PUT", "/app/users/update/password", r -> {
            JsonObject user = b.user(r);
            String password = r.json().get("password").getAsString();
            if (user == null || password.length() < 8 || password.length() > 20) return Backend.fail("U400");
            user.addProperty("password", password);
            return Backend.ok(null);
        });
        b.route("PUT", "/app/users/update/parental-control", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("U401");
            user.addProperty("isSafeMode", !user.get("isSafeMode").getAsBoolean());
            return Backend.ok(user.get("isSafeMode"));
        });
        b.route("PUT", "/auth/logout/app", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("U401");
            b.state.getAsJsonArray("devices").remove(b.device(r.token()));
            return Backend.ok(null);
        });
        b.route("GET", "/app/users/my-devices", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("U401");
            JsonArray contents = new JsonArray();
            for (JsonElement d : b.state.getAsJsonArray("devices")) {
                if (!d.getAsJsonObject().get("userId").equals(user.get("userId"))) continue;
                JsonObject device = d.getAsJsonObject().deepCopy();
                device.remove("token");
                contents.add(device);
            }
            JsonObject page = new JsonObject();
            page.add("contents", contents);
            return Backend.ok(page);
        });
        b.route("PUT", "/app/users/my-devices/logout", r -> {
            JsonObject user = b.user(r);
            if (user == null) return Backend.fail("U401");
            String id = r.json().get("deviceId").getAsString();
            b.state.getAsJsonArray("devices").asList().removeIf(d -> d.getAsJsonObject().get("deviceId").getAsString().equals(id)
                    && d.getAsJsonObject().get("userId").equals(user.get("userId")));
            return Backend.ok(null);
        });
        b.route("GET", "/app/prints/count", r -> {
            Map<String, Integer> counts = printCounts(b, r, "userId");
            return counts == null ? Backend.fail("U401") : Backend.ok(new JsonPrimitive(String.valueOf(counts.values().stream().mapToInt(Integer::intValue).sum())));
        });
        b.route("GET", "/app/prints/count/brisaren", r -> {
            Map<String, Integer> counts = printCounts(b, r, "deviceSerial");
            if (counts == null) return Backend.fail("U401");
            JsonArray rows = new JsonArray();
            counts.forEach((serial, count) -> {
                JsonObject row = new JsonObject();
                row.addProperty("deviceSerial", serial);
                row.addProperty("count", String.valueOf(count));
                rows.add(row);
            });
            return Backend.ok(rows);
        });
        b.route("GET", "/app/prints/count/design", r -> {
            Map<String, Integer> counts = printCounts(b, r, "designId");
            if (counts == null) return Backend.fail("U401");
            JsonArray rows = new JsonArray();
            counts.forEach((design, count) -> {
                JsonObject row = new JsonObject();
                row.addProperty("printType", design.isEmpty() ? "create" : "design");
                row.addProperty("thumbnail", design.isEmpty() ? "" : b.url() + "/resource/images/designs/" + design + ".png");
                row.addProperty("count", String.valueOf(count));
                rows.add(row);
            });
            return Backend.ok(rows);
        });
        b.route("POST", "/APP_ACCOUNT_NOTICE_AOS.php", r -> {
            JsonArray notices = new JsonArray();
            for (JsonElement n : b.state.getAsJsonArray("notices")) {
                if (n.getAsJsonObject().get("local").getAsString().equals(r.form().get("local"))) notices.add(n);
            }
            return Backend.text("SUCCESS+" + notices);
        });
        b.route("POST", "/APP_VERSION_INFO.php", r -> {
            JsonObject version = b.state.getAsJsonObject("version");
            return Backend.text("A".equals(r.form().get("os")) ? "SUCCESS/" + version.get("appVersion").getAsString() + "/" + version.get("buildVersion").getAsInt() : "FAIL");
        });
        b.route("GET", "/public/pop/{page}", r -> {
            JsonElement page = b.state.getAsJsonObject("pages").get(r.params.get("page"));
            return page == null ? new Backend.Reply(404, "text/plain", new byte[0]) : new Backend.Reply(200, "text/html; charset=utf-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
        });
        // A held design's image (as its thumbnail path serves it); other art a small grey placeholder; anything else 404.
        Backend.Handler media = r -> {
            if ("designs".equals(r.params.get("folder"))) {
                List<JsonObject> held = DesignRoutes.designs(b, d -> r.params.get("file").equals(d.get("designId").getAsString() + ".png"));
                if (held.isEmpty()) return new Backend.Reply(404, "text/plain", new byte[0]);
                Backend.Request thumbnail = new Backend.Request();
                thumbnail.method = "GET";
                thumbnail.path = held.get(0).get("thumbnail").getAsString();
                return b.handle(thumbnail);
            }
            return r.path.endsWith(".png") || r.path.endsWith(".jpg") ? new Backend.Reply(200, "image/png", DesignRoutes.solid(Color.LIGHT_GRAY))
                    : r.path.endsWith(".mp4") ? new Backend.Reply(200, "video/mp4", DesignRoutes.solid(Color.LIGHT_GRAY)) : new Backend.Reply(404, "text/plain", new byte[0]);
        };
        b.route("GET", "/resource/images/{folder}/{file}", media);
        b.route("GET", "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/{model}/{file}", media);
        b.route("GET", "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/{model}/android/{file}", media);
        b.route("GET", "/MANUAL/{model}/{file}", media);
        b.route("GET", "/MANUAL/{model}/android/{file}", media);
        master(b);
    }

    // The masters' tools: user subscriptions by login id (masters only) and the PHP device, cartridge and order records.
    static void master(Backend b) {
        b.route("POST", "/app/user/info", r -> {
            JsonObject master = b.user(r);
            if (master == null || !master.has("isMaster") || !master.get("isMaster").getAsBoolean()) return Backend.fail("U403");
            JsonObject user = b.account("loginId", r.json().get("loginId").getAsString());
            if (user == null) return Backend.fail("U404");
            JsonObject info = new JsonObject();
            info.add("productName", user.get("productCode"));
            info.addProperty("subscriptionStart", user.has("subscriptionStart") ? user.get("subscriptionStart").getAsString() : "");
            info.addProperty("subscriptionEnd", user.has("subscriptionEnd") ? user.get("subscriptionEnd").getAsString() : "");
            return Backend.json(info);
        });
        b.route("POST", "/APP_DEVICE_SELECT_MASTER.php", r -> {
            JsonObject d = b.find("masterDevices", "serial", r.form().get("device_serial"));
            if (d == null) return Backend.text("SUCCESS+N+U+0");
            return Backend.text(String.join("+", "SUCCESS", s(d, "lastUser"), s(d, "blocked"), s(d, "useCount"), s(d, "firstDate"), s(d, "lastDate"),
                    s(d, "city"), s(d, "country"), s(d, "orderNum"), s(d, "lastCartL"), s(d, "lastCartR"), s(d, "model"), s(d, "blocker"), s(d, "comment")));
        });
        b.route("POST", "/APP_DEVICE_BLOCK_MASTER.php", r -> {
            JsonObject d = b.find("masterDevices", "serial", r.form().get("device_serial"));
            if (d == null) return Backend.text("FAIL");
            d.addProperty("blocked", s(d, "blocked").equals("Y") ? "N" : "Y");
            d.addProperty("blocker", r.form().get("user_id"));
            return Backend.text("SUCCESS/" + s(d, "blocked"));
        });
        b.route("POST", "/cartridge_Select.php", r -> {
            JsonObject c = b.find("cartridges", "serial", r.form().get("cartridge_serial"));
            return Backend.text(c == null ? "SUCCESS///0" : "SUCCESS/" + s(c, "start") + "/" + s(c, "end") + "/" + s(c, "count"));
        });
        b.route("POST", "/ordernum_Select.php", r -> {
            JsonObject o = b.find("orders", "orderNum", r.form().get("ordernum"));
            if (o == null) return Backend.text("FAIL");
            return Backend.text(String.join("+", "SUCCESS", serials(o, "blue"), serials(o, "red"), s(o, "user"), s(o, "country"), s(o, "orderDate"), s(o, "deliveryDate")));
        });
    }

    // The caller's prints between the start and end dates (yyyyMMdd, inclusive), counted by the given field.
    static Map<String, Integer> printCounts(Backend b, Backend.Request r, String by) {
        JsonObject user = b.user(r);
        if (user == null) return null;
        String start = r.query.get("start"), end = r.query.get("end");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : b.state.getAsJsonArray("prints")) {
            JsonObject p = e.getAsJsonObject();
            String date = s(p, "date");
            if (!p.get("userId").equals(user.get("userId")) || date.compareTo(start) < 0 || date.compareTo(end) > 0) continue;
            counts.merge(s(p, by), 1, Integer::sum);
        }
        return counts;
    }

    static String serials(JsonObject order, String colour) {
        JsonArray rows = new JsonArray();
        for (JsonElement serial : order.getAsJsonArray(colour)) {
            JsonObject row = new JsonObject();
            row.add("device_serial", serial);
            rows.add(row);
        }
        return rows.toString();
    }

    static String s(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "";
    }
}
