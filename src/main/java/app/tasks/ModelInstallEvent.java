package app.tasks;

import app.inference.OnDeviceModel;
import events.Event;
import events.EventFactory;
import events.EventType;

public final class ModelInstallEvent {
    private ModelInstallEvent() {
    }

    /**
     * The event tracked when a bundled model version is installed.
     */
    public static Event createEvent(OnDeviceModel model) {
        return EventFactory.create(EventType.MODEL_INSTALLED, model, 0L);
    }
}
