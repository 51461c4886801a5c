/*
 * Wraps an ExoPlayer instance bound to a PlayerView and a media session, and adds volume, seek,
 * bass boost and equalizer controls. The constructor builds the track selector, player, session
 * connector and data source factory, then registers listeners and starts a one-second UI refresh
 * loop. Playback events, video orientation, sound-effect readiness and the periodic refresh all
 * reach the UI through the optional PlayerEvents listener. Audio effects are tied to the player's
 * audio session, so they are rebuilt whenever the session id changes. Gain values are saved in
 * Prefs under "bass" and "band0" to "band4", and are read back whenever the effects are recreated.
 * Call release() to stop the refresh loop and free the effects, the session and the player.
 */
package com.ab.video.player.music.player

import android.content.Context
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player as ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.pixplicity.easyprefs.library.Prefs
import java.util.EventListener

class Player(val context: Context, val playerView: PlayerView) {
    private lateinit var trackSelector: DefaultTrackSelector
    private lateinit var dataSourceFactory: DefaultDataSourceFactory
    lateinit var player: SimpleExoPlayer
    private lateinit var mediaSessionConnector: MediaSessionConnector
    lateinit var mediaSession: MediaSessionCompat

    var bassBoost: BassBoost? = null;
    var equalizer: Equalizer? = null;
    /**
     * Last requested bass state, reapplied whenever a new audio session rebuilds the effect.
     */
    var isBassEnable: Boolean = true
    /**
     * Last requested equalizer state, reapplied on each new audio session in the same way.
     */
    var isEqualizerEnable: Boolean = true

    private var handler: Handler? = null
    /**
     * May be null at any time, so every callback is null-safe; the refresh loop calls it before
     * any listener can be set.
     */
    var playerEvents: PlayerEvents? = null

    // Equalizer
    var NO_OF_BANDS: Short = 0
    /**
     * Two-element array from Equalizer.bandLevelRange, with the minimum at index 0 and the maximum
     * at index 1; MIN and MAX copy those values.
     */
    var BAND_RANGES: ShortArray? = null
    var MIN: Int = 0
    var MAX: Int = 0
    var preset: Short = 0

    /**
     * The order matters: the player must exist before the session connector and the view can
     * attach to it, and dataSourceFactory must be set before setVideo can build a source.
     */
    init {
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
        mediaSession = MediaSessionCompat(context, context.packageName)
        mediaSessionConnector = MediaSessionConnector(mediaSession, PlaybackController())
        mediaSessionConnector.setPlayer(player, PlaybackPreparer())
        playerView.player = player
        dataSourceFactory = DefaultDataSourceFactory(
            context, Util.getUserAgent(context, "VideoPlayer"), bandwidthMeter
        )
        events();
        positionEventBuilder()
    }

    private fun positionEventBuilder() {
        // Handler() binds to the looper of the thread that constructs this Player, so updateUI
        // runs on that thread.
        handler = Handler()
        updateProgress()
    }

