/*
 * Lets callers supply the TensorFlow Lite Interpreter options used when creating an interpreter.
 */
package app.inference;

public interface OptionsProvider {
    org.tensorflow.lite.Interpreter.Options getOptions();
}
