/*
 * Registers the sign-in, sign-up and password-reset routes over the in-memory state. Passwords are
 * stored and compared as plain strings. The six-digit sign-up code is returned in the reply body
 * and nothing sends it anywhere, and a reset request is only appended to "passwordResets".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

// Sign-in, auto sign-in, sign-up codes, sign-up and password reset, over state "accounts", "signupCodes",
// "passwordResets" and "devices".
class AuthRoutes {

    static void register(Backend b) {
        b.route("POST", "/auth/login/app", r -> {
            JsonObject in = r.json();
            JsonObject account = b.account("loginId", in.get("loginId").getAsString());
            if (account == null) return Backend.fail("U404");
            if (!account.get("password").getAsString().equals(in.get("password").getAsString())) return Backend.fail("U405");
            return signIn(b, account, in, null);
        });
        b.route("POST", "/auth/auto-login/app", r -> {
            JsonObject account = b.user(r);
            return account == null ? Backend.fail("U401") : signIn(b, account, r.json(), b.device(r.token()));
        });
        b.route("GET", "/auth/email", r -> {
            String email = r.query.get("email");
            if (b.account("loginId", email) != null) return Backend.envelope(false, "U200", null);
            String code = String.format("%06d", (int) (Math.random() * 1000000));
            b.state.getAsJsonObject("signupCodes").addProperty(email, code);
            return Backend.ok(new JsonPrimitive(code));
        });
        b.route("POST", "/users/add", r -> {
            JsonObject in = r.json();
            String email = in.get("loginId").getAsString();
            if (b.account("loginId", email) != null || b.state.getAsJsonObject("signupCodes").remove(email) == null) return Backend.fail("U409");
            JsonArray accounts = b.state.getAsJsonArray("accounts");
            JsonObject account = new JsonObject();
            account.addProperty("userId", b.nextId("accounts", "userId"));
            account.addProperty("loginId", email);
            account.addProperty("password", in.get("password").getAsString());
            account.addProperty("username", in.get("username").getAsString());
            account.addProperty("productCode", "free");
            account.addProperty("isSafeMode", in.get("isSafeMode").getAsBoolean());
            account.addProperty("gender", in.get("gender").getAsString());
            accounts.add(account);
            return Backend.ok(null);
        });
        b.route("GET", "/auth/forget/password", r -> {
            if (b.account("loginId", r.query.get("email")) == null) return Backend.fail("U404");
            JsonObject reset = new JsonObject();
            reset.addProperty("loginId", r.query.get("email"));
            reset.addProperty("lang", r.query.get("lang"));
            b.state.getAsJsonArray("passwordResets").add(reset);
            return Backend.ok(null);
        });
    }

    // A blocked account is refused; otherwise the sign-in is kept with its device record (an auto sign-in's own, else the
    // account's record for this device, else a new one) and that record's token returned: a new token for each sign-in.
    private static Backend.Reply signIn(Backend b, JsonObject account, JsonObject device, JsonObject entry) {
        if (DesignRoutes.flag(account, "blocked")) return Backend.fail("U403");
        JsonArray devices = b.state.getAsJsonArray("devices");
        String mac = device.get("mac").getAsString();
        String token = entry == null ? UUID.randomUUID().toString() : entry.get("token").getAsString();
        for (JsonElement d : devices) {
            if (entry == null && d.getAsJsonObject().get("userId").equals(account.get("userId")) && d.getAsJsonObject().get("macAddress").getAsString().equals(mac)) entry = d.getAsJsonObject();
        }
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("deviceId", String.valueOf(b.nextId("devices", "deviceId")));
            entry.add("userId", account.get("userId"));
            devices.add(entry);
        }
        entry.addProperty("token", token);
        entry.add("deviceName", device.get("deviceName"));
        entry.addProperty("loginDate", java.time.LocalDate.now().toString());
        entry.addProperty("macAddress", mac);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        return Backend.ok(reply);
    }
}
