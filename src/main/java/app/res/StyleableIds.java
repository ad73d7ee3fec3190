/*
 * Holds fixed attribute-id arrays and index constants that share their ranges. The first two
 * indices, 0 and 1, match the two entries of pairAttrs. The numbering then restarts, and the
 * remaining seven indices run from 0 to 6, matching the seven entries of groupAttrs.
 */
package app.res;

public final class StyleableIds {
  public static final int firstIndex = 0;
  public static final int secondIndex = 1;
  /**
   * The numbering restarts at 0 here for the second group.
   */
  public static final int thirdIndex = 0;
  public static final int fourthIndex = 1;
  public static final int fifthIndex = 2;
  public static final int sixthIndex = 3;
  public static final int seventhIndex = 4;
  public static final int eighthIndex = 5;
  public static final int ninthIndex = 6;

  public static final int[] pairAttrs = new int[]{2130969078, 2130969431};
  public static final int[] groupAttrs = new int[]{16842931, 2130969087, 2130969088, 2130969089, 2130969138, 2130969148, 2130969149};
  private StyleableIds() {
  }
}
