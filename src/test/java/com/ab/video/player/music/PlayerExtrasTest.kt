/*
 * Robolectric tests for features of the player that a library row opens, and for the PlayerService
 * and BackgroundPlayer services behind it. Before each test there are two 60-second videos and one
 * audio, and MainActivity is launched; play() taps a row and returns the controller of the
 * PlayerActivity it starts. After each test PlayerService is stopped so its state does not reach
 * the next test. Most checks go through the static PlayerService.player: a row click opens the
 * player, the service holds the playback, and its notification and floating window act on that
 * same player. The tests cover snapshots, favourites, background play, notification buttons,
 * headset and audio-focus pauses, the floating window and the now-playing button.
 */
package com.ab.video.player.music

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.activities.OutSidePlayerActivity
import com.ab.video.player.music.activities.PlayerActivity
import com.ab.video.player.music.application.App
import com.ab.video.player.music.background.BackgroundPlayer
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.host.Host
import com.ab.video.player.music.shareddatabase.Playlists
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerExtrasTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var host: Host
    private lateinit var main: MainActivity

    /**
     * Runs before every test: three 60000 ms files and a launched MainActivity.
     */
    @Before fun start() {
        host = Host.media(tmp.root, "Movies/a.mp4\t60000", "Movies/b.mp4\t60000", "Music/x.wav\t60000\tArtist")
        main = host.launch()
    }

    /**
     * Looks the name up among the stored videos, then audios, and returns the first match's id; an
     * unknown name throws.
     */
    private fun id(name: String) = MediaHelper((Host.app() as App).daoSession).let { it.videos + it.audios }.first { it.name == name }.id

    @After fun stop() {
        // Stops the service and idles so its teardown runs before the next test.
        Host.app().stopService(Intent(Host.app(), PlayerService::class.java)); host.idle()
    }

    /** Taps the row named name on page (2 videos, 3 audios) and builds the PlayerActivity it starts. */
    private fun play(name: String, page: Int = 2, list: Int = R.id.videos): ActivityController<Activity> {
        // Idling after the tab switch lets the page load its rows before one is looked up.
        main.setTab(page); host.idle()
        val rv = main.fragments[page].requireView().findViewById<RecyclerView>(list)
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.name).text == name }.performClick()
        // The row click starts an activity, which Host.nextActivity() builds; idling then lets
        // playback start.
        val player = Host.nextActivity()!!
        host.idle()
        return player
    }

    // Job 14: the snapshot button saves the video frame to DCIM and adds it to MediaStore images.
    @Test fun snapshot() {
        val p = play("a.mp4").get()
        // Without storage permission, the first tap only asks for it.
        p.findViewById<View>(R.id.snapshotB).performClick()
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(p).lastRequestedPermission.requestedPermissions.single())
        Host.grant(WRITE_EXTERNAL_STORAGE)
        val tv = p.findViewById<PlayerView>(R.id.playerView).videoSurfaceView as TextureView
        // On a device the hardware renderer gives a shown TextureView its SurfaceTexture; Robolectric draws
        // no hardware layers (in NATIVE graphics mode neither), so getBitmap() would return null. Give it one.
        assertFalse(tv.isAvailable)
        // Texture name 0 is enough for the second tap to have a surface texture to read a bitmap
        // from.
        tv.setSurfaceTexture(SurfaceTexture(0))
        p.findViewById<View>(R.id.snapshotB).performClick()
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Exactly one file is written to DCIM.
        val jpg = dcim.listFiles()!!.single()
        // The name is a four-digit field and five two-digit fields joined by underscores, ending
        // in .jpg.
        assertTrue(jpg.name.matches(Regex("\\d{4}(_\\d\\d){5}\\.jpg")))
        assertTrue(jpg.length() > 0)
        p.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The MediaStore row's DATA column holds the saved file's path.
            assertEquals(jpg.path, it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)))
        }
        assertEquals("Screenshot Captured", ShadowToast.getTextOfLatestToast())
    }

    // Job 15: the player's favourite button adds the audio, then the video, once.
    @Test fun favourite() {
        // Audio first, then a video, each from its own page and list.
        for ((name, page, list) in listOf(Triple("x.wav", 3, R.id.recycler), Triple("a.mp4", 2, R.id.videos))) {
            val p = play(name, page, list).get()
            val info = p.findViewById<TextView>(R.id.infoText)
            p.findViewById<View>(R.id.favourite).performClick()
            assertEquals("Added to Favourite", info.text.toString())
            p.findViewById<View>(R.id.favourite).performClick()
            // The second tap reports a duplicate instead of adding again.
            assertEquals("Already Exists in Favourite", info.text.toString())
        }
        assertEquals(listOf(id("x.wav")), Playlists.getFavAudio())
        // Each list holds one id, so the repeated taps added nothing.
        assertEquals(listOf(id("a.mp4")), Playlists.getFavVideo())
    }

    // Job 16: background play keeps a video playing after leaving; audio always continues.
    @Test fun backgroundPlay() {
        var c = play("x.wav", 3, R.id.recycler)
        // Pausing the audio's player activity does not stop playback.
        c.pause()
        assertTrue(playing())
        c.resume().get().onBackPressed(); host.idle()
        assertTrue(playing())
        // Back from the player returns to MainActivity.
        assertTrue(Host.nextActivity()!!.get() is MainActivity)

        c = play("a.mp4")
        c.pause()
        // A video, by contrast, pauses with its activity.
        assertFalse(playing())
        c.resume()
        // Restarts playback paused above before turning on background play.
        c.get().findViewById<View>(R.id.playPause).performClick()
        c.get().findViewById<View>(R.id.backgroundPlayB).performClick()
        assertEquals("Background Play Enabled", c.get().findViewById<TextView>(R.id.infoText).text.toString())
        c.pause()
        assertTrue(playing())
        // Even after the activity is destroyed, playback continues and the service keeps running.
        c.resume().get().onBackPressed(); c.pause().stop().destroy(); host.idle()
        assertTrue(playing())
        assertTrue(Host.nextActivity()!!.get() is MainActivity)
        assertTrue(PlayerService.isRunning)
    }

    private fun playing() = PlayerService.player!!.isPlaying()
    private fun pos() = PlayerService.player!!.currentPosition()

    /** PlayerService's foreground notification as shown; tap() taps one of its buttons. */
    private fun notification(): View = shadowOf(Host.app().getSystemService(NotificationManager::class.java))
        .getNotification(PlayerService.ON_GOING).contentView.apply(Host.app(), FrameLayout(Host.app()))

    /**
     * Reads which drawable resource the play/pause button shows.
     */
    private fun icon() = shadowOf(notification().findViewById<ImageView>(R.id.play_pause).drawable).createdFromResId

    private fun tap(button: Int) {
        val v = notification()
        v.findViewById<View>(button).performClick() // its PendingIntent's broadcast reaches MediaButtonReceivers
        host.idle()
    }

    // Job 16: the notification's buttons act on the player; headset unplug and audio focus loss pause.
    @Test fun notificationAndInterruptions() {
        // the headset is plugged in when playback starts
        PlayerService.headsetConnected = false
        // A sticky broadcast stays available to receivers registered later, so the player sees the
        // plugged state.
        Host.app().sendStickyBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1))
        play("a.mp4")
        tap(R.id.forward); tap(R.id.forward); tap(R.id.rewind)
        // Two forwards and one rewind net +10 s, within 100 ms.
        assertEquals(10000.0, pos().toDouble(), 100.0)
        tap(R.id.play_pause)
        assertFalse(playing())
        assertEquals(R.drawable.ic_play_b, icon())
        tap(R.id.play_pause)
        assertTrue(playing())
        assertEquals(R.drawable.ic_pause_b, icon())
        // nextSong moves the queue index from 0 to 1, backSong moves it back.
        tap(R.id.nextSong)
        assertEquals(1, PlayerService.currentPosition)
        tap(R.id.backSong)
        assertEquals(0, PlayerService.currentPosition)

        // Unplugging, state 0, pauses playback.
        Host.app().sendBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0)); host.idle()
        assertFalse(playing())
        PlayerService.player!!.play()
        // The listener from the last audio focus request is called directly.
        val focus = shadowOf(Host.app().getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        // A transient loss pauses and a later gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(playing())
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(playing())

        // The image opens PlayerActivity; close returns to MainActivity, stops the service and
        // clears the player.
        tap(R.id.image)
        assertTrue(Host.nextActivity()!!.get() is PlayerActivity)
        tap(R.id.close)
        assertTrue(Host.nextActivity()!!.get() is MainActivity)
        host.idle()
        assertFalse(PlayerService.isRunning)
        assertNull(PlayerService.player)
    }

    // Job 17: the floating player window: drag, double-tap header, play/pause, -/+10 s, open, close.
    @Test fun floatingPlayer() {
        // Without overlay permission, the button opens the overlay settings and starts no floating
        // player.
        play("a.mp4").get().findViewById<View>(R.id.floatingB).performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(Host.app()).nextStartedActivity.action)
        assertNull(host.service(BackgroundPlayer::class.java))
        var c = play("a.mp4")
        ShadowSettings.setCanDrawOverlays(true)
        c.get().findViewById<View>(R.id.floatingB).performClick()
        // With permission, the activity finishes as the floating window takes over.
        assertTrue(c.get().isFinishing)
        c.pause().stop().destroy(); host.idle()
        var bg = host.service(BackgroundPlayer::class.java)
        val w = bg.window!!
        val header = w.findViewById<View>(R.id.move)
        // Drags from (100, 10) to (150, 90); the window moves by that delta, 50 and 80, from a
        // start of 0, 0.
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, 100f, 10f), Triple(MotionEvent.ACTION_MOVE, 150f, 90f)))
            header.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)) // on the header's empty middle
        val lp = w.layoutParams as WindowManager.LayoutParams
        assertEquals(50 to 80, lp.x to lp.y)
        // Two clicks count as a double tap, which hides the controls; another pair shows them
        // again.
        header.performClick(); header.performClick()
        assertEquals(View.GONE, w.findViewById<View>(R.id.controls).visibility)
        header.performClick(); header.performClick()
        assertEquals(View.VISIBLE, w.findViewById<View>(R.id.controls).visibility)
        val was = playing()
        w.findViewById<View>(R.id.media_button).performClick()
        // The media button toggles playback whichever state it was in.
        assertEquals(!was, playing())
        // Two forwards and one back net +10 s, as with the notification.
        for (b in listOf(R.id.media_forword, R.id.media_forword, R.id.media_back)) {
            w.findViewById<View>(b).performClick(); host.idle()
        }
        assertEquals(10000.0, pos().toDouble(), 100.0)
        w.findViewById<View>(R.id.gotoActivity).performClick(); host.idle()
        c = Host.nextActivity()!!
        assertTrue(c.get() is PlayerActivity)
        // Opening the activity from the window stops BackgroundPlayer.
        assertFalse(BackgroundPlayer.isRunning)
        c.get().findViewById<View>(R.id.floatingB).performClick(); host.idle()
        bg = host.service(BackgroundPlayer::class.java)
        bg.window!!.findViewById<View>(R.id.close_window).performClick(); host.idle()
        // Close stops the floating player and clears the shared player too.
        assertFalse(BackgroundPlayer.isRunning)
        assertNull(PlayerService.player)
        // restarted (sticky) with no player, close still closes
        Host.app().startService(Intent(Host.app(), BackgroundPlayer::class.java)); host.idle()
        // Even with no player, close still stops the service.
        host.service(BackgroundPlayer::class.java).window!!.findViewById<View>(R.id.close_window).performClick(); host.idle()
        assertFalse(BackgroundPlayer.isRunning)
    }

    // Job 18: MainActivity's now-playing button shows while something plays and reopens its player,
    // the outside player too (as does the notification's image, which then has no previous/next).
    @Test fun nowPlaying() {
        // Before anything plays, the now-playing button is hidden.
        assertTrue((main.findViewById<View>(R.id.currentPlay) as FloatingActionButton).isOrWillBeHidden)
        play("x.wav", 3, R.id.recycler).get().onBackPressed()
        val m = Host.nextActivity()!!
        val now = m.get().findViewById<FloatingActionButton>(R.id.currentPlay)
        assertTrue(now.isOrWillBeShown)
        // The shown button reopens PlayerActivity for the playing audio.
        now.performClick()
        assertTrue(Host.nextActivity()!!.get() is PlayerActivity)
        val file = Uri.fromFile(File(host.folder, "Movies/a.mp4"))
        // Opening a file from outside replaces what plays.
        Robolectric.buildActivity(OutSidePlayerActivity::class.java, Intent(Intent.ACTION_VIEW, file)).setup(); host.idle()
        // Pausing and resuming MainActivity refreshes the button, which now leads to the outside
        // player.
        m.pause().resume()
        now.performClick()
        assertTrue(Host.nextActivity()!!.get() is OutSidePlayerActivity)
        // For outside playback the notification hides its next button.
        assertEquals(View.GONE, notification().findViewById<View>(R.id.nextSong).visibility)
        tap(R.id.image)
        assertTrue(Host.nextActivity()!!.get() is OutSidePlayerActivity)
        PlayerService.player!!.pause()
        m.pause().resume()
        // Once playback is paused, resuming MainActivity hides the button.
        assertTrue(now.isOrWillBeHidden)
    }
}
