/*
 * Holds the server's reply envelope. It is filled either by Gson through the annotated fields or
 * by hand from a parsed JsonObject, and in both cases the payload ends up in responseObject.
 */
package model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The server envelope {result (or success), code, responseObject}; the payload is responseObject.
 */
public class ListResponse {
    /**
     * When Gson parses a body, result is filled from either "result" or "success".
     */
    @SerializedName(value = "result", alternate = "success")
    public boolean result;
    public String code;
    public JsonObject responseObject;

    public ListResponse() {
    }

    public ListResponse(JsonObject root) {
        // "result" wins; "success" is read only when "result" is absent.
        JsonElement flag = root.has("result") ? root.get("result") : root.get("success");
        // A missing flag or a JSON null gives false, not an exception.
        result = flag != null && !flag.isJsonNull() && flag.getAsBoolean();
        JsonElement codeNode = root.get("code");
        code = codeNode == null || codeNode.isJsonNull() ? null : codeNode.getAsString();
        JsonElement payload = root.get("responseObject");
        // A payload that is not an object, such as an array or a string, leaves responseObject
        // null.
        responseObject = payload != null && payload.isJsonObject() ? payload.getAsJsonObject() : null;
    }

    public JsonObject getResponseObject() {
        return responseObject;
    }
}
