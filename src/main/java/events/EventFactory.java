/*
 * Builds an analytics Event whose type is the enum name in lower case, so MODEL_INSTALLED becomes
 * "model_installed". Its data holds the model's name and version and the elapsed nanoseconds.
 */
package events;

import app.inference.OnDeviceModel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class EventFactory {
    private EventFactory() {
    }

    public static Event create(EventType type, OnDeviceModel model, long elapsedNanos) {
        Map<String, Object> data = new HashMap<>();
        data.put("model_id", model.getName());
        data.put("model_version", model.getVersion());
        data.put("elapsed_ns", elapsedNanos);
        return new Event(type.name().toLowerCase(Locale.ROOT), data);
    }
}
