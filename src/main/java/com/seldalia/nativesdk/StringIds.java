/*
 * Exposes four int constants, each assigned once in the static initializer before any read.
 */
package com.seldalia.nativesdk;

public final class StringIds {
  static {
    first = 2131951871;
    second = 2131951872;
    third = 2131951873;
    fourth = 2131951935;
  }

  public static final int first;

  public static final int second;

  public static final int third;

  public static final int fourth;
}
