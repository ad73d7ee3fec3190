/*
 * The event kinds that EventFactory turns into lower-case type names.
 */
package events;

public enum EventType {
    MODEL_INSTALLED,
    MODEL_DECRYPTION_COMPLETED,
    MODEL_DECRYPTION_FAILED
}
