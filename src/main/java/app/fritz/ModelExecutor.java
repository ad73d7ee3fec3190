package app.fritz;

import app.inference.ModelFileLoader;
import app.inference.OnDeviceModel;

import java.io.IOException;

import org.tensorflow.lite.Interpreter;

/**
 * Loads a model (decrypting it first where needed) into an Interpreter, and tells its callback
 * when it is ready to run.
 */
public class ModelExecutor {
    private final Interpreter interpreter;

    public ModelExecutor(OnDeviceModel model) {
        try {
            interpreter = new Interpreter(new ModelFileLoader(model).mapModel(), new Interpreter.Options());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Interpreter getInterpreter() {
        return interpreter;
    }

    public void setCallback(Callback callback) {
        callback.onReady();
    }

    public interface Callback {
        void onReady();
    }
}
