package db;

/**
 * Whether the Create canvas has strokes not yet handed on; DrawingCanvas sets it on each stroke.
 */
public class CanvasState {
    public static boolean dirty;
}
