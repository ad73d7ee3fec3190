/*
 * Holds a single Android resource identifier as a compile-time constant.
 */
package app.inference;

public final class ResourceIds {
    public static final int resourceId = 2131755134;
}
