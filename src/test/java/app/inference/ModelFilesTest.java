/*
 * Robolectric tests of model handling against the AppHost backend: event logging from
 * SessionManager, installing and updating models in FritzModelManager, mapping and decrypting
 * model files with ModelFileLoader, and loading a model in ModelRunner. setUp builds
 * LiveHairColorActivity so AppState holds the session and manager these pieces log through. events
 * reads back what the backend recorded, and since events arrive asynchronously, every check on
 * them goes through AppHost.waitUntil.
 */
package app.inference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.tensorflow.lite.Interpreter;

import api.ApiClient;
import api.ApiConfig;
import api.Session;
import app.fritz.FritzModelManager;
import events.Event;
import app.fritz.SessionLoaderKt;
import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.preview.activities.LiveHairColorActivity;

@RunWith(RobolectricTestRunner.class)
public class ModelFilesTest {
    /**
     * The bundled hair model's asset path, the same form findModel builds when the model is not in
     * getFilesDir.
     */
    static final String ASSET = "file:///android_asset/hair_segmentation.tflite";

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // the app's own set-up of AppState (session, SessionManager, ApiClient)
        Robolectric.buildActivity(LiveHairColorActivity.class).setup();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * An OnDeviceModel with empty metadata and tags and the last flag false, as
     * LiveHairColorActivity builds; the sealed models below pass true and a digest instead.
     */
    static OnDeviceModel model(String path, String name, int version) {
        return new OnDeviceModel(path, name, version, 0, new HashMap<>(), new ArrayList<>(), false);
    }

