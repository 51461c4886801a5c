// Stand-in for ExoPlayer 2's source.MediaSource (not served in the 2.8 API this app calls): what
// SimpleExoPlayer.prepare takes; ExtractorMediaSource is the one kind.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
