package ai.fritz.vision;

/**
 * How a FritzImage is prepared: turned clockwise by rotation degrees (0, 90, 180, 270), then the
 * inverse and the forward channel transforms where asked for.
 */
public class ImageOptions {
    public int rotation;
    public boolean inverse;
    public boolean forward;

    public boolean needsInverse() {
        return inverse;
    }

    public boolean needsForward() {
        return forward;
    }
}
