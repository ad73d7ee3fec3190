/*
 * Reads and writes model records, install flags and the session in one private SharedPreferences
 * file, with keys built by ModelKeys. Reads return a default when a key is missing (false, -1 or
 * null), so callers can detect that nothing is stored. Model and session records are kept as JSON
 * strings and parsed back on read. Malformed JSON is rethrown as a RuntimeException. Every write
 * goes through its own editor and apply call.
 */
package app.fritz;

import android.content.Context;
import android.content.SharedPreferences;

import api.Session;

import app.inference.AppState;
import app.inference.OnDeviceModel;
import app.keys.ModelKeys;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModelPrefsKt {
  private ModelPrefsKt() {
}

  public static final boolean readBoolean(Context context, String key) {
    SharedPreferences prefs = getPrefs(context);
    return prefs.getBoolean(key, false);
  }

  public static final int readInt(Context context, String key) {
    SharedPreferences prefs = getPrefs(context);
    // -1 is the value returned when no int is stored under the key.
    return prefs.getInt(key, -1);
  }

  public static final String readString(Context context, String key) {
    SharedPreferences prefs = getPrefs(context);
    return prefs.getString(key, null);
  }

  public static final OnDeviceModel readModel(Context context, String modelId) {
    String key = ModelKeys.modelIdKey(modelId);
    String modelString = readString(context, key);
    // A missing record yields null, not an exception.
    if (modelString != null) {
      try {
        // A stored string that fails to parse makes every read of that model throw, not return
        // null.
        return OnDeviceModel.Companion.fromJson(new JSONObject(modelString));
      } catch (JSONException e) {
        throw new RuntimeException(e);
      }
    }
    return null;
  }

  public static final Session loadCurrentSession() {
    return loadSession(AppState.getAppContext());
  }

  public static final Session loadSession(Context context) {
    // The session lives under this fixed key, not one built by ModelKeys.
    String sessionString = readString(context, "fritz_session");
    if (sessionString != null) {
      try {
        return new Session(new JSONObject(sessionString));
      } catch (JSONException e) {
        throw new RuntimeException(e);
      }
    }
    return null;
  }

  public static final boolean isModelDownloaded(Context context, OnDeviceModel onDeviceModel) {
    // Each name and version pair has its own flag, which reads as false until setModelFlag stores
    // it.
    return readBoolean(context, ModelKeys.flagKey(onDeviceModel.getName(), onDeviceModel.getVersion()));
  }

  private static final SharedPreferences getPrefs(Context context) {
    // The file name is the package name with the suffix appended directly.
    return context.getSharedPreferences(context.getPackageName() + "com.fritz.core", Context.MODE_PRIVATE);
  }

  public static final void writeBoolean(Context context, String key, boolean value) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    // apply updates the in-memory values at once and writes to disk in the background, so a read
    // right after sees the new value.
    editor.putBoolean(key, value).apply();
  }

  public static final void writeInt(Context context, String key, int value) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    editor.putInt(key, value).apply();
  }

  public static final void writeString(Context context, String key, String value) {
    SharedPreferences.Editor editor = getPrefs(context).edit();
    editor.putString(key, value).apply();
  }

  public static final void setModelFlag(Context context, OnDeviceModel onDeviceModel, boolean value) {
    String key = ModelKeys.flagKey(onDeviceModel.getName(), onDeviceModel.getVersion());
    writeBoolean(context, key, value);
  }

  public static final void saveModel(Context context, OnDeviceModel onDeviceModel) {
    JSONObject json = onDeviceModel.toJson();
    String key = ModelKeys.modelKey((onDeviceModel));
    // String.valueOf calls the JSON object's toString to get the stored text.
    writeString(context, key, String.valueOf(json));
    // The version is also stored under its own key so it can be read as an int without parsing the
    // JSON. The two writes are separate apply calls, not one atomic edit.
    writeInt(context, ModelKeys.versionKey(onDeviceModel), onDeviceModel.getVersion());
  }
}
