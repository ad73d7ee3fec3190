package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

// The model service (api.ApiClient): event batches recorded with the sending instance, and a model's active
// version (or the version pinned in the query); an unknown model or version answers 404.
class ModelRoutes {

    static void register(Backend b) {
        b.route("POST", "/model/track", r -> {
            JsonArray data = r.json().getAsJsonArray("data");
            for (JsonElement event : data) {
                event.getAsJsonObject().addProperty("instance_id", r.headers.get("instance-id"));
                b.state.getAsJsonArray("model_events").add(event);
            }
            return Backend.ok(new JsonPrimitive(data.size()));
        });
        b.route("GET", "/model/{id}/active", r -> {
            JsonObject model = b.state.getAsJsonObject("models").getAsJsonObject(r.params.get("id"));
            if (model != null) {
                String version = r.query.getOrDefault("pinned_version", model.get("active_version").getAsString());
                for (JsonElement v : model.getAsJsonArray("versions")) {
                    if (v.getAsJsonObject().get("version").getAsString().equals(version)) return Backend.ok(v);
                }
            }
            Backend.Reply missing = Backend.fail("M404");
            return new Backend.Reply(404, missing.type, missing.body);
        });
    }
}
