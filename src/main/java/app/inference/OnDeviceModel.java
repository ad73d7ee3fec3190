package app.inference;

import app.fritz.JsonHelperKt;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model file and what is known of it. The name is the model's id; path is a plain file or a
 * "file:///android_asset/" path of a model bundled with the app. An encrypted model with a key needs
 * decrypting before use; its decrypted copy keeps isEncrypted but has no key.
 */
public class OnDeviceModel {
    private final String path;
    private final String name;
    private int version;
    private final int limit;
    private Map<String, String> metadata;
    private List<String> tags;
    private final boolean isEncrypted;
    private final byte[] key;

    public OnDeviceModel(String path, String name, int version, int limit, Map<String, String> metadata, List<String> tags, boolean isEncrypted) {
        this(path, name, version, limit, metadata, tags, isEncrypted, null);
    }

    public OnDeviceModel(String path, String name, int version, int limit, Map<String, String> metadata, List<String> tags, boolean isEncrypted, byte[] key) {
        this.path = path;
        this.name = name;
        this.version = version;
        this.limit = limit;
        this.metadata = metadata;
        this.tags = tags;
        this.isEncrypted = isEncrypted;
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLimit() {
        return limit;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public byte[] getKey() {
        return key;
    }

    public boolean getNeedsDecryption() {
        return isEncrypted && key != null;
    }

    /**
     * One model version: equal for the same name and version.
     */
    public int getId() {
        return (name + "/" + version).hashCode();
    }

    /**
     * A file already on the device, used as given; bundled assets go through the model manager.
     */
    public boolean isLocal() {
        return !path.startsWith("file:///android_asset/");
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject()
                    .put("path", path)
                    .put("name", name)
                    .put("version", version)
                    .put("limit", limit)
                    .put("metadata", new JSONObject(metadata))
                    .put("tags", new JSONArray(tags))
                    .put("is_encrypted", isEncrypted);
            if (key != null) {
                json.put("key", new String(key, StandardCharsets.ISO_8859_1));
            }
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public static OnDeviceModel fromJson(JSONObject json) throws JSONException {
            String key = json.optString("key", null);
            return new OnDeviceModel(json.getString("path"), json.getString("name"), json.getInt("version"),
                    json.getInt("limit"), JsonHelperKt.toStringMap(json.getJSONObject("metadata")),
                    JsonHelperKt.toStringList(json.getJSONArray("tags")), json.getBoolean("is_encrypted"),
                    key == null ? null : key.getBytes(StandardCharsets.ISO_8859_1));
        }
    }
}
