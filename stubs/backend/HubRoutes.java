package backend;

import com.google.gson.JsonElement;

// The main screen's routes: the latest printer firmware and the design files a print sends (a file of the size the
// state gives its name).
class HubRoutes {

    static void register(Backend b) {
        b.route("GET", "/app/printers/firmware", r -> Backend.ok(b.state.getAsJsonObject("hubFirmware")));
        b.route("GET", "/files/{name}", r -> {
            JsonElement size = b.state.getAsJsonObject("hubFiles").get(r.params.get("name"));
            if (size == null) return new Backend.Reply(404, "text/plain", new byte[0]);
            byte[] file = new byte[size.getAsInt()];
            for (int i = 0; i < file.length; i++) file[i] = (byte) i;
            return new Backend.Reply(200, "image/png", file);
        });
    }
}
