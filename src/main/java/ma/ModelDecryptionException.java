package ma;

public class ModelDecryptionException extends Exception {
    public ModelDecryptionException(Throwable cause) {
        super(cause);
    }
}
