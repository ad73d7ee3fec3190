/*
 * Keeps one fixed integer theme id as a named constant.
 */
package app.res;

public final class ThemeIds {
  public static final int themeId = 2130968843;

  private ThemeIds() {
  }
}
