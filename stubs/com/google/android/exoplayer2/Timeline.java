// Stand-in for ExoPlayer 2's Timeline (not served in the 2.8 API this app calls): only a parameter type of
// Player.EventListener.onTimelineChanged, which this stand-in never calls.
package com.google.android.exoplayer2;

public final class Timeline {
    private Timeline() {
    }
}
