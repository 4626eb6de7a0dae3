/*
 * Exposes one int constant, assigned once in the static initializer.
 */
package com.seldalia.nativesdk;

public final class AttrIds {
  static {
    first = 2130772003;
  }

  public static final int first;
}
