package api;

import java.net.URL;

import org.json.JSONObject;

/**
 * Pairs a target URL with a JSON body. The body is null for requests that send none.
 */
public final class ApiRequest {
    private final URL url;
    private final JSONObject body;

    public final URL getUrl() {
        return url;
    }

    public final JSONObject getBody() {
        return body;
    }

    public ApiRequest(URL url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    // Bit 2 of the mask means the body was left out and defaults to null.
    public ApiRequest(URL url, JSONObject body, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(url, (mask & 2) != 0 ? null : body);
    }
}
