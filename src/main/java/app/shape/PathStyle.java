/*
 * Bundles a Path with the color, stroke width and integer width and height to draw it with. The
 * constructor sets every field and there are no setters. The width and height getters widen the
 * stored ints to float.
 */
package app.shape;

import android.graphics.Path;

public class PathStyle {
  /**
   * The given Path object is stored without a copy, so later changes to it show through getPath.
   */
  private Path path;
  private int color;
  private float strokeWidth;
  private int width;
  private int height;

  public PathStyle(Path path, int color, float strokeWidth, int width, int height) {
    this.path = path;
    this.color = color;
    this.strokeWidth = strokeWidth;
    this.width = width;
    this.height = height;
  }

  public Path getPath() {
    return path;
  }

  public float getWidth() {
    return width;
  }

  public float getHeight() {
    return height;
  }

  public int getColor() {
    return color;
  }

  public float getStrokeWidth() {
    return strokeWidth;
  }
}
