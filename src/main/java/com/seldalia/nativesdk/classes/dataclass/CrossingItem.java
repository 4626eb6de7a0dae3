/*
 * Holds one promoted game's media, texts, links and popup geometry, all fixed at construction;
 * padPercent and showInterval are static and shared by every item. ForegroundTracker sizes the
 * popup from padPercent, uses the item's width and height only as the video's aspect ratio, and
 * uses posX and posY as pixel offsets of the window from the top-left corner.
 */
package com.seldalia.nativesdk.classes.dataclass;

/**
 * One promoted game of the crossing video, with the popup's size and place.
 */
public final class CrossingItem {
    /** Width of the popup as a share of the screen width. */
    public static double padPercent = 1;
    /** Least time between a close and the next show, in SdkUtils.currentTimeSeconds units. */
    public static int showInterval = 0;

    public final String videoUrl;
    public final String videoPic;
    public final String title;
    public final String message;
    public final String jumpUrl;
    public final String packageName;
    public final int width;
    public final int height;
    public final int posX;
    public final int posY;

    public CrossingItem(String videoUrl, String videoPic, String title, String message, String jumpUrl,
                        String packageName, int width, int height, int posX, int posY) {
        this.videoUrl = videoUrl;
        this.videoPic = videoPic;
        this.title = title;
        this.message = message;
        this.jumpUrl = jumpUrl;
        this.packageName = packageName;
        this.width = width;
        this.height = height;
        this.posX = posX;
        this.posY = posY;
    }
}
