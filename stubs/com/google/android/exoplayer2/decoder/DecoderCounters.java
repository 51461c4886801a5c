// Stand-in for ExoPlayer 2's decoder.DecoderCounters (not served in the 2.8 API this app calls): only a
// parameter type of AudioRendererEventListener.onAudioEnabled/onAudioDisabled, which this stand-in never calls.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
    private DecoderCounters() {
    }
}
