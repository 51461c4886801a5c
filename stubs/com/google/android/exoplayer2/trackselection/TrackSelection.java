// Stand-in for ExoPlayer 2's trackselection.TrackSelection (not served in the 2.8 API this app calls): only the
// nested Factory type that DefaultTrackSelector takes.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
