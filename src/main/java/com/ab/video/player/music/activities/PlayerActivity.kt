/*
 * Runs the full-screen player for both audio and video. Its state lives in PlayerService's static
 * fields: the media list, current index, repeat mode, orientation and the single Player instance.
 * onCreate reads the launching intent to pick the list and index, then creates the Player or
 * rebinds the existing one to this screen's view. It also registers itself as the Player's event
 * receiver, so ready, ended, updateUI, onSize and soundReady drive the UI from then on. The public
 * handlers that take a View act on PlayerService.player and push timeToHide forward, while
 * hideController polls that deadline to auto-hide the controls.
 */
package com.ab.video.player.music.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.ab.video.player.music.R
import com.ab.video.player.music.ad.AdManager
import com.ab.video.player.music.adapters.AudioAdapter
import com.ab.video.player.music.adapters.VideosAdapter
import com.ab.video.player.music.application.App
import com.ab.video.player.music.background.BackgroundPlayer
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.player.Player
import com.ab.video.player.music.receivers.MediaButtonReceivers
import com.ab.video.player.music.shareddatabase.Playlists
import com.ab.video.player.music.utils.Helper
import com.github.nisrulz.sensey.Sensey
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pixplicity.easyprefs.library.Prefs

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_player.*
import kotlinx.android.synthetic.main.equalizer_view_port.view.*

import pl.droidsonroids.gif.GifImageView

class PlayerActivity : AppCompatActivity(), Player.PlayerEvents
{

    // Query layer over the app's DAO session; onCreate uses it to load the media list that both
    // PlayerService and the bottom-sheet adapter work from.
    private lateinit var mediaHelper: MediaHelper
    private var scaleTypeInt = 0 // 0 Means use the constraint values provided in the layout file
    // The player's video surface, captured after the player is bound; scale() and the pinch
    // listener change its scaleX/scaleY, and snapshot() reads its pixels as a TextureView.
    private lateinit var videoSurfaceView: View
    private lateinit var audioManager: AudioManager
    // Music stream volume kept as a percentage from 0 to 100 rather than in device steps, so
    // single-percent changes are possible; for example 7 of 15 steps reads as 46.67, and volume()
    // converts back to steps on each change.
    private var currentVolume = 0f

    // Request code passed with the overlay permission screen that bgPlay opens.
    private val PERMISSIONS_ON_SCREEN_PLAYER = 21
    // Request code passed with the storage permission request made by snapshot.
    private val PERMISSION_CODE = 10

    // Window brightness in 0..1; screenBrightness applies it to this window only.
    var currentBrightness = 1.0f // set from the system brightness in onCreate

    private lateinit var bottomSheetBehaviour: BottomSheetBehavior<LinearLayout>

    // Mirrors the bottom sheet: the sheet callback sets it on expand and clears it on collapse;
    // onBackPressed and the pinch listener check it.
    var isSheetOpen = false
    // Toggled by lockScreen; while true, back only shows a hint and pinch zoom is ignored.
    var isScreenLocked = false
    // Set by showController and cleared by hideControllerInstantly.
    var isControllerShowing = false
    // True after a touch on the left half of the screen, false after one on the right half; see
    // dispatchTouchEvent for the edge cases.
    var isLeftTouch = false
    // True during a pinch gesture; ScaleListener sets it on begin and on each scale step and
    // clears it on end.
    var isScaling = false
    // Set as soon as showEqualizer starts its animation, but cleared only when hideEqualizer's
    // animation finishes.
    var isEqualizerOpen = false
    // Set true by the button handlers; nothing in this class resets it.
    var isButton = false

