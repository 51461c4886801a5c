/*
 * Runs a foreground service that keeps a shared Player going in the background and shows a custom
 * notification with playback buttons. All playback state sits in companion-object fields, which
 * the service reads each time it rebuilds the notification. onCreate registers a headset-plug
 * receiver and an "Update_Notification" receiver, requests audio focus and starts in the
 * foreground. Sending the "Update_Notification" broadcast redraws the notification, and its
 * buttons fire broadcasts handled by MediaButtonReceivers. onDestroy and onTaskRemoved release the
 * player and reset the shared fields to the same defaults.
 */
package com.ab.video.player.music.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import com.ab.video.player.music.R
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.player.Player
import com.ab.video.player.music.receivers.MediaButtonReceivers

import kotlin.system.exitProcess

/**
 * Foreground service with no binding that pauses the shared player on focus loss or headset unplug
 * and republishes its control notification.
 */
class PlayerService : Service(), AudioManager.OnAudioFocusChangeListener {


    private val musicReceiver: MusicIntentReceiver = MusicIntentReceiver()
    private val updateReceiver: UpdateNotificationReceiver = UpdateNotificationReceiver()

    /**
     * AUDIOFOCUS_LOSS is -1 and the transient and duck losses are -2 and -3, so any loss takes the
     * first branch; a gain such as 1 resumes playback only when pauseFromCall shows this listener
     * did the pause.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        if (focusChange <= AudioManager.AUDIOFOCUS_LOSS) {
            if (player != null && player!!.isPlaying()) {
                //audio  lost focus

                if (player != null)
                    player!!.pause()
                // Marks the pause as focus-driven so a later gain resumes playback, while a pause
                // by the user stays paused.
                pauseFromCall = true
            }
        } else if (player != null && pauseFromCall) {
            //audio got focus again
            player!!.play()
            pauseFromCall = false
        }
    }

    /**
     * Rebuilds the notification under the same ON_GOING id on each "Update_Notification"
     * broadcast, so the existing notification is replaced rather than duplicated.
     */
    private inner class UpdateNotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("Update Arrived", "Update")
            (getSystemService(
                NOTIFICATION_SERVICE
            ) as NotificationManager).notify(
                ON_GOING, createPlayBackControls()
            )
        }
    }

    override fun onDestroy() {

        // Each unregister is wrapped because onTaskRemoved may already have unregistered, and
        // unregistering a receiver twice throws IllegalArgumentException.
        try {
            unregisterReceiver(musicReceiver)
        } catch (e: Exception) {
        }

        try {
            unregisterReceiver(updateReceiver)
        } catch (e: Exception) {
        }

        // Resets the shared state to the companion defaults, except isRepeat, which returns to
        // REPEATON.
        if (player != null)
            player!!.release()
        player = null
        currentPosition = -1
        isLandScape = false
        isRunning = false
        videoUri = null
        audioVideo = true
        isRepeat = REPEATON
        isOutSide = false
        pauseFromCall = false
        videos = null

        (getSystemService(AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)
        super.onDestroy()
    }

    override fun onCreate() {
        super.onCreate()

        val intentFilter = IntentFilter(AudioManager.ACTION_HEADSET_PLUG)
        val updateFilter = IntentFilter("Update_Notification")

        // Registration order matters for cleanup: both receivers must be registered here for the
        // unregister calls in onDestroy and onTaskRemoved to succeed.
        registerReceiver(musicReceiver, intentFilter)
        registerReceiver(updateReceiver, updateFilter)

        (getSystemService(AUDIO_SERVICE) as AudioManager).requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        // Uses the same ON_GOING id that UpdateNotificationReceiver later notifies with, so
        // updates replace this foreground notification.
        startForeground(ON_GOING, createPlayBackControls())

        // refuse to run under a different package name
        if ("com.ab.video.player.music" != packageName) {
            exitProcess(0)
        }
        // Set only after the checks above, so code reading isRunning sees true only once the
        // service is in the foreground.
        isRunning = true
    }


    /**
     * Runs when the app's task is swiped away: it stops BackgroundPlayer if running, then does the
     * same cleanup as onDestroy and takes down the foreground notification.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        try {
            if (BackgroundPlayer.isRunning) {
                stopService(Intent(applicationContext, BackgroundPlayer::class.java))
            }
        } catch (e: Exception) {
        }

        try {
            unregisterReceiver(musicReceiver)
        } catch (e: Exception) {
        }

        try {
            unregisterReceiver(updateReceiver)
        } catch (e: Exception) {
        }

        try {
            // The safe call covers a null player, since comparing to true treats null as not
            // playing.
            if (player?.isPlaying() == true)
                player!!.pause()
            player?.release()
            player = null
            currentPosition = -1
            isLandScape = false
            isRunning = false
            videoUri = null
            audioVideo = true
            isRepeat = REPEATON
            isOutSide = false
            pauseFromCall = false
            videos = null
            // Passing true also removes the notification, not just the foreground status.
            stopForeground(true)
        } catch (ignored: Exception) {
            Log.e("", "")
        }
        super.onTaskRemoved(rootIntent)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * START_NOT_STICKY means the system will not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

    /**
     * Handles ACTION_HEADSET_PLUG, where the "state" extra is 0 for unplugged and 1 for plugged,
     * and -1 is the fallback when it is absent.
     */
    private inner class MusicIntentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_HEADSET_PLUG) {
                when (intent.getIntExtra("state", -1)) {
                    0 -> {
                        try {
                            // The first unplugged report while headsetConnected is false is only
                            // recorded, such as the current state delivered when the receiver is
                            // registered; later unplugs pause playback.
                            if (!headsetConnected) {
                                headsetConnected = true
                                return
                            }
                            if (player != null)
                                if (player!!.isPlaying()) {
                                    player!!.pause()
                                    createPlayBackControls()
                                }
                        } catch (e: Exception) {
                        }
                    }

                    1 -> {
                        headsetConnected = true
                        Log.d("TAG", "Headset is plugged")
                    }
                    else -> Log.d("TAG", "I have no idea what the headset state is")
                }
            }
        }
    }


    /**
     * Builds the control notification from the current shared state: play or pause icon from the
     * player, thumbnail from the current video, and track-skip buttons only when isOutSide is
     * false.
     */
    private fun createPlayBackControls(): Notification {
        // refuse to run under a different package name
        if ("com.ab.video.player.music" != packageName) {
            exitProcess(0)
        }

        // Null when isOutSide is true or no video is selected (currentPosition -1); otherwise the
        // current video's thumbnail path, decoded as a file below.
        val thumbNail = if (isOutSide) null else
            if (currentPosition != -1)
                videos!![currentPosition].thumbnail
            else null


        // The package name doubles as the channel id, so repeated calls re-register the same
        // channel instead of creating new ones.
        val channel = packageName
        val notificationBuilder = Notification.Builder(this)
            .setTicker("Playing Video")
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(Notification.PRIORITY_MAX)
            .setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setCategory(Notification.CATEGORY_CALL)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channel,
                "VIDEO PLAYER",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Setting no sound keeps each notification update silent.
            notificationChannel.setSound(null, null)
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder.setChannelId(channel)
        }

        val views = RemoteViews(getPackageName(), R.layout.notification_layout)

        // Ongoing only while playing, so a paused or missing player leaves a notification the user
        // can dismiss.
        if (player != null)
            if (player!!.isPlaying()) {
                notificationBuilder.setOngoing(true)
                views.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_b)
            } else {
                notificationBuilder.setOngoing(false)
                views.setImageViewResource(R.id.play_pause, R.drawable.ic_play_b)
            }
        else {
            notificationBuilder.setOngoing(false)
            views.setImageViewResource(R.id.play_pause, R.drawable.ic_play_b)
        }

        if (thumbNail == null) views.setImageViewResource(
            R.id.image,
            R.drawable.ic_default_music
        ) else views.setImageViewBitmap(
            R.id.image,
            BitmapFactory.decodeFile(thumbNail)
        )

        // Each button gets its own request code so the five to seven PendingIntents stay separate
        // and FLAG_UPDATE_CURRENT does not merge them.
        views.setOnClickPendingIntent(R.id.rewind, generatePendingIntent(1, "rewind"))
        views.setOnClickPendingIntent(R.id.play_pause, generatePendingIntent(2, "play_pause"))
        views.setOnClickPendingIntent(R.id.forward, generatePendingIntent(3, "forward"))
        views.setOnClickPendingIntent(R.id.image, generatePendingIntent(4, "open_player"))
        views.setOnClickPendingIntent(R.id.close, generatePendingIntent(5, "close_player"))


        if (!isOutSide) {
            views.setOnClickPendingIntent(R.id.nextSong, generatePendingIntent(6, "next"))
            views.setOnClickPendingIntent(R.id.backSong, generatePendingIntent(7, "back"))
        } else {
            // Skip buttons are hidden when isOutSide is true, matching the missing thumbnail for
            // that case.
            views.setViewVisibility(R.id.nextSong, View.GONE)
            views.setViewVisibility(R.id.backSong, View.GONE)
        }

        notificationBuilder.setContent(views)
        return notificationBuilder.build()

    }

    /**
     * Wraps an action string in a broadcast PendingIntent; on Android O and later the intent
     * targets MediaButtonReceivers explicitly, since implicit broadcasts no longer reach manifest
     * receivers there.
     */
    private fun generatePendingIntent(reqCode: Int, action: String): PendingIntent {
        val intent = Intent()
        intent.action = action
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setClass(this, MediaButtonReceivers::class.java)
        }
        return PendingIntent.getBroadcast(
            this,
            reqCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Process-wide state shared with other classes, which lasts only as long as the process and is
     * reset by onDestroy and onTaskRemoved.
     */
    companion object {

        val ON_GOING = 1001  // uniquely identify the notification
        var player: Player? = null
        var currentPosition = -1
        var isLandScape = false
        var closeService = false
        var headsetConnected = false
        var videoUri: Uri? = null
        var audioVideo = true
        var isRunning = false
        var isOutSide = false

        /**
         * Holds one of REPEATOFF, REPEATON or REPEATONE; the default 1 is REPEATON.
         */
        var isRepeat = 1
        const val REPEATOFF = 0
        const val REPEATON = 1
        const val REPEATONE = 2
        var isPlaylist = false
        var playlistName: String? = null
        var pauseFromCall = false
        /**
         * Indexed by currentPosition when building the notification, so it must be non-null
         * whenever currentPosition is not -1 and isOutSide is false.
         */
        var videos: List<Video>? = null

    }
}
