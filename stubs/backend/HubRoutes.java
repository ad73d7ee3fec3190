package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

// The main screen's routes: the latest printer firmware, the design files a print sends (a file of the size the
// state gives its name), and for the hub account (hubAccount) its lists and a list's designs (the lists tab and
// offline saving); other accounts' lists are left to the lists routes.
class HubRoutes {

    static void register(Backend b) {
        b.route("GET", "/app/printers/firmware", r -> Backend.ok(b.state.getAsJsonObject("hubFirmware")));
        b.route("GET", "/app/lists", r -> {
            if (!signedIn(b, r)) return null;
            JsonObject page = new JsonObject();
            JsonArray lists = new JsonArray();
            for (JsonElement list : b.state.getAsJsonArray("hubLists")) {
                JsonObject info = list.getAsJsonObject().deepCopy();
                info.addProperty("designTotal", info.remove("designs").getAsJsonArray().size());
                lists.add(info);
            }
            page.add("contents", lists);
            return Backend.ok(page);
        });
        b.route("GET", "/app/lists/{listId}/designs", r -> {
            if (!signedIn(b, r)) return null;
            JsonArray designs = new JsonArray();
            for (JsonElement list : b.state.getAsJsonArray("hubLists")) {
                if (!list.getAsJsonObject().get("listId").getAsString().equals(r.params.get("listId"))) continue;
                for (JsonElement design : list.getAsJsonObject().getAsJsonArray("designs")) {
                    JsonObject d = design.getAsJsonObject().deepCopy();
                    d.addProperty("thumbnail", b.url() + d.get("thumbnail").getAsString());
                    designs.add(d);
                }
            }
            JsonObject page = new JsonObject();
            page.addProperty("nextPageCount", 1);
            page.addProperty("isNext", false);
            page.addProperty("hasContents", designs.size() > 0);
            page.addProperty("isSafeMode", false);
            page.addProperty("totalPage", 1);
            page.add("contents", designs);
            return Backend.ok(page);
        });
        b.route("GET", "/files/{name}", r -> {
            JsonElement size = b.state.getAsJsonObject("hubFiles").get(r.params.get("name"));
            if (size == null) return new Backend.Reply(404, "text/plain", new byte[0]);
            byte[] file = new byte[size.getAsInt()];
            for (int i = 0; i < file.length; i++) file[i] = (byte) i;
            return new Backend.Reply(200, "image/png", file);
        });
    }

    static boolean signedIn(Backend b, Backend.Request r) {
        return b.state.getAsJsonObject("hubAccount").get("token").getAsString().equals(r.token());
    }
}
