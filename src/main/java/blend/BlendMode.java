package blend;

/**
 * How FritzSurfaceView blends an overlay onto the image; SOFT_LIGHT is its default filter.
 */
public enum BlendMode {
    HUE,
    COLOR,
    SOFT_LIGHT
}