    /**
     * Runs once now, then reschedules itself every 1000 ms with no end condition; only release()
     * stops it, by removing the handler's callbacks.
     */
    private fun updateProgress() {
        playerEvents?.updateUI()
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                updateProgress()
            }
        }, 1000)
    }

    fun setPlayer(playerView: PlayerView) {
        playerView.player = player
    }

    /**
     * Activates the session and sets playWhenReady before prepare, so playback starts as soon as
     * the source is ready.
     */
    fun setVideo(uri: Uri) {
        val mediaSource: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
        mediaSession.isActive = true
        player.playWhenReady = true

        player.prepare(mediaSource)

    }

    // Disables the video renderer so only the audio is played
    fun playAudioOnly() {
        // Stays -1 if no renderer reports the video track type.
        var index = -1
        for (i in 0 until player.rendererCount) {
            if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                index = i
                break
            }
        }
        trackSelector.setRendererDisabled(index,true)
    }

    private fun events() {
        player.addListener(object : EventListener, ExoPlayer.EventListener {
            override fun onTimelineChanged(
                timeline: Timeline?,
                manifest: Any?,
                reason: Int
            ) {
                Log.e("Timeline", "" + player.currentPosition)
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
            }

            override fun onSeekProcessed() {
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
            }

            override fun onPlayerError(error: ExoPlaybackException?) {
                Log.e("", "")
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPositionDiscontinuity(reason: Int) {
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            // Only ENDED and READY are forwarded; READY passes playWhenReady so the UI can tell
            // playing from paused.
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                when (playbackState) {
                    ExoPlayer.STATE_ENDED -> {
                        playerEvents?.let {
                            it.ended()
                        }
                    }
                    ExoPlayer.STATE_READY -> {
                        playerEvents?.let {
                            it.ready(playWhenReady)
                        }
                    }
                    ExoPlayer.STATE_BUFFERING -> {
                    }
                    ExoPlayer.STATE_IDLE -> {
                    }
                }
            }

        });
        player.setAudioDebugListener(object : AudioRendererEventListener {

            override fun onAudioSinkUnderrun(
                bufferSize: Int,
                bufferSizeMs: Long,
                elapsedSinceLastFeedMs: Long
            ) {
            }

            override fun onAudioDecoderInitialized(
                decoderName: String?,
                initializedTimestampMs: Long,
                initializationDurationMs: Long
            ) {
            }

            // Effects are bound to one audio session id, so the old ones are released and new ones
            // are created on the new session before soundReady tells the UI the controls are
            // usable.
            override fun onAudioSessionId(audioSessionId: Int) {
                releaseSound()
                enableBass(isBassEnable)
                enableEqualizer(isEqualizerEnable)
                playerEvents?.let {
                    it.soundReady()
                }
            }

            override fun onAudioInputFormatChanged(format: Format?) {
            }

            override fun onAudioEnabled(counters: DecoderCounters?) {
            }

            override fun onAudioDisabled(counters: DecoderCounters?) {
            }

        })
        player.addVideoListener(object : VideoListener {
            override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                if (playerEvents != null) {
                    // A square frame (width == height) counts as PORTRAIT.
                    if (width > height) {
                        playerEvents!!.onSize(LANDSCAPE)
                    } else
                        playerEvents!!.onSize(PORTRAIT)
                }

            }

            override fun onRenderedFirstFrame() {
            }

        })
    }

    fun playPause() {
        player.playWhenReady = !player.playWhenReady
    }

    fun play() {
        player.playWhenReady = true
    }

    fun pause() {
        player.playWhenReady = false
    }

    fun volumeUp() {
        // Steps by 0.01 only while the volume is below 1.
        if (player.volume < 1)
            player.volume = player.volume + .01f
        Log.e("Volume ", "" + player.volume)
    }

    fun volumeDown() {
        // At or below 0.02 the volume snaps to 0; for example, 0.02 becomes 0 rather than 0.01.
        if (player.volume > 0.02f)
            player.volume = player.volume - .01f
        else
            player.volume = 0f
        Log.e("Volume ", "" + player.volume)
    }

    /**
     * Creates the BassBoost lazily at priority 0 on the player's current audio session. If
     * creation fails, or strength is not supported, it returns without changing isBassEnable. The
     * strength comes from the saved "bass" pref, default 0. All exceptions are swallowed.
     */
    fun enableBass(enable: Boolean) {
        try {
            if (bassBoost == null) {
                try {
                    bassBoost = BassBoost(0, player.audioSessionId);
                } catch (e: Exception) {
                    bassBoost = null;
                    return;
                }
            }
            if (!(bassBoost?.strengthSupported)!!)
                return;
            isBassEnable = enable
            bassBoost!!.enabled = enable;
            bassBoost!!.setStrength(Prefs.getInt("bass", 0).toShort())
        } catch (e: Exception) {
        }
    }

    /**
     * On first creation this reads the band count and the level range. Bands 0 to 4 are then
     * restored from "band0" to "band4", and any unsaved band defaults to the midpoint of the
     * range; for example, a range of -1500 to 1500 gives 0. If creation fails, equalizer stays
     * null and nothing is applied.
     */
    fun enableEqualizer(enable: Boolean) {
        try {
            if (equalizer == null) {
                try {
                    equalizer = Equalizer(0, player.audioSessionId);
                    NO_OF_BANDS = equalizer!!.numberOfBands;
                    BAND_RANGES = equalizer!!.bandLevelRange
                    MIN = BAND_RANGES!![0].toInt()
                    MAX = BAND_RANGES!![1].toInt()
                } catch (e: Exception) {
                    equalizer = null;
                    return;
                }
            }
            isEqualizerEnable = enable
            equalizer!!.enabled = enable;

            equalizer!!.setBandLevel(0.toShort(),Prefs.getInt("band0", ((MIN+ MAX)/2)).toShort())
            equalizer!!.setBandLevel(1.toShort(),Prefs.getInt("band1", ((MIN+ MAX)/2)).toShort())
            equalizer!!.setBandLevel(2.toShort(),Prefs.getInt("band2", ((MIN+ MAX)/2)).toShort())
            equalizer!!.setBandLevel(3.toShort(),Prefs.getInt("band3", ((MIN+ MAX)/2)).toShort())
            equalizer!!.setBandLevel(4.toShort(),Prefs.getInt("band4", ((MIN+ MAX)/2)).toShort())
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing until enableBass has created the effect; otherwise the value is applied at once
     * and saved for the next session.
     */
    fun setBassStrength(strength: Int) {
        if (bassBoost == null)
            return;
        bassBoost!!.setStrength(strength.toShort())
        Prefs.putInt("bass", strength)
    }

    /**
     * The pref key is "band" plus the band index, so band 2 is stored as "band2", which is the key
     * enableEqualizer reads back.
     */
    fun setBandLevel(band: Short, strength: Short) {
        if (equalizer == null)
            return;
        equalizer!!.setBandLevel(band, strength);
        Prefs.putInt("band" + band, strength.toInt())
    }

    /**
     * Releases both effects and nulls them, so the next enable call creates fresh instances.
     */
    fun releaseSound() {
        try {
            if (bassBoost != null) {
                bassBoost!!.release();
                bassBoost = null;
            }
            if (equalizer != null) {
                equalizer!!.release()
                equalizer = null;
            }
        } catch (e: Exception) {
        }
    }

    fun seekTo(time: Long) {
        try {
            // An unknown duration (C.TIME_UNSET is negative) makes the range empty, so no seek
            // happens.
            if (time >= 0 && time < player.duration)
                player.seekTo(time)
        } catch (e: Exception) {
        }
    }

    fun forward(duration: Long = 10000L) {
        try {
            // Seeks only if more than the step remains; for example, at 50 s in a 55 s clip 50000
            // < 45000 is false, so the position stays unchanged instead of clamping to the end.
            if (player.currentPosition < (player.duration - duration))
                player.seekTo(player.currentPosition + duration)
            Log.e("Duration ", "" + player.currentPosition)
        } catch (e: Exception) {
        }
    }

    fun rewind(duration: Long = 10000L) {
        try {
            // For example, at 8 s with the default 10 s step, 8000 > 10000 is false, so the
            // position stays at 8 s and does not jump to 0.
            if (player.currentPosition > duration)
                player.seekTo(player.currentPosition - duration)
            Log.e("Duration ", "" + player.currentPosition)
        } catch (e: Exception) {
        }
    }

    fun currentPosition(): Long {
        return player.currentPosition
    }

    fun totalDuration(): Long {
        return player.duration
    }

    /**
     * Reflects playWhenReady, so it is true while buffering or after the end as long as play was
     * requested.
     */
    fun isPlaying(): Boolean {
        return player.playWhenReady
    }

    fun getVolume(): Float {
        return player.volume
    }

    /**
     * Nulls the listener and removes the handler callbacks before releasing the player, so the
     * refresh loop cannot call into a released player.
     */
    fun release() {
        releaseSound()
        playerEvents = null
        handler?.removeCallbacksAndMessages(null)
        mediaSession.release()
        player.release()
    }

    fun formatBandLabel(band: IntArray): String {
        return milliHzToString(band[0]) + " to " + milliHzToString(band[1])
    }

    /**
     * Input is in milliHertz. Values below 1000 give an empty string; 60000 gives "60Hz" and
     * 14000000 gives "14kHz". Integer division truncates, so 1500000 gives "1kHz".
     */
    private fun milliHzToString(milliHz: Int): String {
        if (milliHz < 1000) {
            return ""
        }
        return if (milliHz < 1000000) "" + milliHz / 1000 + "Hz" else "" + milliHz / 1000000 + "kHz"
    }

    /**
     * Each prepare callback only logs; media is loaded through setVideo instead.
     */
    inner class PlaybackPreparer : MediaSessionConnector.PlaybackPreparer {
        private var command: String? = null
        override fun onPrepareFromSearch(query: String, extras: Bundle?) {
            Log.e("TAG", "Prepare")
        }

        override fun onCommand(
            player: ExoPlayer,
            command: String,
            extras: Bundle?,
            cb: ResultReceiver?
        ) {
            Log.e("TAG", "Prepare")
            this.command = command
        }

        override fun getSupportedPrepareActions(): Long {
            Log.e("TAG", "Prepare")
            return 257024
        }

        override fun getCommands(): Array<String> {
            Log.e("TAG", "Prepare")
            return arrayOf()
        }

        override fun onPrepareFromMediaId(mediaId: String, extras: Bundle?) {
            Log.e("TAG", "Prepare")
        }

        override fun onPrepareFromUri(uri: Uri, extras: Bundle?) {
            Log.e("TAG", "Prepare")
        }

        override fun onPrepare() {
            Log.e("TAG", "Prepare")
        }

    }

    /**
     * Routes media-session transport commands to this Player. Play, pause and fast-forward map to
     * the matching methods, and stop maps to pause, so the player is never released here. Rewind,
     * seek, shuffle and repeat only log.
     */
    inner class PlaybackController : MediaSessionConnector.PlaybackController {
        private var command: String? = null
        override fun onRewind(player: ExoPlayer) {
            Log.e("TAG", "Prepare")
        }

        override fun onSeekTo(player: ExoPlayer, position: Long) {
            Log.e("TAG", "Prepare")
        }

        override fun onCommand(
            player: ExoPlayer,
            command: String,
            extras: Bundle?,
            cb: ResultReceiver?
        ) {
            Log.e("TAG", "Prepare")
            this.command = command
        }

        override fun onPause(player: ExoPlayer) {
            Log.e("TAG", "Prepare")
            this@Player.pause()
        }

        override fun onFastForward(player: ExoPlayer) {
            // Uses the default 10-second step, so it follows forward()'s rule about the remaining
            // time.
            this@Player.forward()
        }

        override fun onPlay(player: ExoPlayer) {
            Log.e("TAG", "Prepare")
            this@Player.play()
        }

        override fun getCommands(): Array<String> {
            return arrayOf()
        }

        override fun onStop(player: ExoPlayer) {
            this@Player.pause()
        }

        override fun onSetShuffleMode(player: ExoPlayer, shuffleMode: Int) {
            Log.e("TAG", "Prepare")
        }

        override fun getSupportedPlaybackActions(player: ExoPlayer): Long {
            Log.e("TAG", "Prepare")
            return 2360143
        }

        override fun onSetRepeatMode(player: ExoPlayer, repeatMode: Int) {
            Log.e("TAG", "Prepare")
        }

    }

    /**
     * UI hooks: onSize receives PORTRAIT or LANDSCAPE, ready and ended mirror player states,
     * soundReady fires after the effects are rebuilt, and updateUI fires every second.
     */
    interface PlayerEvents {
        fun onSize(rotation: Int)
        fun ready(playWhenReady: Boolean)
        fun ended()
        fun soundReady()
        fun updateUI()
    }

    companion object {
        /**
         * Orientation codes passed to onSize; the choice is made by comparing the frame's width
         * and height.
         */
        var PORTRAIT = 0;
        var LANDSCAPE = 1;
    }
}
