// Stand-in for ExoPlayer 2's C (constants; the 2.8-era API this app calls is not served): the track types
// SimpleExoPlayer's two renderers report, and the "unknown time" value.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
