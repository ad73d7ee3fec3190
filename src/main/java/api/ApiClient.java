/*
 * Sends event batches and active-model lookups to a remote API, but only while the session is
 * recording; otherwise the handler gets onError(null) right away and nothing is sent. Each call
 * builds a URL from apiBase, wraps it and an optional JSON body in an ApiRequest, and passes it to
 * a task built with the session and handler, which handles the result.
 */
package api;

import android.util.Log;

import events.Event;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private static final String TAG;
    private final Session session;
    private final String apiBase;

    static {
        new Companion(null);
        // Log tag for this class, used by both request methods.
        TAG = ApiClient.class.getSimpleName();
    }

    public ApiClient(Session session, String apiBase) {
        this.session = session;
        this.apiBase = apiBase;
    }

    /**
     * Each event's JSON is collected into a "data" array and posted to apiBase + "/model/track".
     */
    public void trackEvents(List<Event> events, ResponseHandler handler) {
        if (!session.isRecording()) {
            Log.d(TAG, "Fritz is not currently recording events");
            // A null body marks the not-recording case, so handlers must accept null.
            handler.onError(null);
            return;
        }

        JSONArray data = new JSONArray();

        for (Event event : events) {
            try {
                data.put(event.toJson());
            } catch (JSONException e) {
                // A JSON or URL failure is rethrown unchecked rather than reported to the handler.
                throw new RuntimeException(e);
            }
        }
        try {
            URL url = new URL(apiBase + "/model/track");
            JSONObject body = new JSONObject();

            body.put("data", data);

            final TrackEventsTask task = new TrackEventsTask(session, handler);
            task.execute(new ApiRequest(url, body));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * With apiBase B, modelId m1 and pinnedVersion 3, the URL is
     * B/model/m1/active?pinned_version=3; a null pinnedVersion drops the query.
     */
    public final void fetchActiveModel(String modelId, Integer pinnedVersion, ResponseHandler handler) {
        if (!session.isRecording()) {
            Log.d(TAG, "Fritz is not currently recording events");
            handler.onError(null);
            return;
        }

        try {
            String query;

            if (pinnedVersion != null) {
                query = "?pinned_version=" + pinnedVersion;
            } else {
                query = "";
            }

            URL url = new URL(apiBase + "/model/" + modelId + "/active" + query);

            final FetchActiveModelTask task = new FetchActiveModelTask(session, handler);
            // This lookup sends no body.
            task.execute(new ApiRequest(url, null));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
