/*
 * Runs a floating, draggable player window drawn over other apps as a Service, reusing the player
 * and playlist held in PlayerService's companion. onStartCommand inflates and adds the overlay,
 * attaches the shared player to its PlayerView and registers itself for player events. The
 * player's ended callback then advances, repeats or tears down playback according to the shared
 * repeat mode. Overlay buttons drive the player or hand playback back to an activity, and stopping
 * the service removes the overlay in onDestroy.
 */
package com.ab.video.player.music.background

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ab.video.player.music.R
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.activities.OutSidePlayerActivity
import com.ab.video.player.music.activities.PlayerActivity
import com.ab.video.player.music.background.PlayerService.Companion.audioVideo
import com.ab.video.player.music.background.PlayerService.Companion.currentPosition
import com.ab.video.player.music.background.PlayerService.Companion.isOutSide
import com.ab.video.player.music.background.PlayerService.Companion.isRepeat
import com.ab.video.player.music.background.PlayerService.Companion.isLandScape
import com.ab.video.player.music.background.PlayerService.Companion.player
import com.ab.video.player.music.background.PlayerService.Companion.videos
import com.ab.video.player.music.player.Player
import com.ab.video.player.music.utils.Helper.Companion.dpToPx
import com.google.android.exoplayer2.ui.PlayerView
import kotlin.system.exitProcess

/**
 * Serves as both the player's event listener and the single click handler for every overlay
 * button, telling buttons apart by view identity.
 */
class BackgroundPlayer : Service(), Player.PlayerEvents, View.OnClickListener {

    private var windowManager: WindowManager? = null
    /**
     * Root of the inflated overlay; it is null before initializeWindow and after onDestroy, which
     * is why the double-tap handler checks it.
     */
    var window: View? = null

    private var closeButton: View? = null
    private var mediaButton: ImageView? = null
    private var backButton: View? = null
    private var forwardButton: View? = null
    private var gotoActivity: View? = null
    private var playerView: PlayerView? = null
    /**
     * True for 500 ms after a first header tap; a second tap inside that span toggles the
     * controls.
     */
    private var doubleClick: Boolean = false

    companion object{
        /**
         * Set in onStartCommand and cleared in onDestroy, so other components can check whether
         * the overlay service is live.
         */
        var isRunning: Boolean = false
    }

    override fun onBind(intent: Intent): IBinder? {
       // The service is only started, not bound, so binding is refused by returning null.
       return null
    }

    override fun soundReady() {

    }

    override fun ready(playWhenReady: Boolean) {
        // Quit when running under a different package name
        if ("com.ab.video.player.music" != packageName) {
            exitProcess(0)
        }
        // Syncs the icon with the player's actual state each time it reports ready: a pause icon
        // while playing, a play icon otherwise.
        if (player!!.isPlaying()) {
            mediaButton!!.setImageResource(R.drawable.ic_pause_b)
        } else {
            mediaButton!!.setImageResource(R.drawable.ic_play_b)
        }
    }

    override fun onSize(rotation: Int) {

    }

    override fun updateUI() {

    }

    override fun ended() {
        // Chooses what happens after a video finishes from the repeat mode shared through
        // PlayerService.
        when (isRepeat) {
            PlayerService.REPEATOFF -> {
                // With repeat off, the shared player is released and the shared position and
                // orientation are reset, so the next start builds fresh; then the main activity is
                // brought forward and this service stops.
                player!!.release()
                player = null
                currentPosition = -1
                isLandScape = false
                val mainIntent = Intent(this, MainActivity::class.java)
                        .setFlags(
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        )
                        .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                startActivity(mainIntent)
                try {
                    val notificationManager = getSystemService(
                            Context.NOTIFICATION_SERVICE
                    ) as NotificationManager
                    // Cancels the notification with id 0; any failure is ignored so teardown still
                    // reaches stopSelf.
                    notificationManager.cancel(0)
                } catch (e: Exception) { }
                stopSelf()
            }
            PlayerService.REPEATON -> {
                // Advances to the next playlist item and wraps: with three videos, position 2
                // becomes 3, which is reset to 0.
                currentPosition++
                if (currentPosition >= videos!!.size) {
                    currentPosition = 0
                }
                player!!
                        .setVideo(
                                Uri.parse(
                                        videos!![currentPosition].data
                                )
                        )
            }
            PlayerService.REPEATONE -> {
                // Reloads the same item so it plays again from the start.
                player!!
                        .setVideo(
                                Uri.parse(
                                        videos!![currentPosition].data
                                )
                        )
            }
        }
    }

