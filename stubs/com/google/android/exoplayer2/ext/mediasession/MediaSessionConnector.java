// Stand-in for ExoPlayer 2's ext.mediasession.MediaSessionConnector (not served in the 2.8 API this app calls):
// once setPlayer is called, the session's transport callbacks (play, pause, stop, seek, fast-forward, rewind)
// go to the PlaybackController and its prepare callbacks to the PlaybackPreparer, each with that player.
package com.google.android.exoplayer2.ext.mediasession;

import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import com.google.android.exoplayer2.Player;

/**
 * Routes session callbacks only: unlike the library's connector, setPlayer publishes no playback
 * state or metadata to the session, and it dispatches each action without first checking
 * getSupportedPlaybackActions or getSupportedPrepareActions.
 */
public final class MediaSessionConnector {
    private final MediaSessionCompat mediaSession;
    private final PlaybackController playbackController;

    public MediaSessionConnector(MediaSessionCompat mediaSession, PlaybackController playbackController) {
        this.mediaSession = mediaSession;
        this.playbackController = playbackController;
    }

    public void setPlayer(final Player player, final PlaybackPreparer playbackPreparer) {
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                playbackController.onPlay(player);
            }

            @Override
            public void onPause() {
                playbackController.onPause(player);
            }

            @Override
            public void onStop() {
                playbackController.onStop(player);
            }

            @Override
            public void onSeekTo(long position) {
                playbackController.onSeekTo(player, position);
            }

            @Override
            public void onFastForward() {
                playbackController.onFastForward(player);
            }

            @Override
            public void onRewind() {
                playbackController.onRewind(player);
            }

            @Override
            public void onPrepare() {
                playbackPreparer.onPrepare();
            }

            @Override
            public void onPrepareFromMediaId(String mediaId, Bundle extras) {
                playbackPreparer.onPrepareFromMediaId(mediaId, extras);
            }

            @Override
            public void onPrepareFromSearch(String query, Bundle extras) {
                playbackPreparer.onPrepareFromSearch(query, extras);
            }

            @Override
            public void onPrepareFromUri(Uri uri, Bundle extras) {
                playbackPreparer.onPrepareFromUri(uri, extras);
            }
        });
    }

    public interface PlaybackPreparer {
        long getSupportedPrepareActions();

        void onPrepare();

        void onPrepareFromMediaId(String mediaId, Bundle extras);

        void onPrepareFromSearch(String query, Bundle extras);

        void onPrepareFromUri(Uri uri, Bundle extras);

        String[] getCommands();

        void onCommand(Player player, String command, Bundle extras, ResultReceiver cb);
    }

    public interface PlaybackController {
        long getSupportedPlaybackActions(Player player);

        void onPlay(Player player);

        void onPause(Player player);

        void onSeekTo(Player player, long position);

        void onFastForward(Player player);

        void onRewind(Player player);

        void onStop(Player player);

        /**
         * Unlike the library, this stub never routes the session's repeat, shuffle or
         * custom-command callbacks here.
         */
        void onSetRepeatMode(Player player, int repeatMode);

        void onSetShuffleMode(Player player, int shuffleMode);

        String[] getCommands();

        void onCommand(Player player, String command, Bundle extras, ResultReceiver cb);
    }
}
