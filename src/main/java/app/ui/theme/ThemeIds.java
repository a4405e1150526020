/*
 * Exposes a single integer theme identifier as a shared, unchangeable constant.
 */
package app.ui.theme;

public final class ThemeIds {
  public static final int themeResId = 0x7f110060;
}
