package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

// Design feeds, likes, reports, deletes, user profiles and lists, from the "designs" and "lists" state.
class DesignRoutes {

    static void register(Backend b) {
        b.route("GET", "/images/{name}", r -> new Backend.Reply(200, "image/png", solid(new Color(r.params.get("name").hashCode()))));
        feed(b, "/app/designs/foryou", (r, u) -> {
            List<JsonObject> liked = designs(b, d -> likes(d, u));
            return d -> !owns(d, u) && (liked.isEmpty() || liked.stream().anyMatch(l -> shareTag(l, d)));
        });
        feed(b, "/app/designs/recommend/artist", (r, u) -> d -> flag(b.account("userId", d.get("userId").getAsString()), "recommended"));
        feed(b, "/app/designs/artist", (r, u) -> d -> flag(b.account("userId", d.get("userId").getAsString()), "isDesigner"));
        feed(b, "/app/designs/popular", (r, u) -> d -> true);
        feed(b, "/app/designs/latest", (r, u) -> d -> true);
        feed(b, "/app/designs/liked", (r, u) -> d -> likes(d, u));
        feed(b, "/app/designs/md", (r, u) -> d -> d.has("md") && d.getAsJsonArray("md").contains(new JsonPrimitive(String.valueOf(r.query.get("mdType")))));
        feed(b, "/app/categories/{categoryId}/designs", (r, u) -> d -> {
            for (JsonElement c : d.getAsJsonArray("categories")) if (c.getAsJsonObject().get("categoryId").getAsString().equals(r.params.get("categoryId"))) return true;
            return false;
        });
        feed(b, "/app/users/{username}/designs", (r, u) -> d -> b.account("userId", d.get("userId").getAsString()).get("username").getAsString().equals(r.params.get("username")));
        b.route("GET", "/app/lists/{listId}/designs", r -> {
            JsonObject list = list(b, r);
            return list == null ? refuse(404, "L404") : page(b, r, designs(b, d -> list.getAsJsonArray("designs").contains(d.get("designId"))));
        });
        b.route("GET", "/app/users/{userId}/profile", r -> {
            JsonObject a = b.account("userId", r.params.get("userId"));
            if (a == null) return refuse(404, "U404");
            JsonObject profile = new JsonObject();
            for (String key : new String[]{"userId", "loginId", "username", "description"}) profile.add(key, a.get(key));
            profile.addProperty("profileImagePath", picture(b, a));
            return Backend.ok(profile);
        });
        b.route("POST", "/app/designs/like", r -> {
            JsonObject d = design(b, r), u = b.user(r);
            if (d == null || u == null) return refuse(404, "D404");
            JsonArray likes = d.getAsJsonArray("likes");
            if (!likes.remove(uid(u))) likes.add(uid(u));
            return Backend.ok(null);
        });
        b.route("POST", "/app/designs/report", r -> {
            JsonObject d = design(b, r), u = b.user(r);
            if (d == null || u == null || owns(d, u)) return refuse(403, "D403");
            JsonObject report = new JsonObject();
            report.add("userId", uid(u));
            report.add("reportReason", r.json().get("reportReason"));
            if (!d.has("reports")) d.add("reports", new JsonArray());
            d.getAsJsonArray("reports").add(report);
            return Backend.ok(null);
        });
        b.route("DELETE", "/app/designs/delete", r -> {
            JsonObject d = design(b, r);
            if (d == null || !owns(d, b.user(r))) return refuse(403, "D403");
            b.state.getAsJsonArray("designs").remove(d);
            for (JsonElement l : b.state.getAsJsonArray("lists")) l.getAsJsonObject().getAsJsonArray("designs").remove(d.get("designId"));
            return Backend.ok(null);
        });
        b.route("GET", "/app/lists", r -> {
            JsonObject u = b.user(r);
            if (u == null) return refuse(401, "U401");
            JsonArray contents = new JsonArray();
            contents.add(listJson(b, "liked", "Liked Designs", designs(b, d -> likes(d, u)).size(), true));
            for (JsonElement e : b.state.getAsJsonArray("lists")) {
                JsonObject l = e.getAsJsonObject();
                if (l.get("userId").equals(uid(u))) contents.add(listJson(b, l.get("listId").getAsString(), l.get("listName").getAsString(), l.getAsJsonArray("designs").size(), false));
            }
            JsonObject body = new JsonObject();
            body.add("contents", contents);
            return Backend.ok(body);
        });
        b.route("POST", "/app/lists/{listId}/add/design", r -> {
            JsonObject list = list(b, r), d = design(b, r);
            if (list == null || d == null) return refuse(404, "L404");
            if (!list.getAsJsonArray("designs").contains(d.get("designId"))) list.getAsJsonArray("designs").add(d.get("designId"));
            return Backend.envelope(true, "L200", null);
        });
        b.route("POST", "/app/lists/{listId}/remove/design", r -> {
            JsonObject list = list(b, r), d = design(b, r);
            if (list == null || d == null || !list.getAsJsonArray("designs").remove(d.get("designId"))) return refuse(404, "L404");
            return Backend.ok(null);
        });
        b.route("PUT", "/app/lists/update/{listId}", r -> {
            JsonObject list = list(b, r);
            String name = r.json().has("listName") ? r.json().get("listName").getAsString().trim() : "";
            if (list == null || name.isEmpty()) return Backend.fail("L400");
            list.addProperty("listName", name);
            return Backend.ok(null);
        });
        b.route("DELETE", "/app/lists/delete", r -> {
            r.params.put("listId", r.json().get("listId").getAsString());
            JsonObject list = list(b, r);
            if (list == null) return Backend.fail("L404");
            b.state.getAsJsonArray("lists").remove(list);
            return Backend.ok(null);
        });
    }

