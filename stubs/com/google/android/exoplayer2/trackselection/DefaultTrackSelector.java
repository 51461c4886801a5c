// Stand-in for ExoPlayer 2's trackselection.DefaultTrackSelector (not served in the 2.8 API this app calls):
// keeps which renderers are disabled; SimpleExoPlayer gives MediaPlayer no video surface while its video
// renderer is disabled (read when a source is prepared or a surface comes or goes).
package com.google.android.exoplayer2.trackselection;

import android.util.SparseBooleanArray;

public final class DefaultTrackSelector extends TrackSelector {
    private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        rendererDisabledFlags.put(rendererIndex, disabled);
    }

    public boolean getRendererDisabled(int rendererIndex) {
        return rendererDisabledFlags.get(rendererIndex);
    }
}
