package events;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event: a type, when it happened and its data, sent in batches by ApiClient.trackEvents.
 */
public class Event {
    private final String type;
    private final Map<String, Object> data;
    private final long timestamp = System.currentTimeMillis();

    public Event(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("type", type).put("timestamp", timestamp).put("data", new JSONObject(data));
    }
}
