// Stand-in for ExoPlayer 2's trackselection.AdaptiveTrackSelection (not served in the 2.8 API this app calls):
// only its Factory, given to DefaultTrackSelector; MediaPlayer picks the tracks of a local file itself.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
