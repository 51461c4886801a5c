// Stand-in for ExoPlayer 2's Format (not served in the 2.8 API this app calls): only a parameter type of
// AudioRendererEventListener.onAudioInputFormatChanged, which this stand-in never calls.
package com.google.android.exoplayer2;

public final class Format {
    private Format() {
    }
}
