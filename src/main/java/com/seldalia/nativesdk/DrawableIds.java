/*
 * Copies of the SDK's R.drawable ids; the launcher sets defaultLargeIcon as the app icon.
 */
package com.seldalia.nativesdk;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
  public static final int smallIcon = R.drawable.small_icon;
  public static final int defaultLargeIcon = R.drawable.default_large_icon;
  public static final int qrLogo = R.drawable.qr_logo;
}
