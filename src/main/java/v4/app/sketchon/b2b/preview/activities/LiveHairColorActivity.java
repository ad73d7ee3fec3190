/*
 * Lets the user pick a gallery photo, runs an on-device segmentation model on it, and shows the
 * photo blended with a colour overlay whose alpha follows the model's hair score. onCreate wires
 * the buttons, fills the shared AppState context and session manager, and finds the model. It then
 * either creates the executor directly or leaves the runner to set it when loading ends.
 * onActivityResult reads and decodes the photo, wraps its encoded bytes as an Image, calls
 * runModel and blends. It keeps image and overlay so toggleMode can re-blend in the other mode
 * without running the model again.
 */
package v4.app.sketchon.b2b.preview.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.widget.Button;
import android.widget.Toast;

import ai.fritz.vision.FritzImage;
import ai.fritz.vision.FritzSurfaceView;
import ai.fritz.vision.ImageOptions;
import api.ApiClient;
import api.ApiConfig;
import api.Session;
import app.fritz.ModelExecutor;
import app.fritz.ModelPrefsKt;
import app.fritz.SessionLoaderKt;
import app.inference.AppState;
import app.inference.ByteTensorBuffer;
import app.inference.FloatTensorBuffer;
import app.inference.ModelRunner;
import app.inference.OnDeviceModel;
import app.inference.SessionManager;
import blend.BlendMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;

import v4.app.sketchon.b2b.R;

//live hair colour preview: a gallery photo, the hair model's mask, and the colour blended on the hair
public class LiveHairColorActivity extends Activity {
    // The hair segmentation model, looked for in getFilesDir() and then in the assets.
    public static final String MODEL_FILE = "hair_segmentation.tflite";
    /**
     * Model id given to OnDeviceModel; the backend events the tests look for are filed under it.
     */
    public static final String MODEL_ID = "hair_segmentation";
    /**
     * Request code for the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    static final int PICK_IMAGE = 100;
    /**
     * RGB in the low 24 bits with the alpha byte zero, so runModel can OR each pixel's alpha into
     * the top byte.
     */
    static final int HAIR_COLOR = 0x8E24AA;

