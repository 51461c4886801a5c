// Stand-in for ExoPlayer 2's upstream.DefaultBandwidthMeter (not served in the 2.8 API this app calls): passed
// as BandwidthMeter and as TransferListener; MediaPlayer reads local files, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