    interface Filter {
        Predicate<JsonObject> of(Backend.Request r, JsonObject user);
    }

    // A paged design feed: the designs the filter keeps, ordered by the path's rule.
    static void feed(Backend b, String path, Filter filter) {
        b.route("GET", path, r -> {
            JsonObject u = b.user(r);
            if (u == null && !path.endsWith("/md")) return refuse(401, "U401");
            List<JsonObject> found = designs(b, filter.of(r, u).and(DesignRoutes::shared));
            if (path.endsWith("popular")) found.sort(Comparator.comparingInt(d -> -d.getAsJsonArray("likes").size()));
            if (path.endsWith("latest")) found.sort(Comparator.comparingInt(d -> -d.get("designId").getAsInt()));
            return page(b, r, found);
        });
    }

    // A small PNG of one colour.
    static byte[] solid(Color color) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Backend.Reply page(Backend b, Backend.Request r, List<JsonObject> found) {
        JsonObject u = b.user(r);
        int page = Integer.parseInt(r.query.getOrDefault("page", "0")), size = Integer.parseInt(r.query.getOrDefault("size", "10"));
        JsonArray contents = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size); i++) contents.add(designJson(b, found.get(i), u));
        JsonObject body = new JsonObject();
        body.add("contents", contents);
        body.addProperty("isSafeMode", u == null || u.get("isSafeMode").getAsBoolean());
        body.addProperty("isNext", (page + 1) * size < found.size());
        body.addProperty("hasContents", contents.size() > 0);
        body.addProperty("nextPageCount", page + 1);
        body.addProperty("totalPage", (found.size() + size - 1) / size);
        body.addProperty("total", found.size());
        // The recommended feed names its artist for the feed's header, from that artist's profile.
        JsonObject artist = b.account("recommended", "true");
        if (r.path.endsWith("/recommend/artist") && artist != null) {
            body.add("artistName", artist.get("username"));
            body.add("artistDescription", artist.get("description"));
        }
        return Backend.ok(body);
    }

    // A design as the app reads it, for the user asking.
    static JsonObject designJson(Backend b, JsonObject d, JsonObject u) {
        JsonObject a = b.account("userId", d.get("userId").getAsString()), out = new JsonObject();
        for (String key : new String[]{"designId", "description", "userId", "filename", "isBlind", "isAdult", "categories", "tags", "widthPx", "heightPx"}) out.add(key, d.get(key));
        out.addProperty("thumbnail", b.url() + d.get("thumbnail").getAsString());
        out.add("uploader", a.get("username"));
        out.addProperty("uploaderProfilePath", picture(b, a));
        out.addProperty("isLike", likes(d, u));
        out.addProperty("isDesigner", flag(a, "isDesigner"));
        out.addProperty("isUploader", owns(d, u));
        out.addProperty("likeCount", d.getAsJsonArray("likes").size());
        return out;
    }

    static String picture(Backend b, JsonObject a) {
        return b.url() + (a.has("profileImagePath") ? a.get("profileImagePath").getAsString() : "/images/u" + a.get("userId").getAsInt() + ".png");
    }

    static JsonObject listJson(Backend b, String id, String name, int total, boolean likeList) {
        JsonObject out = new JsonObject();
        out.addProperty("listId", id);
        out.addProperty("listName", name);
        out.addProperty("listImagePath", b.url() + "/images/" + id + ".png");
        out.addProperty("designTotal", total);
        out.addProperty("isLikeList", likeList);
        out.addProperty("isOfflineList", false);
        return out;
    }

    static List<JsonObject> designs(Backend b, Predicate<JsonObject> keep) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.state.getAsJsonArray("designs")) if (keep.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        return found;
    }

    static JsonObject design(Backend b, Backend.Request r) {
        int id = r.json().get("designId").getAsInt();
        List<JsonObject> found = designs(b, d -> d.get("designId").getAsInt() == id);
        return found.isEmpty() ? null : found.get(0);
    }

    // The asking user's own list named in the path.
    static JsonObject list(Backend b, Backend.Request r) {
        JsonObject u = b.user(r);
        if (u == null) return null;
        for (JsonElement e : b.state.getAsJsonArray("lists")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("listId").getAsString().equals(r.params.get("listId")) && l.get("userId").equals(uid(u))) return l;
        }
        return null;
    }

    // Whether others see the design in feeds and searches (not when it was kept private).
    static boolean shared(JsonObject d) {
        return !d.has("isPublic") || d.get("isPublic").getAsBoolean();
    }

    static boolean likes(JsonObject d, JsonObject u) {
        return u != null && d.getAsJsonArray("likes").contains(uid(u));
    }

    static JsonPrimitive uid(JsonObject u) {
        return new JsonPrimitive(u.get("userId").getAsInt());
    }

    static boolean owns(JsonObject d, JsonObject u) {
        return u != null && d.get("userId").getAsInt() == u.get("userId").getAsInt();
    }

    static boolean shareTag(JsonObject a, JsonObject d) {
        for (JsonElement tag : a.getAsJsonArray("tags")) if (d.getAsJsonArray("tags").contains(tag)) return true;
        return false;
    }

    static boolean flag(JsonObject a, String key) {
        return a != null && a.has(key) && a.get(key).getAsBoolean();
    }

    static Backend.Reply refuse(int status, String code) {
        Backend.Reply fail = Backend.fail(code);
        return new Backend.Reply(status, fail.type, fail.body);
    }
}
