// Stand-in for ExoPlayer 2's ExoPlayerFactory (not served in the 2.8 API this app calls): makes the
// MediaPlayer-backed SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(context, trackSelector);
    }
}
