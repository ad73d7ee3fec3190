/*
 * Unchecked, message-only exception that skips stack-trace capture, so creating one is cheap.
 */
package api;

public final class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }
}
