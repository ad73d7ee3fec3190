package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

// Search: designs by tag or by artist name, and keyword suggestions (artists and tags), from the "designs" state.
class SearchRoutes {

    static void register(Backend b) {
        b.route("GET", "/app/search/tag", r -> b.user(r) == null ? DesignRoutes.refuse(401, "U401")
                : DesignRoutes.page(b, r, DesignRoutes.designs(b, d -> DesignRoutes.shared(d) && tag(d, keyword(r)) != null)));
        b.route("GET", "/app/search/artist", r -> b.user(r) == null ? DesignRoutes.refuse(401, "U401")
                : DesignRoutes.page(b, r, DesignRoutes.designs(b, d -> DesignRoutes.shared(d) && !keyword(r).isEmpty() && name(b, d).contains(keyword(r)))));
        b.route("GET", "/app/search/keywords", r -> {
            if (b.user(r) == null) return DesignRoutes.refuse(401, "U401");
            String key = keyword(r);
            Map<String, JsonObject> found = new LinkedHashMap<>();
            for (JsonElement e : b.state.getAsJsonArray("accounts")) {
                String name = e.getAsJsonObject().get("username").getAsString();
                if (name.toLowerCase().contains(key)) found.put(name, suggestion(name, DesignRoutes.picture(b, e.getAsJsonObject()), "username"));
            }
            for (JsonObject d : DesignRoutes.designs(b, d -> tag(d, key) != null)) {
                found.putIfAbsent("#" + tag(d, key), suggestion("#" + tag(d, key), b.url() + d.get("thumbnail").getAsString(), "hashtag"));
            }
            JsonArray contents = new JsonArray();
            found.values().forEach(contents::add);
            JsonObject body = new JsonObject();
            body.add("contents", contents);
            return Backend.ok(body);
        });
    }

    // The keyword without '#', in lower case.
    static String keyword(Backend.Request r) {
        return r.query.getOrDefault("keyword", "").replace("#", "").trim().toLowerCase();
    }

    // The design's first tag containing the keyword, or null.
    static String tag(JsonObject d, String key) {
        if (key.isEmpty()) return null;
        for (JsonElement t : d.getAsJsonArray("tags")) if (t.getAsString().toLowerCase().contains(key)) return t.getAsString();
        return null;
    }

    static String name(Backend b, JsonObject d) {
        return b.account("userId", d.get("userId").getAsString()).get("username").getAsString().toLowerCase();
    }

    static JsonObject suggestion(String keyword, String thumbnail, String type) {
        JsonObject out = new JsonObject();
        out.addProperty("keyword", keyword);
        out.addProperty("thumbnail", thumbnail);
        out.addProperty("type", type);
        return out;
    }
}
