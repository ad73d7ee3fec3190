/*
 * Robolectric tests of ApiClient and Session against the host that AppHost starts, whose backend
 * keeps posted events in state and logs each request. handler resets reply and returns callbacks
 * that store the response, and onError also counts into errors. Each test therefore waits for
 * reply to become non-null after a call, then checks both the callback's result and what the
 * backend recorded.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fritz.SessionLoaderKt;
import app.inference.AppState;
import events.Event;
import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.preview.activities.LiveHairColorActivity;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * An array, so null means no callback has run yet, while a callback that passes a null
     * response still leaves reply non-null.
     */
    JSONObject[] reply;
    /**
     * Never reset, so it counts onError calls across the whole test.
     */
    int errors;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    static Session session(boolean recording) throws JSONException {
        // org.json's parser accepts the unquoted keys; settings_key.recording carries the flag.
        return new Session(new JSONObject("{instance_id: i1, app_token: t1, user_agent: ua, settings_key: {recording: " + recording + "}}"));
    }

    ResponseHandler handler() {
        reply = null;
        return new ResponseHandler() {
            public void onSuccess(JSONObject response) {
                reply = new JSONObject[]{response};
            }

            public void onError(JSONObject response) {
                errors++;
                reply = new JSONObject[]{response};
            }
        };
    }

    @Test
    public void trackEventsPostsTheBatchAndTheBackendRecordsIt() throws Exception {
        new ApiClient(session(true), ApiConfig.apiBaseUrl()).trackEvents(Collections.singletonList(new Event("opened", Collections.singletonMap("screen", "lab"))), handler());
        // trackEvents answers asynchronously, so the test waits for the callback before reading
        // the backend's state.
        AppHost.waitUntil(() -> reply != null);
        JsonObject event = AppHost.backend.state.getAsJsonArray("model_events").get(0).getAsJsonObject();
        assertEquals("opened", event.get("type").getAsString());
        assertEquals("lab", event.getAsJsonObject("data").get("screen").getAsString());
        // The session's instance_id is attached to each recorded event.
        assertEquals("i1", event.get("instance_id").getAsString());
        assertEquals(0, errors);

        int sent = AppHost.backend.requests.size();
        // Checked without waiting: with a non-recording session and an empty batch, onError runs
        // before trackEvents returns, with a null response, and no request reaches the backend.
        new ApiClient(session(false), ApiConfig.apiBaseUrl()).trackEvents(Collections.emptyList(), handler());
        assertEquals(1, errors);
        assertNull(reply[0]);
        assertEquals(sent, AppHost.backend.requests.size());
    }

    @Test
    public void fetchActiveModelGetsTheActiveOrPinnedVersion() throws Exception {
        ApiClient client = new ApiClient(session(true), ApiConfig.apiBaseUrl());
        // A null version asks for the active model, version 2 here, through the /active path
        // checked below; a number pins that version instead.
        client.fetchActiveModel("hair_segmentation", null, handler());
        AppHost.waitUntil(() -> reply != null);
        assertEquals(2, reply[0].getJSONObject("responseObject").getInt("version"));
        client.fetchActiveModel("hair_segmentation", 1, handler());
        AppHost.waitUntil(() -> reply != null);
        assertEquals(1, reply[0].getJSONObject("responseObject").getInt("version"));
        assertTrue(AppHost.backend.requests.contains("GET /model/hair_segmentation/active"));
        // An unknown version ends in onError with the backend's M404 code; it is the first error
        // in this test.
        client.fetchActiveModel("hair_segmentation", 9, handler());
        AppHost.waitUntil(() -> reply != null);
        assertEquals(1, errors);
        assertEquals("M404", reply[0].getString("code"));
    }

    @Test
    public void sessionIsStoredByTheAppAndReadBack() throws Exception {
        // Building the activity runs onCreate, which saves a recording session when none is
        // stored.
        Robolectric.buildActivity(LiveHairColorActivity.class).setup();
        Session stored = SessionLoaderKt.getCurrentSession();
        assertEquals(stored, SessionLoaderKt.getSession(AppState.getAppContext()));
        assertTrue(stored.isRecording());
        assertFalse(session(false).isRecording());
        // A session without settings_key is rejected with a JSONException.
        assertThrows(JSONException.class, () -> new Session(new JSONObject("{instance_id: i1, app_token: t1, user_agent: ua}")));
    }
}
