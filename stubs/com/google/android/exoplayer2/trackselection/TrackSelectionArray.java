// Stand-in for ExoPlayer 2's trackselection.TrackSelectionArray (not served in the 2.8 API this app calls):
// only a parameter type of Player.EventListener.onTracksChanged, which this stand-in never calls.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
