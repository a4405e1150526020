/*
 * Holds three attribute identifiers in an array, with named positions for reading each entry.
 */
package app.ui.attrs;

public final class AttrIds {
  public static final int[] attrResIds = new int[] {
    0x7f04002a,
    0x7f04002b,
    0x7f04002c
  };

  public static final int firstIndex = 0;

  public static final int secondIndex = 1;

  public static final int thirdIndex = 2;
}
