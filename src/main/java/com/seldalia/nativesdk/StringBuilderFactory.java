/*
 * Returns a new StringBuilder that already holds the given string.
 */
package com.seldalia.nativesdk;

public final class StringBuilderFactory {

    public static StringBuilder create(String arg) {
        return new StringBuilder().append(arg);
    }
}