    override fun onClick(v: View) {
        // Buttons are matched by reference equality against the views looked up in
        // initializeWindow.
        if (v === closeButton) {
            try {
                player?.pause()
                // Closing stops PlayerService as well, ending playback instead of only hiding the
                // overlay.
                stopService(Intent(this, PlayerService::class.java))
                stopSelf()
            }catch (e: Exception){}
        } else if (v === mediaButton) {
            // Toggles by the player's current state; with no player, the safe call makes play do
            // nothing.
            if (player != null && player!!.isPlaying()) {
                player?.pause()
            } else {
                player?.play()
            }
        } else if (v === backButton) {
            player?.rewind()
        } else if (v === forwardButton) {
            player?.forward()
        } else if (v === gotoActivity) {
            // isOutSide picks which activity resumes playback; in both cases the overlay stops
            // itself afterwards, and onDestroy removes the window.
            if (isOutSide) {
                val outSidePlayer = Intent(this, OutSidePlayerActivity::class.java)
                        .setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                        .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                startActivity(outSidePlayer)
            } else {
                val playerIntent = Intent(
                        this,
                        PlayerActivity::class.java
                )
                        .setFlags(
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        )
                        .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                startActivity(playerIntent)
            }
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        isRunning = true;
        // The window must exist before the player is attached, since setPlayer is handed the
        // PlayerView found in it.
        initializeWindow()
        if (player != null) {
            player!!.setPlayer(playerView!!)
        }
        if (player != null) {
            // Registers this service so the player's ready and ended callbacks reach the overlay.
            player!!.playerEvents = this
        }

        if (!audioVideo) {
            // For video (audioVideo false), sets the inner views to 250 dp, deferred 400 ms on the
            // main looper after the window was added above.
            Handler().postDelayed({
                changeSize(250)
            }, 400)
        }

        if (player != null && player!!.isPlaying()) {
            mediaButton!!.setImageResource(R.drawable.ic_pause_b)
        } else {
            mediaButton!!.setImageResource(R.drawable.ic_play_b)
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY
    }


    private fun initializeWindow() {
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        window = View.inflate(this, R.layout.service_device_player, null)
        window!!.isFocusable = true
        window!!.isFocusableInTouchMode = true
        val header: View = window!!.findViewById(R.id.move)
        playerView = window!!.findViewById(R.id.exoPlayer)
        closeButton = window!!.findViewById(R.id.close_window)
        mediaButton = window!!.findViewById(R.id.media_button)
        backButton = window!!.findViewById(R.id.media_back)
        forwardButton = window!!.findViewById(R.id.media_forword)
        gotoActivity = window!!.findViewById(R.id.gotoActivity)
        // Placeholder listener; it is replaced further down by the double-tap handler, since a
        // view keeps only one click listener.
        header.setOnClickListener(View.OnClickListener { })
        // The window is 250 dp wide with content height, using the overlay window type on Android
        // O and later and TYPE_PHONE before; FLAG_NOT_FOCUSABLE leaves key input with the app
        // underneath, and FLAG_KEEP_SCREEN_ON keeps the display on while the overlay is shown.
        val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams(dpToPx(250),
                LayoutParams.WRAP_CONTENT, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_PHONE, LayoutParams.FLAG_KEEP_SCREEN_ON or LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        layoutParams.x = 0
        layoutParams.y = 0
        layoutParams.gravity = Gravity.START
        windowManager!!.addView(window, layoutParams)
        // Drag the floating window by its header
        header.setOnTouchListener(object : View.OnTouchListener {
            var x = 0
            var y = 0
            var touchX = 0f
            var touchY = 0f

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                try {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Records the window position and the raw finger position at
                            // touch-down as the drag origin.
                            x = layoutParams.x
                            y = layoutParams.y
                            touchX = event.rawX
                            touchY = event.rawY
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // The new position is the origin plus the finger's travel: starting
                            // from x 0 with the finger at rawX 100, moving to 160 puts the window
                            // at x 60.
                            layoutParams.x = (x + (event.rawX - touchX)).toInt()
                            layoutParams.y = (y + (event.rawY - touchY)).toInt()
                            windowManager!!.updateViewLayout(window, layoutParams)
                        }
                    }
                }catch (e: Exception) {}
                // Returning false leaves the event to the header's own handling, so taps still
                // reach the click listener below.
                return false
            }
        })
        // A double tap on the header shows or hides the controls
        header.setOnClickListener(View.OnClickListener {
            // Each first tap schedules this reset 500 ms later, which ends the double-tap window.
            val runnable = Runnable { doubleClick = false }
            if (doubleClick) {
                if(window == null){
                    return@OnClickListener
                }
                val controls: View = window!!.findViewById(R.id.controls)
                if (controls.visibility == View.VISIBLE) {
                    controls.visibility = View.GONE
                } else {
                    controls.visibility = View.VISIBLE
                }
                doubleClick = false
            } else {
                doubleClick = true
                Handler().postDelayed(runnable, 500)
            }
        })
        closeButton!!.setOnClickListener(this)
        mediaButton!!.setOnClickListener(this)
        backButton!!.setOnClickListener(this)
        forwardButton!!.setOnClickListener(this)
        gotoActivity!!.setOnClickListener(this)
    }

    private fun changeSize(width: Int) {
        // Applies one dp width to root1, root2, the PlayerView and the controls, and lets root2
        // and the PlayerView wrap their height; the casts throw ClassCastException if those views
        // carry params of another type.
        val view = window!!.findViewById<View>(R.id.root1)
        val view1 = window!!.findViewById<View>(R.id.root2)
        val view2 = window!!.findViewById<View>(R.id.controls)

        val params = view.layoutParams as LayoutParams
        val params1 = view1.layoutParams as RelativeLayout.LayoutParams
        val params2 = playerView!!.layoutParams as RelativeLayout.LayoutParams
        val params3 = view2.layoutParams
        params.width = dpToPx(width)
        view.layoutParams = params
        params1.width = dpToPx(width)
        params1.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        view1.layoutParams = params1
        params2.width = dpToPx(width)
        params2.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        playerView!!.layoutParams = params2
        params3.width = dpToPx(width)
        view2.layoutParams = params3
    }

    override fun onDestroy() {
        isRunning = false
        if (windowManager != null) {
            // Removes the overlay only if a window manager was obtained; the references are then
            // cleared so a stale window is not reused.
            windowManager!!.removeView(window)
        }
        windowManager = null
        window = null
        super.onDestroy()
    }
}