    /**
     * Filters the recorded model_events by type and by data.model_id, keeping the backend's order.
     */
    static List<JsonObject> events(String type, String modelId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : AppHost.backend.state.getAsJsonArray("model_events")) {
            JsonObject event = e.getAsJsonObject();
            if (event.get("type").getAsString().equals(type) && event.getAsJsonObject("data").get("model_id").getAsString().equals(modelId)) found.add(event);
        }
        return found;
    }

    /**
     * Copies from the buffer's position to its limit and advances the position, so a second call
     * on the same buffer returns an empty array.
     */
    static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.remaining()];
        buffer.get(out);
        return out;
    }

    @Test
    public void loggedEventsReachTheModelService() throws Exception {
        // Building the activity leads to a model_installed event for the hair model, filed under
        // the current session's instance id.
        AppHost.waitUntil(() -> !events("model_installed", "hair_segmentation").isEmpty());
        String instance = SessionLoaderKt.getCurrentSession().getInstanceId();
        assertEquals(instance, events("model_installed", "hair_segmentation").get(0).get("instance_id").getAsString());
        // a manager for another session sends through its own client, as that session
        Session other = new Session(new JSONObject("{instance_id: bar-other-sess, app_token: t2, user_agent: ua, settings_key: {recording: true}}"));
        new SessionManager(AppState.getAppContext(), other, new ApiClient(other, ApiConfig.apiBaseUrl())).logEvent(new Event("opened", Collections.emptyMap()));
        AppHost.waitUntil(() -> AppHost.backend.state.getAsJsonArray("model_events").toString().contains("bar-other-sess"));
    }

    @Test
    public void registryInstallsReadsAndUpdatesModels() throws Exception {
        FritzModelManager.Companion manager = FritzModelManager.companion;
        Context context = AppState.getAppContext();
        // -1 means the registry knows no version of this model.
        assertEquals(-1, manager.getModelVersion(context, "people"));
        manager.installIncludedModel(model("file:///android_asset/people.tflite", "people", 1));
        // Installing the same version twice sends one event: after the version-2 install the
        // backend holds exactly two events, and the first is for version 1.
        manager.installIncludedModel(model("file:///android_asset/people.tflite", "people", 1));
        assertEquals(1, manager.getModelVersion(context, "people"));
        assertEquals("file:///android_asset/people.tflite", manager.getModel("people").getPath());
        manager.installIncludedModel(model("file:///android_asset/people.tflite", "people", 2));
        assertEquals(2, manager.getModelVersion(context, "people"));
        AppHost.waitUntil(() -> events("model_installed", "people").size() == 2);
        assertEquals(1, events("model_installed", "people").get(0).getAsJsonObject("data").get("model_version").getAsInt());

        // Replaces the model's tags and metadata in the registry; both are read back through
        // getModel.
        manager.updateModelMetadata(context, "people", Collections.singletonList("hair"), Collections.singletonMap("author", "lab"));
        assertEquals(Collections.singletonList("hair"), manager.getModel("people").getTags());
        assertEquals("lab", manager.getModel("people").getMetadata().get("author"));

        // an app update bundles a newer version while the older one's file is still stored
        File stored = new File(context.getFilesDir(), "people.tflite");
        Files.write(stored.toPath(), new byte[1]);
        // Version 3 is installed from a file in getFilesDir, then version 4 from the same path,
        // and the registry moves to 4.
        manager.installIncludedModel(model(stored.getPath(), "people", 3));
        manager.installIncludedModel(model(stored.getPath(), "people", 4));
        assertEquals(4, manager.getModelVersion(context, "people"));
    }

    // A model file sealed as the model service seals it (ModelCipher's format): a 12-byte IV (zeros here), then
    // AES-256-GCM under the SHA-256 digest of the password.
    static byte[] seal(byte[] data, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, new byte[12]));
        // The output is the 12-byte IV followed by the ciphertext and its 16-byte tag: for the
        // 32-byte plain file below, 12 + 48 = 60 bytes.
        byte[] out = new byte[12 + cipher.getOutputSize(data.length)];
        // Encrypts into out from offset 12, leaving the first 12 bytes as the IV that
        // GCMParameterSpec was given.
        cipher.doFinal(data, 0, data.length, out, 12);
        return out;
    }

    @Test
    public void modelFilesAreMappedReadOnlyAndDecrypted() throws Exception {
        File plain = new File(AppState.getAppContext().getFilesDir(), "plain.tflite");
        Files.write(plain.toPath(), "float32:1x8x8x3|float32:1x8x8x1\n".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer mapped = new ModelFileLoader(model(plain.getPath(), "plain", 1)).mapModel();
        // The mapped buffer is read-only.
        assertTrue(mapped.isReadOnly());
        assertArrayEquals(Files.readAllBytes(plain.toPath()), bytes(mapped));
        // The asset path is mapped as well, and its header agrees with the uint8 64x64x3 input
        // that the runner test checks.
        assertTrue(new String(bytes(new ModelFileLoader(model(ASSET, "hair_segmentation", 1)).mapModel()), StandardCharsets.US_ASCII).startsWith("uint8:1x64x64x3|"));

        byte[] digest = "d1".getBytes(StandardCharsets.US_ASCII);
        File sealed = new File(AppState.getAppContext().getFilesDir(), "secret.enc");
        OnDeviceModel secret = new OnDeviceModel(sealed.getPath(), "secret", 3, 0, new HashMap<>(), new ArrayList<>(), true, digest);
        // The loader itself derives the key from name, version and digest, so seal and mapModel
        // agree on it.
        String key = new ModelFileLoader(secret).buildDecryptionKey("secret", 3, digest);
        Files.write(sealed.toPath(), seal(Files.readAllBytes(plain.toPath()), key));
        assertArrayEquals(Files.readAllBytes(plain.toPath()), bytes(new ModelFileLoader(secret).mapModel()));
        // Decryption leaves a file in getFilesDir named from the model name and version, secret_3.
        assertTrue(new File(AppState.getAppContext().getFilesDir(), "secret_3").exists());

        // Overwrites the same path with a file sealed under another password; this model is named
        // wrong, version 1.
        Files.write(sealed.toPath(), seal(Files.readAllBytes(plain.toPath()), "wrong"));
        OnDeviceModel wrong = new OnDeviceModel(sealed.getPath(), "wrong", 1, 0, new HashMap<>(), new ArrayList<>(), true, digest);
        try {
            new ModelFileLoader(wrong).mapModel();
            throw new AssertionError("decrypted with a wrong key");
        } catch (RuntimeException e) {
            // The failure reaches the caller as a RuntimeException wrapping a
            // ModelDecryptionException.
            assertTrue(e.getCause() instanceof ModelDecryptionException);
        }
        // Both outcomes are logged to the backend: one completed event and one failed event.
        AppHost.waitUntil(() -> events("model_decryption_completed", "secret").size() == 1 && events("model_decryption_failed", "wrong").size() == 1);
    }

    @Test
    public void modelRunnerLoadsTheModelAndSizesTensorBuffers() {
        OnDeviceModel[] loaded = new OnDeviceModel[1];
        ModelRunner<Bitmap> runner = new ModelRunner<Bitmap>(model(ASSET, "hair_segmentation", 1)) {
            @Override
            public void onModelLoaded(OnDeviceModel model) {
                loaded[0] = model;
            }
        };
        // onModelLoaded has not run yet when the constructor returns; loading finishes later.
        assertNull(loaded[0]);
        AppHost.waitUntil(() -> loaded[0] != null);
        assertEquals(ASSET, loaded[0].getPath());
        // The executor exists once the model has loaded.
        Interpreter interpreter = runner.getExecutor().getInterpreter();
        ByteTensorBuffer input = new ByteTensorBuffer("input", 0);
        input.prepare(interpreter);
        assertTrue(input.isUint8());
        // A uint8 input takes one byte per value: 64 * 64 * 3 = 12288 bytes, the tensor runModel
        // fills.
        assertEquals(64 * 64 * 3, input.getBuffer().capacity());
        FloatTensorBuffer output = new FloatTensorBuffer("output", 0);
        output.prepare(interpreter);
        assertEquals(new Size(32, 32), output.getSize());
        // The output is 32x32 with two classes of 4-byte floats, 8192 bytes in all; runModel reads
        // the second class as hair.
        assertEquals(32 * 32 * 2 * 4, output.getBuffer().capacity());
    }
}
