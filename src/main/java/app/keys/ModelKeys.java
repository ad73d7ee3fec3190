package app.keys;

import app.inference.OnDeviceModel;

/**
 * SharedPreferences keys of the model registry; a model's keys are those of its name.
 */
public final class ModelKeys {
    private ModelKeys() {
    }

    public static String modelIdKey(String id) {
        return "model:" + id;
    }

    public static String modelKey(OnDeviceModel model) {
        return modelIdKey(model.getName());
    }

    public static String versionIdKey(String id) {
        return "version:" + id;
    }

    public static String versionKey(OnDeviceModel model) {
        return versionIdKey(model.getName());
    }

    /**
     * Whether this version of the model was installed (and its install event tracked).
     */
    public static String flagKey(String id, int version) {
        return "installed:" + id + ":" + version;
    }
}
