// Stand-in for ExoPlayer 2's source.ExtractorMediaSource (not served in the 2.8 API this app calls): a media
// file's Uri, which SimpleExoPlayer gives to android.media.MediaPlayer as its data source.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        // MediaPlayer reads the file itself, so the data source factory is not needed to open it.
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
