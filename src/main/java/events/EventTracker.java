package events;

import android.util.Log;

import api.ResponseHandler;
import api.Session;
import app.inference.AppState;
import app.inference.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Queues a session's events while recording and sends them, all pending at once, through the app's
 * SessionManager's ApiClient as soon as AppState holds one.
 */
public class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();
    private final Session session;
    private final List<Event> pending = new ArrayList<>();

    public EventTracker(Session session) {
        this.session = session;
    }

    public synchronized void track(Event event) {
        if (!session.isRecording()) {
            return;
        }
        pending.add(event);
        SessionManager sessionManager = AppState.getSessionManager();
        if (sessionManager == null) {
            return;
        }
        List<Event> batch = new ArrayList<>(pending);
        pending.clear();
        sessionManager.getApiClient().trackEvents(batch, new ResponseHandler() {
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
