/*
 * Bundles a session and API client and routes analytics events through an EventTracker built from
 * them; logEvent hands each event straight to that tracker.
 */
package app.inference;

import android.content.Context;

import api.ApiClient;
import api.Session;
import events.Event;
import events.EventTracker;

public final class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();

    public final ApiClient getApiClient() {
        return this.apiClient;
    }

    public final void logEvent(Event event) {
        this.eventTracker.track(event);
    }
    private Session session;
    private ApiClient apiClient;

    private EventTracker eventTracker;

    /**
     * The Context argument is accepted but not kept; the tracker is built once here from the
     * session and client.
     */
    public SessionManager(Context appContext, Session session, ApiClient apiClient) {
        this.session = session;
        this.apiClient = apiClient;
        this.eventTracker = new EventTracker(this.session, this.apiClient);
    }

    public static final class Companion {
        private Companion() {
        }

    }
    static {
        new SessionManager.Companion();
    }
}
