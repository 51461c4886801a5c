// Stand-in for ExoPlayer 2's upstream.BandwidthMeter (not served in the 2.8 API this app calls): the type
// AdaptiveTrackSelection.Factory takes.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
