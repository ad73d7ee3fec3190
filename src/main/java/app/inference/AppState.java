/*
 * Holds process-wide static state: an application Context and a SessionManager read through static
 * getters, plus an initialized flag that starts true.
 */
package app.inference;

import android.content.Context;

public final class AppState {

    private static boolean initialized = true;

    static {
        new AppState();
    }

    private AppState() {
    }

    public static final boolean isInitialized() {
        return AppState.initialized;
    }

    private static final String TAG = AppState.class.getSimpleName();

    public static final Context getAppContext() {
        return AppState.appContext;
    }

    public static final SessionManager getSessionManager() {
        return AppState.sessionManager;
    }

    /**
     * Both are public and mutable, so the getters return null until assigned; ModelRunner's ready
     * callback requires appContext to be set.
     */
    public static Context appContext;
    public static SessionManager sessionManager;
}
