/*
 * Copies of R.id values; the launcher looks up a dialog's title, message, input and both buttons
 * by the first five.
 */
package com.seldalia.nativesdk;

/**
 * View ids in the SDK's layouts.
 */
public final class ViewIds {
  public static final int title = R.id.title;
  public static final int message = R.id.message;
  public static final int input = R.id.input;
  public static final int buttonPrimary = R.id.buttonPrimary;
  public static final int buttonSecondary = R.id.buttonSecondary;
  public static final int headerBar = R.id.headerBar;
  public static final int closeButton = R.id.closeButton;
}
