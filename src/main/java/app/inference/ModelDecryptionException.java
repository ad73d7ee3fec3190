/*
 * Checked exception that carries the underlying cause of a failed model decryption.
 */
package app.inference;

public class ModelDecryptionException extends Exception {
    public ModelDecryptionException(Throwable cause) {
        super(cause);
    }
}
