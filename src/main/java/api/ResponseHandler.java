/*
 * Callback pair for API results; onError may receive null.
 */
package api;

import org.json.JSONObject;

public interface ResponseHandler {
    void onSuccess(JSONObject response);
    void onError(JSONObject response);
}
