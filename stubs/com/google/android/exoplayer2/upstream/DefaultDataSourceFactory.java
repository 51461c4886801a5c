// Stand-in for ExoPlayer 2's upstream.DefaultDataSourceFactory (not served in the 2.8 API this app calls):
// the DataSource.Factory given to ExtractorMediaSource.Factory; MediaPlayer opens the files itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
