// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads; an ad service is not rebuilt): a banner's
// requested width and height in dp; FULL_WIDTH as a width means the whole width.
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