    // Milliseconds the controls stay up after the last interaction, and also the delay between
    // hideController polls.
    var hideTimeout : Long = 3000
    // Absolute deadline in System.currentTimeMillis() time after which the controls may hide; each
    // interaction moves it to now plus hideTimeout.
    var timeToHide : Long = 0

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // System brightness runs 0..255, so it is scaled to the 0..1 that window brightness uses;
        // a reading of 128 gives about 0.502, and a missing setting falls back to full brightness.
        currentBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255) / 255f

        // Hiding Status Bar
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Initializing Database
        mediaHelper = MediaHelper((this.application as App).daoSession)

        // Showing Ads in Bottom Bar
        adLayout.removeAllViews()
        adLayout.addView(AdManager.getBannerAdSmall(this))

        // If Any Instance of Background Player Is Running Then Stop It
        if (BackgroundPlayer.isRunning)
        {
            val stopIntent = Intent(this, BackgroundPlayer::class.java)
            stopService(stopIntent)
        }

        if (!PlayerService.isRunning)
        {
            // PlayerService is started before the list and player are set up; from Android O a
            // background-capable service must be started with startForegroundService, which
            // obliges the service to call startForeground soon after.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                startForegroundService(Intent(this, PlayerService::class.java))
            else
                startService(Intent(this, PlayerService::class.java))
        }

        // Must be run this code for security purpose
        if(this.packageName != "com.ab.video.player.music")
            // finish() only marks the activity to close, so execution carries on through the rest
            // of onCreate.
            finish()

        // Initializing AudioManager for Volume
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Converts the current music volume into the percentage form kept in currentVolume.
        currentVolume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat())*100

        // Stores the headphone check in the service's shared state.
        PlayerService.headsetConnected = isHeadsetOn(this)

        val id = intent.getLongExtra("id", -1) // If id is -1 then we can consider that no need to play a Specific video just open service

        // now check either this video player open from video or audio
        // audio is true only if user comes from audio screen else it will be false
        val audio = intent.getBooleanExtra("audio", false)
        // video is true only if user comes from video screen else it will be false
        val video = intent.getBooleanExtra("video", false)

        // Try to get playlist name
        val isPlaylist = intent.getStringExtra("isPlaylist")
        // Only the exact strings yes and no change the playlist mode; a missing or other value
        // keeps whatever mode the service already had, and yes requires the playlist extra to be
        // present or the !! throws.
        val playlistName = intent.getStringExtra("playlist")

        // If this screen opens from video or audio then check isPlaylist is there
        if (isPlaylist != null)
        {
            if (isPlaylist == "yes")
            {
                PlayerService.isPlaylist = true
                PlayerService.playlistName = playlistName!!
            }
            else if (isPlaylist == "no")
            {
                PlayerService.isPlaylist = false
                PlayerService.playlistName = null
            }
        }

        // When neither flag is set, audioVideo keeps its previous value, as when this screen
        // reopens over playback that is already running.
        if(audio)
            PlayerService.audioVideo = true // True means audio mode
        else if(video)
            PlayerService.audioVideo = false // False means video mode


        // Chooses the list: a playlist's items in playlist mode, using the service's stored
        // playlist name when none was passed; otherwise all audio, or all videos in the saved sort
        // order.
        PlayerService.videos = if (PlayerService.isPlaylist)
        {
            // This screen open from playlist
            if (playlistName == null)
            {
                // In this condition means user want to play any video and playlist name should be from player service playlist name
                mediaHelper.getVideos(Playlists.getPlaylistSongs(PlayerService.playlistName!!))
            }
            else
            {
                // Normal condition
                mediaHelper.getVideos(Playlists.getPlaylistSongs(playlistName))
            }
        }
        else
        {
            // This screen open from simple video or audio
            if (PlayerService.audioVideo)
            {
                // This mean this screen is open from audio screen
                mediaHelper.getAudios() // No Need Of Sorting For Now
            }
            else
            {
                // This mean this screen is open from video screen
                // First get sort type preference
                when (Prefs.getInt("type",-1))
                {
                    // Prefs type picks the sort column and Prefs order its direction, which
                    // defaults to true when unset; any type other than 0, 1 or 2 loads the videos
                    // unsorted.
                    0 -> { // Sort by name
                        mediaHelper.getVideosOrderByName(Prefs.getBoolean("order",true))
                    }
                    1 -> { // Sort by duration
                        mediaHelper.getVideosOrderByDuration(Prefs.getBoolean("order",true))
                    }
                    2 -> { // Sort by size
                        mediaHelper.getVideosOrderBySize(Prefs.getBoolean("order",true))
                    }
                    else -> { // No preference no sort
                        mediaHelper.getVideos()
                    }
                }
            }
        }

        // Finds the requested item by id; the last match wins, and with no match, as for id -1,
        // currentPosition keeps the index the service already held.
        for ((index,i) in PlayerService.videos!!.withIndex())
            if (i.id != null && i.id == id)
                PlayerService.currentPosition = index

        // Must be run this code for security purpose
        if(this.packageName != "com.ab.video.player.music")
            finish()

        // One Player lives in the service across activity instances; a new screen rebinds it to
        // its own playerView instead of creating a second player.
        if (PlayerService.player == null)
            PlayerService.player = Player(this, playerView)
        else
            PlayerService.player!!.setPlayer(playerView)

        // From here on, Player callbacks arrive in this activity.
        PlayerService.player!!.playerEvents = this
        PlayerService.isOutSide = false


        // An index outside the list means nothing can play, for example after an empty list was
        // loaded or the stored index points past a shorter list.
        if(PlayerService.currentPosition < 0 || PlayerService.videos!!.size <= PlayerService.currentPosition)
        {
            stopService(Intent(this, PlayerService::class.java)) // Must Stop The Service If There Is No Media

            // Let Inform User About The Situation
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Error")
            builder.setCancelable(false)
            builder.setMessage("No Video Found. It may be deleted or moved somewhere else.\n\nIf you face this issue just restart your application to get rid of it")
            builder.setPositiveButton("BACK", (DialogInterface.OnClickListener { _, _ ->
                this.onBackPressed()
                this.finish()
            }))
            val dialog = builder.create()
            dialog.show()

            val typedValue = TypedValue()
            this.theme.resolveAttribute(R.attr.colorPrimaryTheme, typedValue, true)
            // getButton returns null until the dialog has been shown, so the theme colour can only
            // be applied after show().
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(typedValue.data)

            // Returning here leaves gestures, the bottom sheet and the equalizer unset, so the
            // dialog's button is the only way out of the screen.
            return
        }

        // A real id loads the selected item; id -1 reuses the playback already running and calls
        // ready directly, since no new load will trigger that callback.
        if (id != -1L)
        {
            // Adding a Video On Player
            // Set The Video URI
            PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
        }
        else
        {
            // Open The Activity From Background Player
            ready(PlayerService.player!!.isPlaying())
        }

        // Only valid after the player has been bound to playerView above.
        videoSurfaceView = playerView.videoSurfaceView

        // Sensey's touch-type detection only receives the events that dispatchTouchEvent passes to
        // setupDispatchTouchEvent.
        Sensey.getInstance().startTouchTypeDetection(this, PlayerTouchListener(this))

        initGestures()

        bottomSheetBehaviour = BottomSheetBehavior.from(findViewById(R.id.bottomSheet))

        // React To State Change
        bottomSheetBehaviour.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback()
        {
            override fun onSlide(bottomSheet: View, slideOffset: Float)
            {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int)
            {
                when (newState)
                {
                    // Expanding scrolls the list to the playing item so it is visible when the
                    // sheet opens.
                    BottomSheetBehavior.STATE_EXPANDED -> { isSheetOpen = true; recycler.scrollToPosition(PlayerService.currentPosition) }
                    BottomSheetBehavior.STATE_COLLAPSED -> isSheetOpen = false
                }
            }
        })

        // The sheet takes half the screen height.
        bottomSheet.layoutParams.height = Helper.getScreenHeight()/2

        val textColor = Color.parseColor("#000000")

        // Both adapters get the same PlayerService.videos list, so a row's position matches the
        // service's index; only the row type differs between audio and video mode.
        val adapter: RecyclerView.Adapter<*> = if(!PlayerService.audioVideo) // video
            VideosAdapter(this, null, mediaHelper, textColor)
        else
            AudioAdapter(this, mediaHelper)



        if(!PlayerService.audioVideo)
        {
            (adapter as VideosAdapter).isBottomSheet = true
            adapter.setVideosNoAds(PlayerService.videos!!)
        }
        else {
            (adapter as AudioAdapter).setAudiosNoAds(PlayerService.videos!!)
        }

        recycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recycler.adapter = adapter

        // Snapshot and background play buttons apply to video only.
        if(PlayerService.audioVideo)
        {
            // Hide Option That Are Not Required
            snapshotB.visibility = View.GONE
            backgroundPlayB.visibility = View.GONE
        }

        // Built now and rebuilt from soundReady, because the player's audio effects may not exist
        // yet at this point.
        setupEqualizerUI()

        // Setup Repeat Icon
        when(PlayerService.isRepeat)
        {
            PlayerService.REPEATOFF -> repeat.setImageResource(R.drawable.ic_repeat_disable) // 0 means no loop
            PlayerService.REPEATON -> repeat.setImageResource(R.drawable.ic_repeat) // 1 means loop all
            PlayerService.REPEATONE -> repeat.setImageResource(R.drawable.ic_repeat_one) // 2 means loop current song // Repeat One
        }

        // The wave animation is only shown in audio mode; ready switches its image between the
        // running and stopped versions.
        if(PlayerService.audioVideo)
            animation.visibility = View.VISIBLE
        else
            animation.visibility = View.GONE
    }

    // Reports whether a wired or Bluetooth output is attached. Before Android M it uses
    // AudioManager's legacy flags; from M it scans output devices for wired headphones, wired
    // headset, Bluetooth SCO or A2DP. It returns false when there is no AudioManager or no device
    // matches.
    private fun isHeadsetOn(context: Context): Boolean
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            val mAudio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            return mAudio != null && (mAudio.isWiredHeadsetOn || mAudio.isBluetoothScoOn|| mAudio.isBluetoothA2dpOn)
        }
        else
        {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return false
            val audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            for (deviceInfo in audioDevices) {
                if (deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    deviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET)
                {
                    return true
                }
            }
        }
        return false
    }


    //
    // Overriding Methods
    //

    // Called when both View and Player is Initialized
    override fun ready(playWhenReady: Boolean)
    {
        if(this.packageName != "com.ab.video.player.music")
            finish()

        // Errors while filling the UI are swallowed, and the notification broadcast below the try
        // is sent even when they occur.
        try {
            mediaName.text = PlayerService.videos!![PlayerService.currentPosition].name
            // totalDuration and currentPosition are both in milliseconds, so the label, the seek
            // bar range and its progress share one unit.
            totalTime.text = milliToTime(PlayerService.player!!.totalDuration())

            infoText.visibility = View.GONE

            // Setting up Progress Bar
            seekBar.max = PlayerService.player!!.totalDuration().toInt()
            seekBar.progress = PlayerService.player!!.currentPosition().toInt()

            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // updateUI sets progress on every tick; ignoring changes that are not from the
                    // user stops those updates from feeding back into seeks.
                    if(!fromUser)
                        return
                    PlayerService.player?.seekTo(seekBar!!.progress.toLong())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })

            // playWhenReady picks both the button icon and whether the wave GIF animates.
            if (playWhenReady)
            {
                playPause.setImageResource(R.drawable.ic_pause_b)

                // Play Animation
                (animation.getChildAt(0) as GifImageView).setImageResource(R.drawable.bg_audio) // Play The Wave Animation
            }
            else
            {
                playPause.setImageResource(R.drawable.ic_play_b)

                // Stop Animation
                (animation.getChildAt(0) as GifImageView).setImageResource(R.drawable.bg_audio_stop) // Stop the Wave Animation
            }

            // Starts the auto-hide poll, so the controls hide about hideTimeout after ready unless
            // an interaction pushes timeToHide forward.
            hideController()
        }catch (e: Exception){}

        // Update Notification
        val notificationIntent = Intent("Update_Notification")
        // A broadcast carrying only an action string; whichever receiver listens for it refreshes
        // the playback notification.
        sendBroadcast(notificationIntent)
    }

    // Rebuilds the equalizer panel once the player's audio effects exist, since initEqualizer
    // leaves the controls unwired until then.
    override fun soundReady() {
        setupEqualizerUI()
    }

    // The next step depends on the repeat mode. With loop all and five items at index 4, the index
    // becomes 5, wraps to 0 and the first item loads; repeat one reloads the same URI from the
    // start.
    override fun ended() {
        when(PlayerService.isRepeat)
        {
            0 -> { // no repeat
                stopService(Intent(this, PlayerService::class.java)) // Must Stop Service
                finish()
            }
            1 -> { // loop all songs
                PlayerService.currentPosition += 1
                if (PlayerService.currentPosition >= PlayerService.videos!!.size)
                    PlayerService.currentPosition = 0 // return it to the first song
                PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
            }
            PlayerService.REPEATONE -> {
                // Repeat Current Song
                PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
            }
        }
    }

    // Only a landscape report acts: it locks to sensor landscape, records that in the service and
    // swaps in the landscape equalizer layout; any other value changes nothing.
    override fun onSize(rotation: Int)
    {
        if (rotation == Player.LANDSCAPE)
        {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            PlayerService.isLandScape = true

            setupEqualizerUI()
        }
    }

    // Refreshes the elapsed time and the seek bar from the player; this progress change is not
    // from the user, so the seek listener ignores it. Failures are swallowed.
    override fun updateUI() {
        try {
            val currentPosition = PlayerService.player!!.currentPosition()
            currentTime.text = milliToTime(currentPosition)
            seekBar.progress = currentPosition.toInt()
        }catch (e: Exception){}
    }


    // Back closes layers in order: first the equalizer, then the playlist sheet, then, while
    // locked, it only shows a hint for one second; only after that does it leave the screen.
    override fun onBackPressed() {
        if (this.isEqualizerOpen)
        {
            hideEqualizer()
        }
        else if(isSheetOpen)
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_COLLAPSED
        else
        {
            if(isScreenLocked)
            {
                // Inform User To Press Lock Button To Unlock The Screen
                infoText.text = "Unlock The Screen First"

                infoText.visibility = View.VISIBLE

                Handler().postDelayed(object : Runnable{
                    override fun run() {
                        infoText.visibility = View.GONE
                    }
                },1000)
            }
            else
            {
                // With no player there is nothing to decide, so back does nothing at all.
                if (PlayerService.player == null) return

                // Playing audio, or playing video with background play enabled, returns to
                // MainActivity while the service keeps running; any other case also stops the
                // service.
                if (PlayerService.player!!.isPlaying() && PlayerService.audioVideo)
                {
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // a new instance.
                    startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) // Will Launch Start Activity when PlayerActivity Stop
                    finish()
                }
                else if (PlayerService.player!!.isPlaying() && !PlayerService.audioVideo && Prefs.getBoolean("isBackgroundPlay", false))
                {
                    startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) // Will Launch Start Activity when PlayerActivity Stop
                    finish()
                }
                else
                {
                    startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) // Will Launch Start Activity when PlayerActivity Stop
                    stopService(Intent(this, PlayerService::class.java)) // Must Stop Service
                    finish()
                }
            }
        }
    }

    // Leaving the screen pauses video unless background play is on; audio is never paused here,
    // and errors from the player are swallowed.
    override fun onPause()
    {
        super.onPause()
        try {
            if (PlayerService.player != null && PlayerService.player!!.isPlaying() && !PlayerService.audioVideo && !Prefs.getBoolean("isBackgroundPlay",false))
                PlayerService.player!!.pause()
        } catch (e: Exception) { }
    }

    // Every touch first updates isLeftTouch, then goes to Sensey and on to normal dispatch. On a
    // 1080 px wide screen, x 300 counts as left, x 700 as right, and x 0 or exactly 540 leaves the
    // flag unchanged.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x.toInt()
        if (x in 1 until (Helper.getScreenWidth()/2))
            isLeftTouch = true
        else if (x < Helper.getScreenWidth() && x > (Helper.getScreenWidth()/2))
            isLeftTouch = false
        try {
            Sensey.getInstance().setupDispatchTouchEvent(ev)
        }catch (e: Exception){}
        return super.dispatchTouchEvent(ev)
    }

    // Formats milliseconds as mm:ss, adding an hh: part only when hours are non-zero; null gives
    // 00:00:00. For example 3,725,000 ms gives 01:02:05 and 125,000 ms gives 02:05. Hours wrap at
    // 24.
    fun milliToTime(milli: Long?): String {
        if(milli == null)
            return "00:00:00"

        val seconds: Long = (milli / 1000) % 60
        val minute: Long = (milli / (1000 * 60)) % 60
        val hour: Long = (milli / (1000 * 60 * 60)) % 24
        return if(hour != 0L)
            String.format("%02d:%02d:%02d", hour, minute, seconds)
        else
            String.format("%02d:%02d", minute, seconds)
    }

    // It resizes video player or zoom in other words
    // Each press switches to the next resize mode and resets any pinch zoom
    fun scale(view: View)
    {
        isButton = true

        val info: String
        // scaleTypeInt cycles 0 fit, 1 crop, 2 fill, 3 fixed height, 4 fixed width, then back to
        // 0; each branch applies its mode, sets the icon and stores the next step, so five presses
        // return to fit.
        when(scaleTypeInt)
        {
            0 -> { // Fit Center
                info = "FIT"
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

                scale.setImageResource(R.drawable.ic_crop)

                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f

                scaleTypeInt = 1
            }
            1 -> { // Center Crop
                info = "CROP"
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM

                scale.setImageResource(R.drawable.ic_stretch)

                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f

                scaleTypeInt = 2
            }
            2 -> { // Stretch
                info = "STRETCH"
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL

                scale.setImageResource(R.drawable.ic_fix_height)

                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f

                scaleTypeInt = 3
            }
            3 -> {
                info = "FIT HEIGHT"
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT

                scale.setImageResource(R.drawable.ic_fix_width)

                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f

                scaleTypeInt = 4
            }
            4 -> { // Center Inside
                info = "FIT WIDTH"
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH

                scale.setImageResource(R.drawable.ic_fit_screen)

                videoSurfaceView.scaleX = 1f
                videoSurfaceView.scaleY = 1f

                scaleTypeInt = 0
            }
            else -> {
                info = "Fit"
            }
        }

        // The applied mode's name shows for one second.
        infoText.text = info

        infoText.visibility = View.VISIBLE

        Handler().postDelayed(object : Runnable{
            override fun run() {
                infoText.visibility = View.GONE
            }
        },1000)
    }

    // Toggles playback and then reads the resulting state, so the icon follows the player rather
    // than assuming the toggle worked; with no player the play icon is shown.
    fun playPause(view : View?)
    {
        isButton = true

        timeToHide = System.currentTimeMillis() + hideTimeout

        PlayerService.player?.playPause()
        if(PlayerService.player != null && PlayerService.player!!.isPlaying())
            playPause.setImageResource(R.drawable.ic_pause_b)
        else
            playPause.setImageResource(R.drawable.ic_play_b)
    }

    // Toggles the background play preference
    fun backgroundPlay(view: View)
    {
        // The flag is read by onPause and onBackPressed to decide whether video keeps playing
        // after this screen is left.
        isButton = true

        timeToHide = System.currentTimeMillis() + hideTimeout

        val value = !Prefs.getBoolean("isBackgroundPlay",false)
        Prefs.putBoolean("isBackgroundPlay",value)

        timeToHide = System.currentTimeMillis() + hideTimeout

        infoText.text = if(value) "Background Play Enabled" else "Background Play Disabled"

        infoText.visibility = View.VISIBLE

        Handler().postDelayed(object : Runnable{
            override fun run() {
                infoText.visibility = View.GONE
            }
        },1000)
    }

    // More than 5 s into an item, back restarts it; otherwise it loads the previous item, wrapping
    // from the first to the last. At 7 s it seeks to 0; at 3 s on index 0 of four items it loads
    // index 3.
    fun backSong(view: View)
    {
        isButton = true

        timeToHide = System.currentTimeMillis() + hideTimeout

        if(PlayerService.player != null && PlayerService.player!!.currentPosition() > 5000)
        {
            PlayerService.player!!.seekTo(0)
            return
        }

        PlayerService.currentPosition -= 1

        if(PlayerService.currentPosition < 0 && PlayerService.videos != null)
            PlayerService.currentPosition = PlayerService.videos!!.size - 1 // Give Player To The Last Video
        if(PlayerService.videos != null && PlayerService.player != null)
            PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
    }

    // Advances and wraps to 0 past the end, then loads the item only when the index, the list and
    // the player are all present.
    fun nextSong(view: View)
    {
        if(PlayerService.videos == null)
            return

        isButton = true

        timeToHide = System.currentTimeMillis() + hideTimeout

        PlayerService.currentPosition += 1
        if(PlayerService.currentPosition >= PlayerService.videos!!.size)
            PlayerService.currentPosition = 0
        if(PlayerService.currentPosition >= 0 && PlayerService.videos != null && PlayerService.currentPosition < PlayerService.videos!!.size && PlayerService.player != null)
            PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
    }

    // The label shows the position read right after the player's forward step, for one second.
    fun forward(view: View)
    {
        isButton = true

        timeToHide = System.currentTimeMillis() + hideTimeout

        PlayerService.player!!.forward()

        infoText.text = "${milliToTime(PlayerService.player?.currentPosition())}[+10]"

        infoText.visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable{
            override fun run() {
                infoText.visibility = View.GONE
            }
        },1000)
    }

    fun equalizer(view: View)
    {
        isButton = true

        showEqualizer()
    }

    // The label shows the position read right after the player's rewind step, for one second.
    fun rewind(view: View)
    {
        isButton = true

        timeToHide = System.currentTimeMillis() + hideTimeout

        PlayerService.player!!.rewind()

        infoText.text = "${milliToTime(PlayerService.player!!.currentPosition())}[-10]"

        infoText.visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable{
            override fun run() {
                infoText.visibility = View.GONE
            }
        },1000)
    }

    // Locking hides every control at once and leaves only the locked button layout; unlocking
    // shows the controls and starts a new auto-hide poll.
    fun lockScreen(view: View)
    {
        isButton = true

        isScreenLocked = !isScreenLocked

        if (isScreenLocked)
        {
            // Hide Controller
            hideControllerInstantly()
        }
        else
        {
            // Show Controller
            showController()
        }
    }

    // Flips between sensor portrait and sensor landscape using the service's flag, then rebuilds
    // the equalizer for the matching layout.
    @SuppressLint("SourceLockedOrientationActivity")
    fun rotation(view: View)
    {
        isButton = true

        timeToHide = System.currentTimeMillis() + hideTimeout

        if (PlayerService.isLandScape)
        {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            PlayerService.isLandScape = false
        }
        else
        {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            PlayerService.isLandScape = true
        }

        setupEqualizerUI()
    }

    // Hands playback to the floating BackgroundPlayer service. From Android M this needs overlay
    // permission; without it the settings screen opens instead of starting the service. finish()
    // runs in every branch, including that one.
    fun bgPlay(view: View)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (!Settings.canDrawOverlays(this))
                startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${this.packageName}")), PERMISSIONS_ON_SCREEN_PLAYER)
            else
                startService(Intent(this, BackgroundPlayer::class.java))
        }
        else
        {
            startService(Intent(this, BackgroundPlayer::class.java))
        }
        finish()
    }

    fun snapshot(view: View)
    {
        isButton = true

        timeToHide = System.currentTimeMillis() + hideTimeout

        val date  = Date()
        val timeStamp = SimpleDateFormat("yyyy_MM_dd_hh_mm_ss",Locale.getDefault()).format(date)

        try {
            // location of the file to be saved
            val outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()+"/"+timeStamp+".jpg"

            // Without storage permission, this press only asks for it and saves nothing; a later
            // press saves once permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, Array(1) { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_CODE)
            else
            {
                // Reads the frame currently shown on the TextureView as a bitmap.
                val finalBitmap = (videoSurfaceView as TextureView).bitmap

                val out = File(outputPath)
                if (!out.exists()) out.createNewFile()

                // use closes the stream even if compression throws; the frame is written as JPEG
                // at quality 100.
                FileOutputStream(out).use { fOut ->
                    finalBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                    fOut.flush()
                }

                // Registering the path in MediaStore makes the image appear in gallery apps.
                addImageToGallery(outputPath)

                Toast.makeText(this, "Screenshot Captured", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Adds the playing item's id to the audio or video favourites; the add call's result tells a
    // new entry from one already present, and the outcome shows for one second.
    fun favourite(view: View)
    {
        val isAdded: Boolean = if(PlayerService.audioVideo)
        {
            Playlists.addFavAudio(PlayerService.videos!![PlayerService.currentPosition].id)
        }
        else
        {
            Playlists.addFavVideo(PlayerService.videos!![PlayerService.currentPosition].id)
        }

        if (isAdded)
            infoText.text = "Added to Favourite"
        else
            infoText.text = "Already Exists in Favourite"
        infoText.visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable{
            override fun run() {
                infoText.visibility = View.GONE
            }
        },1000)
    }

    // Inserts an image row that points at an existing file through its DATA path, with the current
    // time as DATE_TAKEN and a JPEG MIME type.
    private fun addImageToGallery(
        filePath: String
    ) {

        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.MediaColumns.DATA, filePath)
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    private fun bitmapOverlayToCenter(bitmap1: Bitmap, overlayBitmap: Bitmap): Bitmap {
        val bitmap1Width = bitmap1.width
        val bitmap1Height = bitmap1.height
        val bitmap2Width = overlayBitmap.width
        val bitmap2Height = overlayBitmap.height
        val marginLeft = (bitmap1Width * 0.5 - bitmap2Width * 0.5).toFloat()

        val finalBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height, bitmap1.config)
        val canvas = Canvas(finalBitmap)
        canvas.drawBitmap(bitmap1, Matrix(), null)
        canvas.drawBitmap(
            overlayBitmap,
            marginLeft,
            (bitmap1Height * 0.5 - bitmap2Height * 0.5).toFloat(),
            null
        )
        return finalBitmap
    }

    // Cycles off to all to one; from one, audio goes back to all and video to off, so in audio
    // mode the button never returns to off once it has left it.
    fun repeat(view: View)
    {
        isButton = true

        timeToHide = System.currentTimeMillis() + hideTimeout

        // no repeat
        // loop all songs
        // repeat current song
        when(PlayerService.isRepeat)
        {
            PlayerService.REPEATOFF -> {
                PlayerService.isRepeat = PlayerService.REPEATON
                repeat.setImageResource(R.drawable.ic_repeat)
            }
            PlayerService.REPEATON -> {
                PlayerService.isRepeat = PlayerService.REPEATONE
                repeat.setImageResource(R.drawable.ic_repeat_one)
            }
            PlayerService.REPEATONE -> {
                if(PlayerService.audioVideo)
                {
                    PlayerService.isRepeat = PlayerService.REPEATON
                    repeat.setImageResource(R.drawable.ic_repeat)
                }
                else
                {
                    PlayerService.isRepeat = PlayerService.REPEATOFF
                    repeat.setImageResource(R.drawable.ic_repeat_disable)
                }
            }
        }
    }

    // Toggles the sheet between expanded and collapsed; the sheet callback then updates
    // isSheetOpen.
    fun playlist(view: View?) {

        timeToHide = System.currentTimeMillis() + hideTimeout

        if (bottomSheetBehaviour.state != BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        else
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    // Steps the percentage by one and converts to device steps by truncation. At 50% with a
    // 15-step maximum, up gives 51%, and 51/100*15 = 7.65 sets step 7. Returns the clamped
    // percentage in 0..100.
    fun volume(up: Boolean): Int {
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        currentVolume = if(up) currentVolume + 1f else currentVolume - 1f
        if(currentVolume > 100) currentVolume = 100f
        else if(currentVolume < 0) currentVolume = 0f

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((currentVolume/100)*maxVolume).toInt(), 0)

        return currentVolume.toInt()
    }

    // Applies currentBrightness to this window's attributes only and leaves the system setting
    // untouched; callers change currentBrightness first.
    fun screenBrightness()
    {
        val mLayoutParams: WindowManager.LayoutParams = window.attributes
        mLayoutParams.screenBrightness = currentBrightness
        window.attributes = mLayoutParams
    }

    // Inflates the portrait or landscape equalizer layout according to PlayerService.isLandScape,
    // replaces optionView's content and wires it up. optionView's visibility is left as it was, so
    // an open panel stays open with the new layout.
    private fun setupEqualizerUI()
    {
        val eqView = if (!PlayerService.isLandScape)
            View.inflate(this, R.layout.equalizer_view_port, null)
        else
            View.inflate(this, R.layout.equalizer_view_land, null)

        eqView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        optionView.removeAllViews()
        optionView.addView(eqView)
        // Swallow clicks on the equalizer panel
        optionView.setOnClickListener { }

        initEqualizer(eqView)

    }

    // Grows the panel from zero to full scale over 500 ms.
    private fun showEqualizer()
    {
        optionView.visibility = View.VISIBLE

        val anim = ObjectAnimator.ofPropertyValuesHolder(
            optionView,
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        )
        anim.duration = 500
        anim.start()
        isEqualizerOpen = true
    }

    private fun hideEqualizer()
    {
        val anim = ObjectAnimator.ofPropertyValuesHolder(
            optionView,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
        )
        anim.duration = 500
        anim.start()
        // The listener added after start still fires, because the animation only ends on a later
        // frame; the panel goes GONE and the flag clears only then.
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator)
            {
                super.onAnimationEnd(animation)
                optionView.visibility = View.GONE
                isEqualizerOpen = false
            }
        })
    }

    private fun initEqualizer(equalizerView: View)
    {
        // Without a player, or without its equalizer and bass boost, the panel keeps its layout
        // defaults; soundReady builds it again once they exist.
        if(PlayerService.player ==  null || PlayerService.player!!.bassBoost == null || PlayerService.player!!.equalizer == null)
            return

        // Reads the frequency ranges of bands 0 to 4, one per label.
        equalizerView.text1.text = PlayerService.player!!.formatBandLabel(PlayerService.player!!.equalizer!!.getBandFreqRange(0))
        equalizerView.text2.text = PlayerService.player!!.formatBandLabel(PlayerService.player!!.equalizer!!.getBandFreqRange(1))
        equalizerView.text3.text = PlayerService.player!!.formatBandLabel(PlayerService.player!!.equalizer!!.getBandFreqRange(2))
        equalizerView.text4.text = PlayerService.player!!.formatBandLabel(PlayerService.player!!.equalizer!!.getBandFreqRange(3))
        equalizerView.text5.text = PlayerService.player!!.formatBandLabel(PlayerService.player!!.equalizer!!.getBandFreqRange(4))

        // Maps each band level onto a 0..100 slider as 100*(level-MIN)/(MAX-MIN). If MIN were
        // -1500 and MAX 1500, a level of 0 would give 50 and 1500 would give 100.
        equalizerView.seek1.setProgress(100 * (PlayerService.player!!.equalizer!!.getBandLevel(0) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        equalizerView.seek2.setProgress(100 * (PlayerService.player!!.equalizer!!.getBandLevel(1) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        equalizerView.seek3.setProgress(100 * (PlayerService.player!!.equalizer!!.getBandLevel(2) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        equalizerView.seek4.setProgress(100 * (PlayerService.player!!.equalizer!!.getBandLevel(3) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))
        equalizerView.seek5.setProgress(100 * (PlayerService.player!!.equalizer!!.getBandLevel(4) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN))

        // BassBoost strength runs 0..1000, so dividing by 1000 gives 0..1; a strength of 500 shows
        // as 0.5.
        equalizerView.seek6.setProgress(PlayerService.player!!.bassBoost!!.roundedStrength.toFloat()/1000f)

        val presetsLayout = equalizerView.presetsLayout
        for(i in 0 until presetsLayout.childCount)
        {
            // Apply the chosen preset and move the band sliders and the bass gauge to its levels
            presetsLayout.getChildAt(i).setOnClickListener(EqualizerPresetListener(i, equalizerView))
        }

        // Maps a band slider's 0..100 progress back to the equalizer's level range
        val progressChanged: SeekBar.OnSeekBarChangeListener = SeekChangeListener()

        // A single listener instance is registered on all five band sliders.
        equalizerView.seek1.setListener(progressChanged)
        equalizerView.seek2.setListener(progressChanged)
        equalizerView.seek3.setListener(progressChanged)
        equalizerView.seek4.setListener(progressChanged)
        equalizerView.seek5.setListener(progressChanged)

        equalizerView.seek6.setProgressChangedCallback(BassStrengthListener)
    }

    private fun createPlayBackControls()
    {
        if (PlayerService.currentPosition == -1)
            return // No Media No Need To Create Playback Controls

        val CHANNEL_ID = packageName
        val image = PlayerService.videos!![PlayerService.currentPosition].thumbnail

        val icon = if (PlayerService.player!!.isPlaying()) R.drawable.ic_pause_b else R.drawable.ic_play_b

        // Notification Intent
        val notificationIntent = Intent(this, PlayerActivity::class.java)
        val intent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = Notification.Builder(this).setTicker("Playing Video")
            .setSound(null)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(Notification.PRIORITY_MAX)
            .setAutoCancel(false)
            .setOngoing(true)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            val notificationChannel = NotificationChannel(CHANNEL_ID, "VIDEO PLAYER", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.setSound(null, null)

            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder.setChannelId(CHANNEL_ID)
        }


        val notificationView = RemoteViews(packageName, R.layout.notification_layout)
        notificationView.setImageViewResource(R.id.playPause, icon)

        if (image == null)
        {
            // Album Has No Image - Load Default Album Art
            notificationView.setImageViewResource(R.id.image, R.drawable.ic_default_music)
        }
        else
        {
            notificationView.setImageViewBitmap(R.id.image, BitmapFactory.decodeFile(image))
        }

        notificationView.setOnClickPendingIntent(R.id.rewind, generatePendingIntent(1, "rewind"))
        notificationView.setOnClickPendingIntent(R.id.playPause, generatePendingIntent(2, "play_pause"))
        notificationView.setOnClickPendingIntent(R.id.forward, generatePendingIntent(3, "forward"))
        notificationView.setOnClickPendingIntent(R.id.image, generatePendingIntent(4, "open_player"))

        notificationBuilder.setContent(notificationView)

        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * Returns PendingIntent to sent to BroadcastReceiver
     */
    private fun generatePendingIntent(reqCode: Int, intentAction: String): PendingIntent
    {
        val intent = Intent()
        intent.action = intentAction
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            intent.setClass(this, MediaButtonReceivers::class.java)
        return PendingIntent.getBroadcast(this, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /* Get Uri of album art
    * param albumID for getting uri
    * return uri
    */
    private fun getAlbumArtUri(albumID: Long): Uri
    {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumID)
    }

    // Polling auto-hide: after hideTimeout it hides if the deadline is within 50 ms, otherwise it
    // waits another full hideTimeout. With timeToHide at 3000 and a press at 2000 moving it to
    // 5000, the check at 3000 sees 3050 < 5000 and reposts, and the check at 6000 hides, so
    // controls can stay up nearly twice hideTimeout.
    private fun hideController()
    {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if((System.currentTimeMillis() + 50) >= timeToHide)
                    hideControllerInstantly()
                else
                    hideController()
            }
        },hideTimeout)
    }

    // Shows the controls, pushes the deadline and starts a new poll; each call starts another
    // chain alongside any still pending.
    fun showController()
    {
        timeToHide = System.currentTimeMillis() + hideTimeout

        findViewById<ConstraintLayout>(R.id.controller).visibility = View.VISIBLE // controller
        findViewById<LinearLayout>(R.id.lockedBLayout).visibility = View.GONE // lockedBLayout
        findViewById<ConstraintLayout>(R.id.topBar).visibility = View.VISIBLE // topBar
        findViewById<ImageView>(R.id.rotationB).visibility = View.VISIBLE // rotationB
        findViewById<ImageView>(R.id.floatingB).visibility = View.VISIBLE // floatingB
        findViewById<ImageView>(R.id.equalizerB).visibility = View.VISIBLE // equalizerB
        // backgroundPlayB is hidden first and shown again below only in video mode, together with
        // snapshotB.
        findViewById<ImageView>(R.id.backgroundPlayB).visibility = View.GONE // backgroundPlayB
        findViewById<ImageView>(R.id.repeat).visibility = View.VISIBLE // repeat
        findViewById<LinearLayout>(R.id.adLayout).visibility = View.VISIBLE // adLayout

        if(!PlayerService.audioVideo)
        {
            // Show snapshot and backgroundPlay for videos
            findViewById<ImageView>(R.id.snapshotB).visibility = View.VISIBLE // snapshotB
            findViewById<ImageView>(R.id.backgroundPlayB).visibility = View.VISIBLE // backgroundPlayB
        }

        isControllerShowing = true
        hideController()
    }

    // Hides all controls; the locked button layout is shown only while the screen is locked.
    fun hideControllerInstantly()
    {
        findViewById<ConstraintLayout>(R.id.controller).visibility = View.GONE // controller
        findViewById<ConstraintLayout>(R.id.topBar).visibility = View.GONE // topBar
        findViewById<ImageView>(R.id.rotationB).visibility = View.GONE // rotationB
        findViewById<ImageView>(R.id.snapshotB).visibility = View.GONE // snapshotB
        findViewById<ImageView>(R.id.floatingB).visibility = View.GONE // floatingB
        findViewById<ImageView>(R.id.equalizerB).visibility = View.GONE // equalizerB
        findViewById<ImageView>(R.id.backgroundPlayB).visibility = View.GONE // backgroundPlayB
        findViewById<ImageView>(R.id.repeat).visibility = View.GONE // repeat
        findViewById<LinearLayout>(R.id.adLayout).visibility = View.GONE // adLayout
        if (isScreenLocked)
            findViewById<LinearLayout>(R.id.lockedBLayout).visibility = View.VISIBLE // lockedBLayout
        else
            findViewById<LinearLayout>(R.id.lockedBLayout).visibility = View.GONE // lockedBLayout

        isControllerShowing = false
    }

    // Init ScaleGestureDetector For ScaleGesture
    private lateinit var mScaleGestureDetector: ScaleGestureDetector

    // Sends every touch on the gestureDetector view to the pinch detector and returns true, so
    // that view consumes them all. If setup throws, pinch zoom stays unset without any message.
    private fun initGestures()
    {
        try
        {
            mScaleGestureDetector = ScaleGestureDetector(this, ScaleListener(videoSurfaceView))

            // Filter Touch Event
            gestureDetector.setOnTouchListener(object : View.OnTouchListener
            {
                override fun onTouch(v: View, event: MotionEvent?): Boolean
                {
                    mScaleGestureDetector.onTouchEvent(event)
                    return true
                }
            })
        }catch (e: Exception){}
    }

    // ----------------------------------------
    // For ScaleGesture
    private inner class ScaleListener(vsv: View): ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
        /**
         * Pinch zoom on the video surface; each gesture starts from the surface's current scale,
         * so zoom continues from wherever scale() or an earlier pinch left it.
         */
        private var videoSurfaceView = vsv
        private var mScaleFactor = videoSurfaceView.scaleX

        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            isScaling = true
            // Re-read at the start of each gesture because scale() may have reset the surface to
            // 1x since the last pinch.
            mScaleFactor = videoSurfaceView.scaleX
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            isScaling = false
            super.onScaleEnd(detector)
        }

        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            // isScaling is set even when the lock or the open sheet blocks the zoom itself.
            isScaling = true
            if(!isScreenLocked && !isSheetOpen)
            {
                mScaleFactor *= scaleGestureDetector.scaleFactor
                // Clamped to 0.1x..10x: at 2.0, a factor of 1.1 gives 2.2, while 9.5 times 1.2
                // gives 11.4, which is cut to 10.
                mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f))
                videoSurfaceView.scaleX = mScaleFactor
                videoSurfaceView.scaleY = mScaleFactor
            }
            // Returning true tells the detector the event was used, so the next scaleFactor is
            // measured from this event's span.
            return true
        }

    }

    // This For On Default Menu Click
    fun onClickMenu(view: View) {

    }

}
