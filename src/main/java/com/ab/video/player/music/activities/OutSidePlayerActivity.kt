/*
 * Full-screen video player for a video passed in through the launching intent's data URI. It
 * drives the single player object held statically in PlayerService. onCreate starts that service,
 * attaches a new or existing player to this layout's PlayerView, and registers this activity for
 * the player's ready, soundReady, ended, onSize and updateUI callbacks. A tap toggles an overlay
 * controller, which hides itself through a delayed check against timeToHide; every button handler
 * pushes that deadline forward. Vertical scrolls change window brightness or stream volume
 * depending on which screen half was last touched, and pinches zoom the video surface. The flags
 * isButton, isScaling, isScreenLocked and isSheetOpen decide which gesture takes effect.
 */
package com.ab.video.player.music.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.audiofx.Equalizer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.ab.video.player.music.R
import com.ab.video.player.music.ad.AdManager
import com.ab.video.player.music.background.BackgroundPlayer
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.player.Player
import com.ab.video.player.music.utils.Helper
import com.ab.video.player.music.utils.VerticalSeekBar
import com.github.nisrulz.sensey.Sensey
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.pixplicity.easyprefs.library.Prefs
import com.tenclouds.gaugeseekbar.GaugeSeekBar

import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import pl.droidsonroids.gif.GifImageView

class OutSidePlayerActivity : AppCompatActivity(), Player.PlayerEvents {

    /**
     * Every button click handler sets this, so the single tap the detector also reports for that
     * same touch is swallowed instead of toggling the controller; onSingleTap clears it.
     */
    var isButton = false
    /**
     * True while a pinch is in progress; onScroll ignores scrolls while it is set, so pinching
     * does not also change volume or brightness.
     */
    var isScaling = false
    /**
     * Created in initGestures and fed only by the touch listener on the gestureDetector view.
     */
    private lateinit var mScaleGestureDetector: ScaleGestureDetector
    /**
     * The PlayerView's surface view, taken in onCreate. Pinching scales it, scale() resets it to
     * 1, and snapshot casts it to TextureView.
     */
    private lateinit var videoSurfaceView: View
    private lateinit var audioManager: AudioManager
    /**
     * Request code sent with the overlay-permission settings screen in bgPlay.
     */
    private val PERMISSIONS_ON_SCREEN_PLAYER = 32
    /**
     * Request code for the storage permission in snapshot; the press that asks for permission does
     * not capture, so the user has to press snapshot again.
     */
    private val PERMISSION_CODE = 10
    /**
     * Index of the resize mode that the next scale() press applies, cycling 0..4, not the mode
     * currently shown.
     */
    private var scaleTypeInt = 0
    /**
     * Music stream volume as a 0..100 percentage kept as a float, so one-point scroll steps add up
     * even when a system volume step is wider; with a maximum of 15, one system step is about 6.7
     * points.
     */
    private var currentVolume = 0f
    /**
     * Window brightness from 0 to 1, changed by 0.015 per scroll event; onCreate starts it at the
     * system brightness, and it is applied only when screenBrightness runs.
     */
    var currentBrightness = 1f
    /**
     * While true, scrolls and pinches are ignored, back only shows a hint, and hiding the
     * controller shows the lock button layout.
     */
    var isScreenLocked = false
    /**
     * Wall-clock deadline in ms; the hideController loop hides the controller once now + 50
     * reaches it.
     */
    var timeToHide: Long = 0
    /**
     * Used both as the delay between hide checks and as the extension each interaction adds to
     * timeToHide.
     */
    var hideTimeout: Long = 3000
    /**
     * Decides whether a tap shows or hides the controller; showController and
     * hideControllerInstantly keep it in step.
     */
    var isControllerShowing = false
    /**
     * Written by dispatchTouchEvent for every touch and read by onScroll.
     */
    var isLeftTouch = false
    /**
     * Set as soon as the show animation starts, but cleared only when the hide animation ends.
     */
    var isEqualizerOpen = false
    /**
     * Read by onScroll and onScale; while true, both gestures are suspended.
     */
    var isSheetOpen = false

