/*
 * Three named choices, FAST, SMALL and ACCURATE, with no fields or behaviour of their own.
 */
package ai.fritz.vision;

public enum ProcessingMode {
    FAST,

    SMALL,

    ACCURATE
}
