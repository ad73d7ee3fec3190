package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

// For You: what's new (editorial sections and the newest designs), the like-pick set, the shops' feeds and
// videos, and the collaboration (Noun) gallery, from the "whatsNew", "shops", "nounImages" and "designs" state.
class ForYouRoutes {

    static void register(Backend b) {
        b.route("GET", "/app/designs/new", r -> {
            if (b.user(r) == null) return DesignRoutes.refuse(401, "U401");
            List<JsonObject> found = DesignRoutes.designs(b, DesignRoutes::shared);
            found.sort(Comparator.comparingInt(d -> -d.get("designId").getAsInt()));
            return DesignRoutes.page(b, r, found);
        });
        // The sections of one what's-new page, keyed "1".."n", with the images on this host.
        b.route("GET", "/app/whats-new", r -> {
            JsonArray sections = b.state.getAsJsonObject("whatsNew").getAsJsonArray(r.query.get("sectionId"));
            JsonObject body = new JsonObject();
            for (int i = 0; sections != null && i < sections.size(); i++) {
                JsonArray items = sections.get(i).getAsJsonArray().deepCopy();
                for (JsonElement item : items) {
                    JsonObject o = item.getAsJsonObject();
                    if (o.has("url")) o.addProperty("url", b.url() + o.get("url").getAsString());
                }
                body.add(String.valueOf(i + 1), items);
            }
            return Backend.ok(body);
        });
        // The like-pick set: others' designs, each marked when the asking user likes it.
        b.route("GET", "/app/designs/init", r -> {
            JsonObject u = b.user(r);
            if (u == null) return DesignRoutes.refuse(401, "U401");
            JsonArray contents = new JsonArray();
            for (JsonObject d : DesignRoutes.designs(b, d -> DesignRoutes.shared(d) && !DesignRoutes.owns(d, u))) contents.add(DesignRoutes.designJson(b, d, u));
            JsonObject body = new JsonObject();
            body.add("contents", contents);
            return Backend.ok(body);
        });
        b.route("GET", "/app/shops/{shopKey}", r -> {
            JsonArray shop = b.state.getAsJsonObject("shops").getAsJsonArray(r.params.get("shopKey"));
            if (shop == null || b.user(r) == null) return DesignRoutes.refuse(404, "S404");
            return DesignRoutes.page(b, r, DesignRoutes.designs(b, d -> shop.contains(d.get("designId"))));
        });
        b.route("GET", "/{res}/FORYOU/SHOP_AD/{file}", r -> new Backend.Reply(200, "video/mp4", r.params.get("file").getBytes()));
        // Noun: a page of image ids (no envelope), then each image's details as a one-item array.
        b.route("POST", "/app/collaboration/noun", r -> {
            if (b.user(r) == null) return DesignRoutes.refuse(401, "U401");
            JsonArray all = b.state.getAsJsonArray("nounImages"), content = new JsonArray();
            int size = Integer.parseInt(r.query.get("size")), page = Integer.parseInt(r.query.get("page"));
            for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
                JsonObject id = new JsonObject();
                id.add("imageId", all.get(i).getAsJsonObject().get("imageId"));
                content.add(id);
            }
            JsonObject body = new JsonObject();
            body.addProperty("hasContent", String.valueOf(content.size() > 0));
            body.add("isSafeMode", b.user(r).get("isSafeMode"));
            body.add("content", content);
            return Backend.json(body);
        });
        b.route("POST", "/app/collaboration/noun/id/{imageId}", r -> {
            for (JsonElement e : b.state.getAsJsonArray("nounImages")) {
                JsonObject image = e.getAsJsonObject().deepCopy();
                if (!image.get("imageId").getAsString().equals(r.params.get("imageId"))) continue;
                String id = image.get("imageId").getAsString();
                image.addProperty("skonPath", b.url() + "/images/" + id + ".png");
                image.addProperty("thumbnailPath", b.url() + "/images/" + id + ".png");
                image.addProperty("profileImagePath", b.url() + "/images/noun.png");
                JsonArray one = new JsonArray();
                one.add(image);
                return Backend.json(one);
            }
            return DesignRoutes.refuse(404, "N404");
        });
    }
}