    FritzSurfaceView surfaceView;
    Button modeButton;
    /**
     * Null until a model is found, and possibly set after onCreate returns, when the runner
     * reports its model loaded; onActivityResult checks it for that reason.
     */
    ModelExecutor executor;
    /**
     * Starts as HUE; toggleMode only ever swaps between HUE and COLOR.
     */
    BlendMode blendMode = BlendMode.HUE;
    /**
     * image and overlay are set together once a photo has been run through the model, and stay
     * null until then.
     */
    FritzImage image;
    Bitmap overlay;

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish so the given animations apply to
        // this activity's closing transition.
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_hair_color);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        surfaceView = findViewById(R.id.live_hair_color_view);
        modeButton = findViewById(R.id.live_hair_color_mode_btn);
        modeButton.setText(getString(R.string.live_hair_color_mode, blendMode.name()));
        modeButton.setOnClickListener(v -> toggleMode());
        findViewById(R.id.live_hair_color_back_btn).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.live_hair_color_pick_btn).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });

        // AppState is filled before the model is looked up; the tests build this activity to put
        // these shared fields in place.
        AppState.appContext = getApplicationContext();
        // A session saved earlier is reused; otherwise newSession makes one and stores it, so
        // later starts find it.
        Session session = SessionLoaderKt.getSession(this);
        if (session == null) {
            session = newSession();
        }
        AppState.sessionManager = new SessionManager(AppState.appContext, session, new ApiClient(session, ApiConfig.apiBaseUrl()));

        OnDeviceModel model = findModel();
        if (model != null) {
            // onModelLoaded may run after onCreate has returned; it hands the runner's executor to
            // the field.
            ModelRunner<Bitmap> runner = new ModelRunner<Bitmap>(model) {
                @Override
                public void onModelLoaded(OnDeviceModel loaded) {
                    executor = getExecutor();
                }
            };
            // A file already on the device is used as given, so the runner makes no executor for it.
            if (runner.getExecutor() == null) {
                executor = new ModelExecutor(runner.getModel());
            }
        }
    }

    /**
     * Builds a session with a random instance id, the package name as app token and recording
     * switched on, and saves its JSON before returning it; a JSONException is rethrown unchecked.
     */
    private Session newSession() {
        try {
            JSONObject json = new JSONObject().put("instance_id", UUID.randomUUID().toString()).put("app_token", getPackageName())
                    .put("user_agent", "Android " + Build.VERSION.RELEASE).put("settings_key", new JSONObject().put("recording", true));
            // Saved before the Session is built; ApiClientTest reads it back through
            // SessionLoaderKt.getSession and finds it equal to the current session.
            ModelPrefsKt.writeString(this, "fritz_session", json.toString());
            return new Session(json);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prefers a copy in getFilesDir; otherwise opens and closes the bundled asset only to prove it
     * exists. It returns null when neither is there, which leaves executor null.
     */
    private OnDeviceModel findModel() {
        String path;
        File file = new File(getFilesDir(), MODEL_FILE);
        if (file.exists()) {
            path = file.getAbsolutePath();
        } else {
            try {
                getAssets().open(MODEL_FILE).close();
                path = "file:///android_asset/" + MODEL_FILE;
            } catch (IOException e) {
                return null;
            }
        }
        // Version 1, with empty metadata and tags and the last flag false, the same shape
        // ModelFilesTest builds for plain model files.
        return new OnDeviceModel(path, MODEL_ID, 1, 0, new HashMap<>(), new ArrayList<>(), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns quietly on another request code, a cancelled pick, or a result without a URI.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        byte[] bytes;
        // The whole file is read into memory because the same bytes are both decoded into a bitmap
        // here and handed to the model as an encoded image.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // With a non-empty chunk, read returns -1 only at the end of the stream and never 0,
            // so the loop stops only there.
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            return;
        }
        Bitmap picked = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Null means BitmapFactory could not decode the bytes; nothing on screen changes then.
        if (picked == null) {
            return;
        }
        // The photo is shown even when no model is available; only the overlay is skipped then,
        // with a toast.
        surfaceView.setImage(picked);
        if (executor == null) {
            Toast.makeText(this, R.string.live_hair_color_no_model, Toast.LENGTH_SHORT).show();
            return;
        }
        // The model input comes from the encoded bytes, and the decoded bitmap supplies only the
        // width and height.
        image = FritzImage.fromImage(new EncodedImage(bytes, picked.getWidth(), picked.getHeight()), new ImageOptions());
        // The overlay has the output tensor's size, not the photo's (32x32 for the model in the
        // tests); FritzImageTest shows blend scaling an overlay to the view's width.
        overlay = runModel(image);
        surfaceView.blend(image, overlay, blendMode, false);
    }

    // Feeds the photo to the model and turns its hair score into the colour's alpha.
    private Bitmap runModel(FritzImage image) {
        Interpreter interpreter = executor.getInterpreter();
        ByteTensorBuffer input = new ByteTensorBuffer("input", 0);
        input.prepare(interpreter);
        // Size takes width first, so shape[2] is the width and shape[1] the height; shape[3] is
        // the channel count used below.
        int[] shape = input.getTensor().shape();
        // process returns four bytes per pixel, RGBA with alpha 0xff, as FritzImageTest checks.
        byte[] rgba = image.process(new Size(shape[2], shape[1])).getBytes();
        for (int i = 0; i < shape[1] * shape[2] * shape[3]; i++) {
            // i / channels picks the pixel and i % channels the channel within its four source
            // bytes, so with 3 channels alpha is skipped: for i = 5, pixel 1 channel 2 reads
            // rgba[6]. The mask turns the byte into 0 to 255.
            int value = rgba[i / shape[3] * 4 + i % shape[3]] & 0xff;
            // A uint8 input takes raw bytes; any other input takes floats scaled to 0..1, so 128
            // becomes about 0.502.
            if (input.isUint8()) {
                input.getBuffer().put((byte) value);
            } else {
                input.getBuffer().putFloat(value / 255f);
            }
        }
        // Moves the position back to the start so the interpreter reads the data just written.
        input.rewindBuffer();
        FloatTensorBuffer output = new FloatTensorBuffer("output", 0);
        output.prepare(interpreter);
        interpreter.run(input.getBuffer(), output.getBuffer());
        Size size = output.getSize();
        // The last dimension is the class count; the bundled model's 32x32 output has two classes,
        // as its 8192-byte buffer in ModelFilesTest shows.
        int classes = output.getTensor().shape()[3];
        int[] pixels = new int[size.getWidth() * size.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            // the last class is hair
            float hair = Math.max(0f, Math.min(1f, output.readFloat(i * classes + classes - 1)));
            // A score of 0.5 gives (int) 127.5 = 127, so alpha 0x7F over HAIR_COLOR.
            pixels[i] = ((int) (hair * 255) << 24) | HAIR_COLOR;
        }
        return Bitmap.createBitmap(pixels, size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Swaps the mode and relabels at once, but re-blends only after a photo has been through the
     * model, because overlay and image are set together.
     */
    private void toggleMode() {
        blendMode = blendMode == BlendMode.HUE ? BlendMode.COLOR : BlendMode.HUE;
        modeButton.setText(getString(R.string.live_hair_color_mode, blendMode.name()));
        if (overlay != null) {
            surfaceView.blend(image, overlay, blendMode, false);
        }
    }

    // The picked file's encoded bytes as a one-plane JPEG image, the way a camera hands one over.
    static class EncodedImage extends Image {
        private final byte[] bytes;
        private final int width;
        private final int height;

        EncodedImage(byte[] bytes, int width, int height) {
            this.bytes = bytes;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            // Each call returns a new Plane whose buffer wraps the array afresh, so every reader
            // starts at position 0.
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(bytes);
                }
            }};
        }

        @Override
        public void close() {
        }
    }
}
