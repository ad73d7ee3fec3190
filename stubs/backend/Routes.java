package backend;

import com.google.gson.JsonObject;

// The backend stand-in's routes, by feature, each computed from the backend's state and the request.
class Routes {

    static void register(Backend backend) {
        startup(backend);
        OfflineRoutes.register(backend);
        ModelRoutes.register(backend);
        HubRoutes.register(backend);
        SettingsRoutes.register(backend);
        DesignRoutes.register(backend);
        CreateRoutes.register(backend);
        AuthRoutes.register(backend);
        ForYouRoutes.register(backend);
        SearchRoutes.register(backend);
        AccountRoutes.register(backend);
    }

    // Start-up: server paths, update check by country, app version.
    static void startup(Backend b) {
        b.route("GET", "/server_config", r -> Backend.text("config+" + b.url() + "+" + b.url() + "+" + b.url()));
        b.route("GET", "/update_info", r -> {
            JsonObject version = b.state.getAsJsonObject("version");
            return Backend.text(version.get("isForceUpdate").getAsBoolean() ? "update/Y/" + version.get("buildVersion").getAsInt() : "update/N");
        });
        b.route("GET", "/app/version", r -> Backend.ok(b.state.get("version")));
    }
}
