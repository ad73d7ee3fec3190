/*
 * Passes each event to the API client as a one-element batch, but only while the session is
 * recording. It logs the outcome from the response callback; nothing is queued or retried.
 */
package events;

import android.util.Log;

import api.ApiClient;
import api.ResponseHandler;
import api.Session;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends a session's events while recording through the ApiClient of the SessionManager it belongs to.
 */
public class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();
    private final Session session;
    private final ApiClient apiClient;

    public EventTracker(Session session, ApiClient apiClient) {
        this.session = session;
        this.apiClient = apiClient;
    }

    /**
     * Synchronized, so concurrent callers check the recording flag and hand off their events one
     * at a time.
     */
    public synchronized void track(Event event) {
        // Events that arrive while the session is not recording are dropped, not kept for later.
        if (!session.isRecording()) {
            return;
        }
        // The batch is captured by the handler, so the log reports its size, which is always 1
        // here.
        List<Event> batch = Collections.singletonList(event);
        apiClient.trackEvents(batch, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "Sent " + batch.size() + " events");
            }

            @Override
            public void onError(JSONObject response) {
                Log.e(TAG, "Sending " + batch.size() + " events failed: " + response);
            }
        });
    }
}
