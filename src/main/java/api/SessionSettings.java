package api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session's settings, read from its "settings_key" object; "recording" says whether events and
 * model requests are sent at all.
 */
public final class SessionSettings {
    public static final SettingsCompanion Companion = new SettingsCompanion();
    private final boolean recording;

    public SessionSettings(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SessionSettings && ((SessionSettings) other).recording == recording;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(recording);
    }

    public static final class SettingsCompanion {
        private SettingsCompanion() {
        }

        public SessionSettings fromJson(JSONObject json) throws JSONException {
            return new SessionSettings(json.getBoolean("recording"));
        }
    }
}