    /**
     * Steps run in a fixed order: start the service, attach or reuse the player, register
     * callbacks, then read the surface view that the gesture setup captures. With no URI and no
     * playing shared player, the activity finishes and returns early, so nothing below that point
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        currentBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255) / 255f

        // Clears any earlier banner before adding a fresh small banner.
        findViewById<LinearLayout>(R.id.adLayout).removeAllViews()
        findViewById<LinearLayout>(R.id.adLayout)
            .addView(AdManager.getBannerAdSmall(this))


        // Stops the floating background player so it and this screen do not both drive the shared
        // player.
        if (BackgroundPlayer.isRunning) {
            stopService(Intent(this, BackgroundPlayer::class.java))
        }

        // Service
        if (!PlayerService.isRunning) {
            // From Android O, a service started while the app may be in the background has to be
            // started with startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(this, PlayerService::class.java))
            } else {
                startService(Intent(this, PlayerService::class.java))
            }
        }
        if (BackgroundPlayer.isRunning) {
            stopService(Intent(this, BackgroundPlayer::class.java))
        }

        // Playlist, favourite, background and floating buttons are hidden here; back and next get
        // rewind and forward icons to match backSong and nextSong, which jump 10 seconds.
        findViewById<ImageView>(R.id.playlistB).visibility = View.GONE
        findViewById<ImageView>(R.id.favourite).visibility = View.GONE
        findViewById<ImageView>(R.id.backgroundPlayB).visibility = View.GONE
        findViewById<ImageView>(R.id.floatingB).visibility = View.GONE
        findViewById<ImageView>(R.id.back).setImageResource(R.drawable.ic_rewind_b)
        findViewById<ImageView>(R.id.next).setImageResource(R.drawable.ic_forword_b)

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Converts the system stream volume to a percentage; for example, volume 9 of a maximum of
        // 15 gives 9 / 15 * 100 = 60.0.
        this.currentVolume =
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                .toFloat() / audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            ) * 100

        // Records in the shared service state whether a headset was connected at launch.
        PlayerService.headsetConnected = isHeadsetOn(this)

        var uri: Uri? = null

        // Any exception while reading the intent leaves uri null, which the code below treats as
        // no video.
        try {
            uri = intent.data
        } catch (e: Exception) {
        }

        if (uri != null) {
            // On first launch a player is created and bound to this view; otherwise the existing
            // shared player is moved onto this screen's PlayerView.
            if (PlayerService.player == null) {
                PlayerService.player =
                    Player(
                        this,
                        findViewById(R.id.playerView)
                    )
            } else
                PlayerService.player!!.setPlayer(findViewById(R.id.playerView))
            // The URI is stored before setVideo, because ready() reads it for the title and
            // ended() reads it to replay.
            PlayerService.videoUri = uri
            PlayerService.player!!.setVideo(PlayerService.videoUri!!)
        } else {
            // Without a URI, the screen only stays when the shared player exists and is already
            // playing.
            if (PlayerService.player == null) {
                Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show()
                finish()
                return
            } else if (PlayerService.player!!.isPlaying() == false) {
                Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show()
                finish()
                return
            } else {
                // No new media is loaded here, so ready is called directly to fill the UI from the
                // current playback state.
                PlayerService.player!!.setPlayer(findViewById(R.id.playerView))
                ready(PlayerService.player!!.isPlaying())
            }
        }

        // Every branch that reaches this point has a non-null player, so registering here is safe
        // from a null player.
        PlayerService.player!!.playerEvents = this


        // audioVideo false marks video mode: onPause may pause, and showController shows the
        // snapshot button.
        PlayerService.audioVideo = false
        PlayerService.isOutSide = true
        // Has to be set before initGestures, because ScaleListener takes this view in its
        // constructor; the lateinit would throw otherwise.
        videoSurfaceView = findViewById<PlayerView>(R.id.playerView).videoSurfaceView as View
        // The detector only sees the touches that dispatchTouchEvent hands it.
        Sensey.getInstance().startTouchTypeDetection(this, ActivityTouchListener(this))
        initGestures()

        // Builds the panel now; if the audio effects are not ready yet, initEqualizer returns
        // early and soundReady builds it again later.
        setupEqualizerUI()

        // Repeat is reset to 0 on every launch, so the when below always picks the disabled icon;
        // 2 means repeat one.
        PlayerService.isRepeat = PlayerService.REPEATOFF
        when (PlayerService.isRepeat) {
            PlayerService.REPEATOFF -> findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat_disable)
            PlayerService.REPEATONE -> findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat_one)
        }

    }

    /**
     * Below API 23 it asks AudioManager's wired, SCO and A2DP flags. From API 23 it scans output
     * devices and returns true on the first wired headset, wired headphones, Bluetooth SCO or A2DP
     * device. A null AudioManager gives false.
     */
    private fun isHeadsetOn(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()
            } else {
                val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                for (device in devices) {
                    if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    ) {
                        return true
                    }
                }
                return false
            }
        }
        return false
    }

    /**
     * Called by the player when media is ready, and directly from onCreate. It fills in the title,
     * duration, seek bar and play-state icons, then starts the auto-hide loop. Any UI error is
     * logged and swallowed, so the Update_Notification broadcast is still sent.
     */
    override fun ready(playWhenReady: Boolean) {
        try {
            try {
                // The title is the last path segment of the URI string, URL-decoded; for example,
                // a URI ending in My%20Clip.mp4 shows "My Clip.mp4".
                val file = File(PlayerService.videoUri.toString())
                val nameOfVideo = URLDecoder.decode(file.name, "UTF-8")

                if (nameOfVideo == null) {
                    findViewById<TextView>(R.id.mediaName).text = "Unknown"
                } else {
                    findViewById<TextView>(R.id.mediaName).text = nameOfVideo
                }
            } catch (e: Exception) {
                // A malformed percent escape makes decode throw, and the title falls back to
                // Unknown.
                findViewById<TextView>(R.id.mediaName).text = "Unknown"
            }

            findViewById<TextView>(R.id.totalTime).text =
                milliToTime(PlayerService.player!!.totalDuration())
            findViewById<TextView>(R.id.infoText).visibility = View.GONE
            // Duration in ms becomes the seek bar maximum, so progress and player position share
            // one unit and progress can go straight to seekTo.
            findViewById<SeekBar>(R.id.seekBar).max =
                PlayerService.player!!.totalDuration().toInt()
            findViewById<SeekBar>(R.id.seekBar).progress =
                PlayerService.player!!.currentPosition().toInt()
            findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags seek; updateUI sets progress with fromUser false, so
                    // position refreshes never trigger a seek.
                    if (!fromUser) return
                    PlayerService.player!!
                        .seekTo(findViewById<SeekBar>(R.id.seekBar).progress.toLong())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
            // The first child of the animation layout is cast to GifImageView; if the cast fails,
            // control jumps to the catch and hideController is skipped.
            if (playWhenReady) {
                findViewById<ImageView>(R.id.playPause).setImageResource(R.drawable.ic_pause_b)
                (findViewById<LinearLayout>(R.id.animation).getChildAt(0) as GifImageView).setImageResource(
                    R.drawable.bg_audio
                )

            } else {
                findViewById<ImageView>(R.id.playPause).setImageResource(R.drawable.ic_play_b)
                (findViewById<LinearLayout>(R.id.animation).getChildAt(0) as GifImageView).setImageResource(
                    R.drawable.bg_audio_stop
                )
            }

            // Starts an auto-hide loop; showController starts loops too, so several can be
            // pending, and each one just reschedules until the deadline passes.
            hideController()
        } catch (e: Exception) {
            Log.e("TAG", "j")
            e.printStackTrace()
        }

        // Sent even when the UI update above failed.
        sendBroadcast(Intent("Update_Notification"))

    }

    /**
     * The audio effects now exist, so the panel is rebuilt and initEqualizer can fill in the band
     * values.
     */
    override fun soundReady() {
        setupEqualizerUI()
    }

    /**
     * Repeat 0 stops the service and closes the screen; repeat 2 reloads the same URI to play it
     * again; any other value does nothing.
     */
    override fun ended() {
        when (PlayerService.isRepeat) {
            PlayerService.REPEATOFF -> {
                stopService(Intent(this, PlayerService::class.java))
                finish()
            }
            PlayerService.REPEATONE -> PlayerService.player!!.setVideo(PlayerService.videoUri!!)
        }
    }

    /**
     * Only a landscape report changes anything: the orientation is forced and the panel is rebuilt
     * with the landscape layout. Other rotation values leave the screen as it is.
     */
    override fun onSize(rotation: Int) {
        if (rotation == Player.LANDSCAPE) {
            PlayerService.isLandScape = true
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            setupEqualizerUI()
        }
    }

    /**
     * Periodic position refresh; any exception, such as a missing player, is ignored.
     */
    override fun updateUI() {
        try {
            findViewById<TextView>(R.id.currentTime).text =
                milliToTime(PlayerService.player!!.currentPosition())
            findViewById<SeekBar>(R.id.seekBar).progress =
                PlayerService.player!!.currentPosition().toInt()
        } catch
            (e: Exception) {
        }
    }

    /**
     * Order of checks: an open equalizer closes first, then a locked screen shows a one-second
     * hint, and otherwise the screen returns to MainActivity. The service is stopped unless the
     * player is playing and background play is on.
     */
    override fun onBackPressed() {
        if (isEqualizerOpen) {
            hideEqualizer()
        } else if (isScreenLocked) {
            findViewById<TextView>(R.id.infoText).text = "Unlock The Screen First"
            findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE
            // Handler() created on the UI thread posts back to the main looper, so the view can be
            // changed in run.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<TextView>(R.id.infoText).visibility = View.GONE
                }
            }, 1000)
        } else {
            if (PlayerService.player != null) {
                if (PlayerService.player!!.isPlaying()) {
                    // With background play on, the service keeps running, so playback continues
                    // after this screen finishes.
                    if (Prefs.getBoolean("isBackgroundPlay", false)) {
                        startActivity(
                            Intent(this, MainActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        )
                        finish()
                        return
                    } else {
                        startActivity(
                            Intent(this, MainActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        )
                        stopService(Intent(this, PlayerService::class.java))
                        finish()
                    }

                } else {
                    startActivity(
                        Intent(this, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    )
                    stopService(Intent(this, PlayerService::class.java))
                    finish()
                }
            } else {
                startActivity(
                    Intent(this, MainActivity::class.java).setFlags(
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    )
                )
                stopService(Intent(this, PlayerService::class.java))
                finish()
            }
        }
    }

    /**
     * Pauses only when the player is playing, in video mode, with background play off; when
     * audioVideo is true it returns without pausing, and any error is swallowed.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (PlayerService.player != null) {
                if (PlayerService.player!!.isPlaying()) {
                    if (!PlayerService.audioVideo) {
                        if (!Prefs.getBoolean("isBackgroundPlay", false))
                            PlayerService.player!!.pause()
                    } else
                        return
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch goes to the tap and scroll detector before any view sees it.
        Sensey.getInstance().setupDispatchTouchEvent(ev)
        val x = ev.x.toInt()
        // With a screen width of 1080, x from 1 to 539 marks left and 541 to 1079 marks right; x
        // of 0, exactly 540 or 1080 and above keeps the previous side.
        if (x > 0 && x < (Helper.getScreenWidth() / 2)) {
            isLeftTouch = true
        } else if (x < Helper.getScreenWidth() && x > (Helper.getScreenWidth() / 2)) {
            isLeftTouch = false
        }
        return super.dispatchTouchEvent(ev)
    }

    fun onClickMenu(view: View) {

    }

    /**
     * Seconds, minutes and hours come from the ms value; 3,723,000 gives "01:02:03" and 83,000
     * gives "01:23". Hours wrap at 24, so 25 hours shows 01. Null gives "00:00:00".
     */
    fun milliToTime(milli: Long?): String {
        if (milli == null) return "00:00:00"
        val seconds = milli / 1000 % 60
        val minutes = milli / (1000 * 60) % 60
        val hours = milli / (1000 * 60 * 60) % 24

        return if (hours != 0L) "%02d:%02d:%02d".format(hours, minutes, seconds)
        else "%02d:%02d".format(minutes, seconds)
    }

    /**
     * Each press applies the mode for the current index, in the order fit, zoom, fill, fixed
     * height, fixed width, then back to fit. The icon shows the next mode, and any pinch zoom on
     * the surface is reset to 1.
     */
    fun scale(view: View) {
        isButton = true
        var info = "Fit"

        when (scaleTypeInt) {
            0 -> {
                findViewById<PlayerView>(R.id.playerView).resizeMode =
                    AspectRatioFrameLayout.RESIZE_MODE_FIT
                findViewById<ImageView>(R.id.scale).setImageResource(R.drawable.ic_crop)
                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f
                scaleTypeInt++
                info = "FIT"
            }

            1 -> {
                findViewById<PlayerView>(R.id.playerView).resizeMode =
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                findViewById<ImageView>(R.id.scale).setImageResource(R.drawable.ic_stretch)
                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f
                scaleTypeInt++
                info = "CROP"
            }

            2 -> {
                findViewById<PlayerView>(R.id.playerView).resizeMode =
                    AspectRatioFrameLayout.RESIZE_MODE_FILL
                findViewById<ImageView>(R.id.scale).setImageResource(R.drawable.ic_fix_height)
                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f
                scaleTypeInt++
                info = "STRETCH"
            }

            3 -> {
                findViewById<PlayerView>(R.id.playerView).resizeMode =
                    AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                findViewById<ImageView>(R.id.scale).setImageResource(R.drawable.ic_fix_width)
                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f
                scaleTypeInt++
                info = "FIT HEIGHT"
            }

            4 -> {
                findViewById<PlayerView>(R.id.playerView).resizeMode =
                    AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                findViewById<ImageView>(R.id.scale).setImageResource(R.drawable.ic_fit_screen)
                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f
                scaleTypeInt = 0
                info = "FIT WIDTH"
            }
        }
        // The name of the mode just applied shows for one second.
        findViewById<TextView>(R.id.infoText).text = info
        findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                findViewById<TextView>(R.id.infoText).visibility = View.GONE
            }
        }, 1000)
    }

    /**
     * Toggles the persisted isBackgroundPlay preference, which onPause and onBackPressed read, and
     * shows the new state for one second.
     */
    fun backgroundPlay(view: View) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        val value = !Prefs.getBoolean("isBackgroundPlay", false)
        Prefs.putBoolean(
            "isBackgroundPlay",
            value
        )
        timeToHide = System.currentTimeMillis() + hideTimeout
        findViewById<TextView>(R.id.infoText).text =
            if (value) "Background Play Enabled" else "Background Play Disabled"
        findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                findViewById<TextView>(R.id.infoText).visibility = View.GONE
            }
        }, 1000)
    }

    /**
     * The icon follows the player's state after the toggle, so it stays correct even if playPause
     * had no effect.
     */
    fun playPause(view: View?) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        if (PlayerService.player != null)
            PlayerService.player!!.playPause()
        if (PlayerService.player?.isPlaying() == true)
            findViewById<ImageView>(R.id.playPause).setImageResource(R.drawable.ic_pause_b)
        else
            findViewById<ImageView>(R.id.playPause).setImageResource(R.drawable.ic_play_b)
    }

    /**
     * Jumps forward and labels the new position with [+10]; it assumes the shared player is set.
     */
    fun nextSong(view: View) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        PlayerService.player!!.forward()
        findViewById<TextView>(R.id.infoText).text =
            milliToTime(PlayerService.player!!.currentPosition()) + "[+10]"
        findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                findViewById<TextView>(R.id.infoText).visibility = View.GONE
            }
        }, 1000)
    }

    /**
     * Opens the equalizer panel; unlike the other buttons, it does not extend the controller
     * deadline.
     */
    fun equalizer(view: View) {
        isButton = true
        showEqualizer()
    }

    /**
     * Rewinds and labels the new position with [-10]; it assumes the shared player is set.
     */
    fun backSong(view: View) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        PlayerService.player!!.rewind()
        findViewById<TextView>(R.id.infoText).text =
            milliToTime(PlayerService.player!!.currentPosition()) + "[-10]"
        findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                findViewById<TextView>(R.id.infoText).visibility = View.GONE
            }
        }, 1000)
    }


    /**
     * Locking hides the controls and, through hideControllerInstantly, shows the lock button
     * layout; unlocking shows the controller again.
     */
    fun lockScreen(view: View) {
        isButton = true
        isScreenLocked = !isScreenLocked
        if (isScreenLocked) {
            hideControllerInstantly()
        } else {
            showController()
        }
    }

    /**
     * Flips the stored orientation flag and requests the matching sensor orientation, then
     * rebuilds the panel with the layout for the new orientation.
     */
    fun rotation(view: View) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        if (PlayerService.isLandScape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
            PlayerService.isLandScape = false
        } else {
            PlayerService.isLandScape = true
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }
        setupEqualizerUI()
    }

    /**
     * From API 23, without overlay permission, it opens the settings screen and does not start
     * BackgroundPlayer; the activity finishes in every branch.
     */
    fun bgPlay(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName)
                )
                startActivityForResult(intent, PERMISSIONS_ON_SCREEN_PLAYER)
            } else {
                startService(Intent(this, BackgroundPlayer::class.java))
            }
        } else {
            startService(Intent(this, BackgroundPlayer::class.java))
        }
        finish()
    }

    /**
     * Without the write permission, it only requests it. Otherwise it grabs the current
     * TextureView frame, writes it as a quality-100 JPEG into DCIM, and registers it in
     * MediaStore. Any failure, including a surface that is not a TextureView, is caught and
     * printed.
     */
    fun snapshot(view: View) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        val date = Date()
        // The name is the capture time; hh is a 12-hour hour, so the name has no am/pm marker.
        val dateFormat = SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.getDefault())
        val imageName = dateFormat.format(date)

        try {
            val outPutPath =
                Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString() + "/" + imageName + ".jpg"

            val checkWritePermission = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    PERMISSION_CODE
                )
            } else {
                val bitmap: Bitmap = (videoSurfaceView as TextureView).bitmap!!
                val imageFile = File(outPutPath)
                FileOutputStream(imageFile).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream.flush()
                }

                addImageToGallery(outPutPath)

                Toast.makeText(this, "Captured", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Toggles between 0 (off) and 2 (repeat one) and swaps the icon; any other value is left
     * unchanged.
     */
    fun repeat(view: View) {
        isButton = true
        timeToHide = System.currentTimeMillis() + hideTimeout
        when (PlayerService.isRepeat) {
            PlayerService.REPEATOFF -> {
                PlayerService.isRepeat = PlayerService.REPEATONE
                findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat_one)
            }
            PlayerService.REPEATONE -> {
                PlayerService.isRepeat = PlayerService.REPEATOFF
                findViewById<ImageView>(R.id.repeat).setImageResource(R.drawable.ic_repeat_disable)
            }
        }
    }

    /**
     * Moves the percentage by one point, clamps it to 0..100 and scales it to a system step. For
     * example, with a maximum of 15 and 60 going up: 61 / 100 * 15 = 9.15, written as 9. Returns
     * the new percentage truncated to Int.
     */
    fun volume(up: Boolean): Int {

        val maxValue = audioManager.getStreamMaxVolume(
            AudioManager.STREAM_MUSIC
        )
        this.currentVolume =
            if (up)
                (this.currentVolume + 1f)
            else
                (this.currentVolume - 1f)

        if (this.currentVolume > 100f) {
            this.currentVolume = 100f
        } else if (currentVolume < 0) {
            this.currentVolume = 0f
        }
        val volume = (this.currentVolume / 100 * maxValue).toInt()
        // Flag 0 changes the volume without showing the system volume UI.
        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            volume,
            0
        )
        return this.currentVolume.toInt()
    }

    /**
     * Overrides brightness for this window only; the attributes must be assigned back to the
     * window for the change to apply.
     */
    fun screenBrightness() {
        val mLayoutParams = window.attributes
        mLayoutParams.screenBrightness = this.currentBrightness
        window.attributes = mLayoutParams
    }

    /**
     * Inserts a MediaStore row that points at the saved file's path through DATA, so gallery apps
     * can list it; the returned URI is not used.
     */
    private fun addImageToGallery(filePath: String) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.MediaColumns.DATA, filePath)
        this.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * Inflates the landscape or portrait panel and replaces the previous content of optionView. It
     * leaves the container's visibility and scale alone. It runs on create, soundReady, landscape
     * onSize and rotation.
     */
    private fun setupEqualizerUI() {
        val optionView: View =
            if (PlayerService.isLandScape)
                View.inflate(this, R.layout.equalizer_view_land, null)
            else
                View.inflate(this, R.layout.equalizer_view_port, null)
        optionView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        findViewById<LinearLayout>(R.id.optionView).removeAllViews()
        findViewById<LinearLayout>(R.id.optionView).addView(optionView)
        // Consumes clicks so they do not reach the views below
        findViewById<LinearLayout>(R.id.optionView).setOnClickListener {
        }


        initEqualizer(optionView)
    }

    /**
     * Makes the panel visible and grows it from scale 0 to 1 over 500 ms; the open flag is set
     * right away.
     */
    private fun showEqualizer() {
        findViewById<LinearLayout>(R.id.optionView).visibility = View.VISIBLE
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<LinearLayout>(R.id.optionView),
            PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
            PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f)
        )
        animator.duration = 500
        animator.start()
        isEqualizerOpen = true
    }

    /**
     * Shrinks the panel to scale 0; the panel becomes GONE and the flag is cleared only in
     * onAnimationEnd.
     */
    private fun hideEqualizer() {
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<LinearLayout>(R.id.optionView),
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
        )
        animator.duration = 500
        animator.start()
        // The listener is added after start, but the animation runs on later frames, so
        // onAnimationEnd still fires.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<LinearLayout>(R.id.optionView).visibility = View.GONE
                isEqualizerOpen = false
            }
        })
    }

    /**
     * Returns early until both the equalizer and the bass boost exist. It assumes five bands, 0 to
     * 4, each labelled through the player's formatBandLabel.
     */
    private fun initEqualizer(optionView: View) {
        if (PlayerService.player!!.bassBoost == null || PlayerService.player!!.equalizer == null)
            return

        val equalizer: Equalizer = PlayerService.player!!.equalizer as Equalizer
        var range = equalizer.getBandFreqRange(0)
        optionView.findViewById<TextView>(R.id.text1).text =
            PlayerService.player!!.formatBandLabel(range)

        range = equalizer.getBandFreqRange(1)
        optionView.findViewById<TextView>(R.id.text2).text =
            PlayerService.player!!.formatBandLabel(range)

        range = equalizer.getBandFreqRange(2)
        optionView.findViewById<TextView>(R.id.text3).text =
            PlayerService.player!!.formatBandLabel(range)

        range = equalizer.getBandFreqRange(3)
        optionView.findViewById<TextView>(R.id.text4).text =
            PlayerService.player!!.formatBandLabel(range)

        range = equalizer.getBandFreqRange(4)
        optionView.findViewById<TextView>(R.id.text5).text =
            PlayerService.player!!.formatBandLabel(range)

        // Each band level maps to a 0..100 position: (level - MIN) * 100 / (MAX - MIN). For
        // example, if MIN were -1500 and MAX 1500, a level of 300 gives 1800 * 100 / 3000 = 60.
        optionView.findViewById<VerticalSeekBar>(R.id.seek1).progress =
            (equalizer.getBandLevel(0) - PlayerService.player!!.MIN).toInt() * 100 /
                    (PlayerService.player!!.MAX - PlayerService.player!!.MIN)

        optionView.findViewById<VerticalSeekBar>(R.id.seek2).progress =
            (equalizer.getBandLevel(1) - PlayerService.player!!.MIN).toInt() * 100 /
                    (PlayerService.player!!.MAX - PlayerService.player!!.MIN)

        optionView.findViewById<VerticalSeekBar>(R.id.seek3).progress =
            (equalizer.getBandLevel(2) - PlayerService.player!!.MIN).toInt() * 100 /
                    (PlayerService.player!!.MAX - PlayerService.player!!.MIN)

        optionView.findViewById<VerticalSeekBar>(R.id.seek4).progress =
            (equalizer.getBandLevel(3) - PlayerService.player!!.MIN).toInt() * 100 /
                    (PlayerService.player!!.MAX - PlayerService.player!!.MIN)

        optionView.findViewById<VerticalSeekBar>(R.id.seek5).progress =
            (equalizer.getBandLevel(4) - PlayerService.player!!.MIN).toInt() * 100 /
                    (PlayerService.player!!.MAX - PlayerService.player!!.MIN)

        // Bass boost strength 0..1000 maps to the gauge's 0..1 range; for example, 500 gives 0.5.
        optionView.findViewById<GaugeSeekBar>(R.id.seek6).setProgress(
            PlayerService.player!!.bassBoost!!.roundedStrength.toFloat()
                    / 1000
        )

        val presetsLayout = optionView.findViewById<LinearLayout>(R.id.presetsLayout)
        // The index of each child in presetsLayout is used as the preset number. After a preset is
        // applied, EqualizerPresetListener refreshes the band sliders and the bass gauge.
        for (i in 0 until presetsLayout.childCount) {
            presetsLayout.getChildAt(i).setOnClickListener(EqualizerPresetListener(i, optionView))
        }

        // SeekChangeListener maps progress 0..100 back onto MIN..MAX, for example progress 60 with
        // MIN -1500 and MAX 1500 gives 300, and sets the band through the player, which keeps it
        // in settings.
        val seekBarListener = SeekChangeListener()

        // One listener serves all five sliders and tells them apart by view id.
        optionView.findViewById<VerticalSeekBar>(R.id.seek1).setListener(seekBarListener)
        optionView.findViewById<VerticalSeekBar>(R.id.seek2).setListener(seekBarListener)
        optionView.findViewById<VerticalSeekBar>(R.id.seek3).setListener(seekBarListener)
        optionView.findViewById<VerticalSeekBar>(R.id.seek4).setListener(seekBarListener)
        optionView.findViewById<VerticalSeekBar>(R.id.seek5).setListener(seekBarListener)

        // Gauge 0..1 maps back to strength 0..1000; for example, 0.25 becomes 250.
        optionView.findViewById<GaugeSeekBar>(R.id.seek6).setProgressChangedCallback(BassStrengthListener)
    }

    /**
     * Pushes the deadline forward, shows the controls and hides the lock layout. The snapshot
     * button is shown only in video mode. Each call starts a new hide loop.
     */
    fun showController() {
        timeToHide = System.currentTimeMillis() + hideTimeout
        findViewById<ConstraintLayout>(R.id.controller).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.lockedBLayout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.topBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.rotationB).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.equalizerB).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.repeat).visibility = View.VISIBLE
        if (!PlayerService.audioVideo)
            findViewById<ImageView>(R.id.snapshotB).visibility = View.VISIBLE
        isControllerShowing = true
        hideController()
    }

    /**
     * Checks every hideTimeout ms whether the deadline has passed, with 50 ms of slack for posting
     * delay. For example, a deadline of 3000 is checked at about 3000 and hides. If a button moved
     * it to 4500 at 1500, the check at 3000 sees 3050 < 4500 and hides at about 6000, so hiding
     * can run up to one timeout late.
     */
    private fun hideController() {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if ((System.currentTimeMillis() + 50) >= timeToHide) {
                    hideControllerInstantly()

                } else {
                    hideController()
                }
            }
        }, hideTimeout)
    }

    /**
     * Hides every overlay control. The lock layout stays visible only while locked, so the user
     * can still unlock.
     */
    fun hideControllerInstantly() {
        findViewById<ConstraintLayout>(R.id.controller).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.topBar).visibility = View.GONE
        findViewById<ImageView>(R.id.rotationB).visibility = View.GONE
        findViewById<ImageView>(R.id.snapshotB).visibility = View.GONE
        findViewById<ImageView>(R.id.floatingB).visibility = View.GONE
        findViewById<ImageView>(R.id.equalizerB).visibility = View.GONE
        findViewById<ImageView>(R.id.repeat).visibility = View.GONE
        if (isScreenLocked) {
            findViewById<LinearLayout>(R.id.lockedBLayout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.lockedBLayout).visibility = View.GONE
        }
        isControllerShowing = false
    }

    /**
     * The pinch detector gets only the touches on the gestureDetector view; returning true
     * consumes them, so that view keeps receiving the whole gesture.
     */
    private fun initGestures() {
        mScaleGestureDetector = ScaleGestureDetector(
            this,
            ScaleListener(
                videoSurfaceView
            )
        )
        findViewById<View>(R.id.gestureDetector).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                mScaleGestureDetector.onTouchEvent(event)
                return true
            }
        })
    }

    /**
     * Keeps a running zoom factor for the video surface, starting from the surface's scaleX when
     * the listener is built in initGestures and again when each pinch begins.
     */
    private inner class ScaleListener(
        vsv: View
    ) :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var mScaleFactor = 1.0f;
        private var videoSurfaceView = vsv

        init {
            mScaleFactor = videoSurfaceView.scaleX
        }

        /**
         * Raises isScaling from the start of the pinch, so onScroll ignores scrolls during it.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            isScaling = true
            mScaleFactor = videoSurfaceView.scaleX
            return super.onScaleBegin(detector)
        }

        /**
         * Clears the flag when the pinch ends, so scrolls work again.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            isScaling = false
            super.onScaleEnd(detector)
        }

        /**
         * The factor is multiplied by each step and clamped to 0.1..10; for example, 8 * 1.5 = 12
         * is clamped to 10. While locked or with a sheet open, the event is consumed without
         * zooming.
         */
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            isScaling = true
            if (isScreenLocked || isSheetOpen) return true
            mScaleFactor *= scaleGestureDetector.scaleFactor
            mScaleFactor = max(
                0.1f,
                min(mScaleFactor, 10.0f)
            )
            videoSurfaceView.scaleX = mScaleFactor
            videoSurfaceView.scaleY = mScaleFactor
            return true
        }

    }

}
