// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served in the 2.8 API this app calls): hands playback on to
// android.media.MediaPlayer. prepare(MediaSource) opens the source's Uri and prepares it asynchronously
// (STATE_BUFFERING); once prepared it reports the audio session id, the video size (when the source has
// video) and STATE_READY; completion reports STATE_ENDED; errors go to onPlayerError and leave STATE_IDLE.
// onPlayerStateChanged is also fired when playWhenReady changes. Position, duration, seeking and volume are
// MediaPlayer's. Two renderers: video (index 0) and audio (index 1).
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every state change goes through setPlaybackState, which passes playWhenReady and the new state
 * to each listener. prepare resets MediaPlayer and re-applies the current surface and volume
 * before opening the next Uri. Unlike ExoPlayer, seekTo is dropped unless the state is READY or
 * ENDED, whereas ExoPlayer also takes a seek while idle or buffering. The video size is always
 * reported with rotation 0 and pixel ratio 1.
 */
public final class SimpleExoPlayer implements Player {
    private static final int VIDEO_RENDERER = 0;

    private final Context context;
    private final TrackSelector trackSelector;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private AudioRendererEventListener audioDebugListener;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private TextureView textureView;
    private Surface surface;
    private long seekingTo = C.TIME_UNSET; // as ExoPlayer, the position is the seek's target until it completes

    private final TextureView.SurfaceTextureListener surfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    setSurface(new Surface(surfaceTexture));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    setSurface(null);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            };

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> setPlaybackState(STATE_ENDED));
        mediaPlayer.setOnSeekCompleteListener(mp -> seekingTo = C.TIME_UNSET);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onError(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
            return true;
        });
    }

    public void prepare(MediaSource mediaSource) {
        // Any MediaSource other than ExtractorMediaSource throws ClassCastException here, while
        // ExoPlayer plays any MediaSource.
        Uri uri = ((ExtractorMediaSource) mediaSource).getUri();
        mediaPlayer.reset();
        seekingTo = C.TIME_UNSET;
        applySurface();
        mediaPlayer.setVolume(volume, volume);
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            onError(new ExoPlaybackException("Cannot open " + uri, e));
            return;
        }
        setPlaybackState(STATE_BUFFERING);
        mediaPlayer.prepareAsync();
    }

    private void onPrepared() {
        if (playWhenReady) {
            mediaPlayer.start();
        }
        if (audioDebugListener != null) {
            audioDebugListener.onAudioSessionId(mediaPlayer.getAudioSessionId());
        }
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        if (width > 0 && height > 0) {
            for (VideoListener listener : videoListeners) {
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        }
        setPlaybackState(STATE_READY);
    }

    private void onError(ExoPlaybackException error) {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private boolean isPrepared() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        setPlaybackState(playbackState);
    }

    public long getCurrentPosition() {
        return !isPrepared() ? 0 : seekingTo != C.TIME_UNSET ? seekingTo : mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public void seekTo(long positionMs) {
        if (isPrepared()) {
            mediaPlayer.seekTo((int) positionMs);
            seekingTo = positionMs;
        }
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public int getRendererCount() {
        // Fixed at two in this stub, whereas ExoPlayer's default renderers also include text and
        // metadata ones.
        return 2;
    }

    public int getRendererType(int index) {
        return index == VIDEO_RENDERER ? C.TRACK_TYPE_VIDEO : C.TRACK_TYPE_AUDIO;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    /** Renders the video into this TextureView (the last one given), taking its surface when it is available. */
    public void setVideoTextureView(TextureView view) {
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        textureView = view;
        // A null view throws here, whereas ExoPlayer takes null to clear the video output.
        view.setSurfaceTextureListener(surfaceTextureListener);
        setSurface(view.isAvailable() ? new Surface(view.getSurfaceTexture()) : null);
    }

    private void setSurface(Surface newSurface) {
        if (surface != null) {
            surface.release();
        }
        surface = newSurface;
        applySurface();
    }

    private void applySurface() {
        boolean videoDisabled = trackSelector instanceof DefaultTrackSelector
                && ((DefaultTrackSelector) trackSelector).getRendererDisabled(VIDEO_RENDERER);
        mediaPlayer.setSurface(videoDisabled ? null : surface);
    }

    public void release() {
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        playbackState = STATE_IDLE;
        mediaPlayer.release();
    }
}
