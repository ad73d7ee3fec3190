/*
 * Unchecked exception whose fixed message says no model is stored under the name asked for.
 */
package errors;

public class ModelLoadException extends RuntimeException {
    public ModelLoadException() {
        super("No model is stored under this name");
    }
}
