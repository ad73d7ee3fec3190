/*
 * Static helpers that turn JSON from the app's assets into Java collections. loadJsonAsset reads a
 * whole asset as UTF-8 text and parses it as one object, rethrowing I/O and parse errors as
 * unchecked exceptions. toStringList and toStringMap copy a JSON array or object into string
 * collections.
 */
package app.fritz;

import android.content.Context;

import app.inference.AppState;

import kotlin.text.Charsets;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelperKt {
  private JsonHelperKt() {
}

  public static final JSONObject loadJsonAsset(String assetPath) {
    Context context = AppState.getAppContext();
    try {
      InputStream input = context.getAssets().open(assetPath);
      byte[] buffer = new byte[input.available()];
      input.read(buffer);
      input.close();
      String resultString = new String(buffer, Charsets.UTF_8);
      return new JSONObject(resultString);
    } catch (IOException e) {
      throw new RuntimeException("Unable to load model config file from: " + assetPath);
    } catch (JSONException e) {
      // A malformed asset surfaces as a RuntimeException that wraps the JSONException.
      throw new RuntimeException(e);
    }
  }

  public static final List<String> toStringList(JSONArray jsonArray) throws JSONException {
    List<String> names = new ArrayList<>();
    int i = 0;

    for (int length = jsonArray.length(); i < length; ++i) {
      // getString converts non-string elements such as numbers to text and throws JSONException if
      // an element is null.
      String name = jsonArray.getString(i);
      names.add(name);
    }

    return names;
  }

  public static final Map<String, String> toStringMap(JSONObject jsonObject) throws JSONException {
    // The key order of the JSON object is not kept, because the result is a HashMap.
    Map<String, String> dict = new HashMap<>();
    Iterator<String> keys = jsonObject.keys();

    while(keys.hasNext()) {
      String key = keys.next();
      String value = jsonObject.getString(key);
      dict.put(key, value);
    }

    return dict;
  }
}
