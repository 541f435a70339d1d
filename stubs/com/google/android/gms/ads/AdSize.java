/*
 * Stand-in for the Google Mobile Ads SDK, which serves ads from Google's servers: the size of a
 * banner.
 */
package com.google.android.gms.ads;

public class AdSize {

    /**
     * As wide as the screen; -1 width and -2 height as in the SDK.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
