/*
 * Immutable value: width and height are public fields, and density is read through getDensity.
 * With density 2 (320 dpi), a 100 dp length is 200 px.
 */
package com.seldalia.nativesdk.classes;

/**
 * The usable screen size in pixels and its density (1 = 160 dpi).
 */
public final class ScreenMetrics {
    public final int width;
    public final int height;
    private final float density;

    public ScreenMetrics(int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public float getDensity() {
        return density;
    }
}
