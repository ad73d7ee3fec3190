/*
 * Pairs an HTTP status code with an optional JSON body; isSuccessful accepts 200 through 299
 * inclusive, so 204 passes and 300 fails.
 */
package api;

import org.json.JSONObject;

public final class ApiResponse {
    private final int statusCode;
    private final JSONObject body;

    public final int getStatusCode() {
        return statusCode;
    }

    public final JSONObject getBody() {
        return body;
    }

    public ApiResponse(int statusCode, JSONObject body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public final boolean isSuccessful() {
        int code = this.statusCode;
        return 200 <= code && 299 >= code;
    }
}
