/*
 * Holds the instance id, app token, user agent and settings read from a JSON object, and answers
 * whether recording is on by asking the settings. Equality and hashing use all four fields, so two
 * sessions parsed from equal JSON compare equal and hash alike.
 */
package api;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONException;
import org.json.JSONObject;

public final class Session {
    private String instanceId;
    private String appToken;
    private String userAgent;
    private SessionSettings settings;

    static {
        new Companion(null);
    }

    public final String getInstanceId() {
        return this.instanceId;
    }

    public final String getAppToken() {
        return this.appToken;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    public final SessionSettings getSettings() {
        return this.settings;
    }

    public final boolean isRecording() {
        // ApiClient checks this before every request, so it decides whether any network call
        // happens.
        return this.settings.isRecording();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Session)) {
            return false;
        } else {
            Session otherSession = (Session)other;
            // Objects.equals treats two null fields as equal, which matches how Objects.hash in
            // hashCode treats them.
            return Objects.equals(otherSession.instanceId, this.instanceId) && Objects.equals(otherSession.appToken, this.appToken) && Objects.equals(otherSession.userAgent, this.userAgent) && Objects.equals(otherSession.settings, this.settings);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.instanceId, this.appToken, this.userAgent, this.settings);
    }

    /**
     * Every key is required: getString and getJSONObject throw JSONException when "instance_id",
     * "app_token", "user_agent" or "settings_key" is missing, so no partly filled session is
     * returned.
     */
    public Session(JSONObject obj) throws JSONException {
        this.instanceId = obj.getString("instance_id");
        this.appToken = obj.getString("app_token");
        this.userAgent = obj.getString("user_agent");
        this.settings = SessionSettings.Companion.fromJson(obj.getJSONObject("settings_key"));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
