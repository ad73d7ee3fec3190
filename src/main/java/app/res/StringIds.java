/*
 * Keeps one fixed integer string resource id as a named constant.
 */
package app.res;

public final class StringIds {
  public static final int appNameId = 2131821303;
  private StringIds() {
  }
}
