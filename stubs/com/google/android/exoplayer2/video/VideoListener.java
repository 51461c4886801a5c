// Stand-in for ExoPlayer 2's video.VideoListener (not served in the 2.8 API this app calls): SimpleExoPlayer
// calls onVideoSizeChanged with MediaPlayer's video size once a source with video is prepared.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame();
}
