// Stand-in for ExoPlayer 2's upstream.TransferListener (not served in the 2.8 API this app calls): the type
// DefaultDataSourceFactory takes; DefaultBandwidthMeter is one.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
