/*
 * Exposes four int constants, each assigned once in the static initializer before any read.
 */
package com.seldalia.nativesdk;

public final class DimenIds {
  static {
    first = 2131165343;
    second = 2131165345;
    third = 2131165347;
    fourth = 2131165349;
  }

  public static final int first;

  public static final int second;

  public static final int third;

  public static final int fourth;
}
