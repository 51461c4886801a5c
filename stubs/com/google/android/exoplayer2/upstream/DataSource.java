// Stand-in for ExoPlayer 2's upstream.DataSource (not served in the 2.8 API this app calls): only the nested
// Factory type that ExtractorMediaSource.Factory takes.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
