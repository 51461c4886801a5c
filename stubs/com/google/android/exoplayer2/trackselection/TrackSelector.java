// Stand-in for ExoPlayer 2's trackselection.TrackSelector (not served in the 2.8 API this app calls): the type
// ExoPlayerFactory.newSimpleInstance takes; DefaultTrackSelector is the one kind.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
