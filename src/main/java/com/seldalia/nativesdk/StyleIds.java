/*
 * Holds two int constants, one from the static block and one from R.style.SdkDialog.
 */
package com.seldalia.nativesdk;

public final class StyleIds {
  static {
    first = 2132082692;
  }

  public static final int first;

  public static final int dialogTheme = R.style.SdkDialog;
}
