/*
 * Drives the video and music player end to end under Robolectric. Each test seeds a temporary
 * media library through Host, launches the app, taps a row on the videos or audios page and then
 * works the PlayerActivity that the tap starts. PlayerHostTest holds the setup and the input
 * helpers, which send synthetic taps, scrolls and touches and advance the clock, and it stops
 * PlayerService after every test. PlayerJobsTest checks playback state through the static fields
 * of PlayerService and through the activity's views. Time moves only when a helper idles or
 * advances the main looper, so every timed assertion depends on the exact sum of the pass calls
 * before it.
 */
package com.ab.video.player.music

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ab.video.player.music.activities.PlayerActivity
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.host.Host
import com.ab.video.player.music.player.Player
import com.ab.video.player.music.utils.VerticalSeekBar
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.*
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pixplicity.easyprefs.library.Prefs
import com.tenclouds.gaugeseekbar.GaugeSeekBar
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The player's host: videos a (30 s), b (20 s), c (9 s); audios x (8 s), y (12 s). The player's activities read
 * System.currentTimeMillis() (the controls' hide time): instrumented, it follows the looper clock.
 */
@Config(instrumentedPackages = ["com.ab.video.player.music.activities"])
abstract class PlayerHostTest {
    /**
     * Each test gets a fresh directory, and the seeded media files live under it.
     */
    @get:Rule val tmp = TemporaryFolder()
    lateinit var host: Host

    @Before fun media() {
        // Each entry is a relative path, a tab and the duration in milliseconds; x also carries a
        // tab and an artist. The three Movies files are what the videos page lists, and the two
        // Music files are what the audios page lists.
        host = Host.media(tmp.root, "Movies/a.mp4\t30000", "Movies/b.mp4\t20000", "Movies/c.mp4\t9000",
            "Music/x.wav\t8000\tArtist", "Music/y.wav\t12000")
    }

    @After fun close() {
        // Stops the PlayerService that playing a row starts, then idles so the stop is handled
        // before the next test sets up.
        Host.app().stopService(Intent(Host.app(), PlayerService::class.java))
        host.idle()
    }

    /** Launches the app, opens page [tab] (2 videos, 3 audios), taps row [row]: the PlayerActivity it starts. */
    fun play(tab: Int, row: Int): PlayerActivity {
        val main = host.launch()
        // The switch is idled before the list is looked up, so the page has built its view by
        // then.
        main.setTab(tab)
        host.idle()
        // The videos page (tab 2) keeps its list under R.id.videos, while the audios page (tab 3)
        // uses R.id.recycler.
        val list = main.fragments[tab].requireView().findViewById<RecyclerView>(if (tab == 2) R.id.videos else R.id.recycler)
        // The row must already be laid out; a position without a holder gives null, and the !!
        // then fails the test.
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return next()
    }

    /**
     * Hands back the activity that the last start produced, and idles so that its setup and the
     * playback it triggers have run before the caller asserts.
     */
    fun next(): PlayerActivity = (Host.nextActivity()!!.get() as PlayerActivity).also { host.idle() }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that span;
     * timed hides, seeks and item ends happen only through this.
     */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Robolectric records which resource a drawable was built from, so icons can be compared with
     * R.drawable ids.
     */
    fun icon(a: Activity, id: Int) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Returns the names in the service's current queue, in queue order; it throws if no queue has
     * been set.
     */
    fun names() = PlayerService.videos!!.map { it.name }

    /** One touch event at [dt] ms after the gesture's start [t], on the activity (or [v]). */
    fun touch(a: Activity, action: Int, x: Float, y: Float, t: Long, dt: Long = 0, v: View? = null) =
        MotionEvent.obtain(t, t + dt, action, x, y, 0).let { v?.dispatchTouchEvent(it) ?: a.dispatchTouchEvent(it) }

    /**
     * Sends a single tap at (100, 200) lasting 50 ms, then 400 ms of looper time so that delayed
     * tap handling runs before the caller checks. screen() counts those 400 ms in its hide timing.
     */
    fun tap(a: Activity) {
        val t = SystemClock.uptimeMillis()
        touch(a, MotionEvent.ACTION_DOWN, 100f, 200f, t)
        touch(a, MotionEvent.ACTION_UP, 100f, 200f, t, 50)
        pass(400)
    }

    /**
     * Sends a one-step drag from (x, 250) by (dx, dy) over 40 ms. The x value picks the half of
     * the screen, which gestures() uses to tell the brightness drag (x 60) from the volume drag (x
     * 260).
     */
    fun scroll(a: Activity, x: Float, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        touch(a, MotionEvent.ACTION_DOWN, x, 250f, t)
        touch(a, MotionEvent.ACTION_MOVE, x + dx, 250f + dy, t, 20)
        touch(a, MotionEvent.ACTION_UP, x + dx, 250f + dy, t, 40)
        host.idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest : PlayerHostTest() {

    @Test fun tapVideoPlaysSortedLibraryInForegroundService() {
        // With these prefs the library comes out as c, b, a. That is the order both a descending
        // name sort and an ascending duration sort give, so row 1 is b and the queue keeps that
        // order.
        Prefs.putInt("type", 1)
        Prefs.putBoolean("order", true)
        val a = play(2, 1)
        val service = host.service(PlayerService::class.java)!!
        // A service started in the foreground leaves its notification on the shadow.
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertEquals(listOf("c.mp4", "b.mp4", "a.mp4"), names())
        assertEquals(1, PlayerService.currentPosition)
        assertTrue(PlayerService.player!!.isPlaying())
        assertEquals("b.mp4", text(a, R.id.mediaName))
        // The 20000 ms duration is shown as minutes and seconds.
        assertEquals("00:20", text(a, R.id.totalTime))
    }

    @Test fun transport() {
        // No sort prefs are set here; row 0 of the audios page is x, and the queue holds both
        // audios.
        val a = play(3, 0)
        val player = PlayerService.player!!
        assertEquals(listOf("x.wav", "y.wav"), names())
        click(a, R.id.playPause)
        assertFalse(player.isPlaying())
        assertEquals(R.drawable.ic_play_b, icon(a, R.id.playPause))
        click(a, R.id.playPause)
        assertTrue(player.isPlaying())
        assertEquals(R.drawable.ic_pause_b, icon(a, R.id.playPause))
        // drag the seek bar's thumb to its middle
        val bar = a.findViewById<SeekBar>(R.id.seekBar)
        val t = SystemClock.uptimeMillis()
        // A press and a release at the bar's centre are dispatched to the bar itself, with no move
        // in between.
        touch(a, MotionEvent.ACTION_DOWN, bar.width / 2f, bar.height / 2f, t, v = bar)
        touch(a, MotionEvent.ACTION_UP, bar.width / 2f, bar.height / 2f, t, 30, v = bar)
        host.idle()
        // x lasts 8000 ms, so the middle is about 4000; the 3000..5000 range tolerates the track
        // not spanning the full view width.
        assertTrue(bar.progress in 3000..5000)
        // On release, the player is seeked to exactly the bar's value.
        assertEquals(bar.progress.toLong(), player.currentPosition())
        // past 5 s, previous restarts the item
        pass(2000)
        // The 2000 ms pass takes playback from about 4 s to about 6 s, past the 5 s mark, so back
        // seeks x to its start instead of changing item.
        click(a, R.id.back)
        host.idle()
        assertEquals(0, PlayerService.currentPosition)
        assertTrue(player.currentPosition() < 100)
        click(a, R.id.next)
        host.idle()
        assertEquals("y.wav", text(a, R.id.mediaName))
        assertEquals("00:12", text(a, R.id.totalTime))
        // y has only just started, well under 5 s, so back steps to the previous item instead of
        // restarting y.
        click(a, R.id.back)
        host.idle()
        assertEquals("x.wav", text(a, R.id.mediaName))
        // repeat cycles all > one > all for audio
        assertEquals(1, PlayerService.isRepeat)
        click(a, R.id.repeat)
        assertEquals(2, PlayerService.isRepeat)
        assertEquals(R.drawable.ic_repeat_one, icon(a, R.id.repeat))
        click(a, R.id.repeat)
        assertEquals(1, PlayerService.isRepeat)
        assertEquals(R.drawable.ic_repeat, icon(a, R.id.repeat))
        // repeat all: the end of the last item plays the first
        click(a, R.id.next)
        host.idle()
        pass(12500)
        assertEquals(0, PlayerService.currentPosition)
        assertEquals("x.wav", text(a, R.id.mediaName))
        assertTrue(player.isPlaying())
    }

    @Test fun screen() {
        // Plays row 0 of the videos page, with no sort prefs set.
        val a = play(2, 0)
        val controller = a.findViewById<View>(R.id.controller)
        // a tap shows the controls, a second hides them, and shown they hide after 3 s
        tap(a)
        assertEquals(View.VISIBLE, controller.visibility)
        tap(a)
        assertEquals(View.GONE, controller.visibility)
        tap(a)
        // The third tap's 400 ms plus 2500 ms makes 2900 ms, which is under the 3 s hide; 600 ms
        // more makes 3500 ms, and by then the controls are gone.
        pass(2500)
        assertEquals(View.VISIBLE, controller.visibility)
        pass(600)
        assertEquals(View.GONE, controller.visibility)
        // resize modes with their labels
        val view = a.findViewById<PlayerView>(R.id.playerView)
        val modes = listOf(RESIZE_MODE_FIT, RESIZE_MODE_ZOOM, RESIZE_MODE_FILL, RESIZE_MODE_FIXED_HEIGHT, RESIZE_MODE_FIXED_WIDTH)
        // Each click on the scale button steps one mode along, starting at FIT, and shows the
        // matching label in the info text.
        for ((i, label) in listOf("FIT", "CROP", "STRETCH", "FIT HEIGHT", "FIT WIDTH").withIndex()) {
            click(a, R.id.scale)
            assertEquals(label, text(a, R.id.infoText))
            assertEquals(modes[i], view.resizeMode)
        }
        // pinch: two fingers spread from 240 to 300 px zoom the picture 1.25x
        val surface = view.videoSurfaceView
        val pad = a.findViewById<View>(R.id.gestureDetector)
        val t = SystemClock.uptimeMillis()
        // The pointer spans are 200 px when the second finger goes down, 240 px at the first move
        // and 300 px at the second; 300 / 240 = 1.25, so the zoom is measured from the first move.
        pinch(pad, MotionEvent.ACTION_DOWN, t, 60f)
        // (1 shl 8) puts pointer index 1 into the action's pointer-index bits, so the event marks
        // the second finger as the one going down.
        pinch(pad, MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), t, 60f, 260f)
        pinch(pad, MotionEvent.ACTION_MOVE, t, 40f, 280f)
        pinch(pad, MotionEvent.ACTION_MOVE, t, 10f, 310f)
        assertEquals(1.25f, surface.scaleX, 0.01f)
        pinch(pad, MotionEvent.ACTION_POINTER_UP or (1 shl 8), t, 10f, 310f)
        pinch(pad, MotionEvent.ACTION_UP, t, 10f)
        // rotate
        click(a, R.id.rotationB)
        // The first click turns the screen to sensor landscape, and the second turns it back to
        // sensor portrait.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.requestedOrientation)
        click(a, R.id.rotationB)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.requestedOrientation)
        // lock: controls hidden, taps ignored, Back only warns; unlock shows them
        ((a.findViewById<ViewGroup>(R.id.topBar).getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        assertEquals(View.GONE, controller.visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.lockedBLayout).visibility)
        tap(a)
        assertEquals(View.GONE, controller.visibility)
        // While locked, Back only shows the message in the info text and leaves the activity open.
        a.onBackPressed()
        assertEquals("Unlock The Screen First", text(a, R.id.infoText))
        assertFalse(a.isFinishing)
        // The unlock control is the first child of the locked layout.
        a.findViewById<ViewGroup>(R.id.lockedBLayout).getChildAt(0).performClick()
        assertEquals(View.VISIBLE, controller.visibility)
    }

    /**
     * Builds one event that carries every pointer, with ids from 0 upward, each at y 200 and its
     * given x. The gesture starts at t and this event is stamped 20 ms later; meta state, button
     * state, device, edge flags, source and flags are all zero, and precision is 1.
     */
    private fun pinch(v: View, action: Int, t: Long, vararg xs: Float) {
        val props = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 200f } }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, action, xs.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test fun gestures() {
        val audio = Host.app().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Setting the volume to half and the brightness to 102 gives the drags a known starting
        // point.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0)
        Settings.System.putInt(Host.app().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 102)
        val a = play(2, 0)
        val player = PlayerService.player!!
        // left half, finger down: brightness, from the system's
        scroll(a, 60f, 0f, 60f)
        // 102 of 255 is 0.40; the 60 px downward drag lowers it to 0.385, and the label shows the
        // percentage truncated, 38.
        assertEquals("Brightness 38", text(a, R.id.infoText))
        assertEquals(0.385f, a.window.attributes.screenBrightness, 0.001f)
        // right half, finger down: volume
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max - 1
        scroll(a, 260f, 0f, 60f)
        assertEquals("Volume " + volume.toInt(), text(a, R.id.infoText))
        assertEquals((volume / 100 * max).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // double tap pauses and plays
        for (playing in listOf(false, true)) {
            val t = SystemClock.uptimeMillis()
            touch(a, MotionEvent.ACTION_DOWN, 100f, 200f, t)
            touch(a, MotionEvent.ACTION_UP, 100f, 200f, t, 50)
            touch(a, MotionEvent.ACTION_DOWN, 100f, 200f, t + 150)
            touch(a, MotionEvent.ACTION_UP, 100f, 200f, t + 150, 50)
            pass(400)
            assertEquals(playing, player.isPlaying())
        }
        // horizontal scroll to the right seeks 1 s on
        click(a, R.id.playPause)
        val at = player.currentPosition()
        // A 60 px drag to the right seeks exactly 1000 ms, and the info text shows the new time.
        scroll(a, 100f, 60f, 0f)
        assertEquals(at + 1000, player.currentPosition())
        assertEquals(a.milliToTime(at + 1000), text(a, R.id.infoText))
        // long press opens the queue sheet
        val t = SystemClock.uptimeMillis()
        // Holding for 800 ms before release makes this a long press, and the 500 ms after it lets
        // the sheet finish expanding.
        touch(a, MotionEvent.ACTION_DOWN, 100f, 200f, t)
        pass(800)
        touch(a, MotionEvent.ACTION_UP, 100f, 200f, t, 800)
        pass(500)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(a.findViewById<View>(R.id.bottomSheet)).state)
    }

    @Test fun equalizer() {
        val a = play(3, 0)
        // The 600 ms pass lets the options panel come into view.
        click(a, R.id.equalizerB)
        pass(600)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.optionView).visibility)
        val bands = listOf(R.id.seek1, R.id.seek2, R.id.seek3, R.id.seek4, R.id.seek5).map { a.findViewById<VerticalSeekBar>(it) }
        assertEquals(listOf("30Hz to 120Hz", "120Hz to 460Hz", "460Hz to 1kHz", "1kHz to 7kHz", "7kHz to 20kHz"),
            listOf(R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5).map { text(a, it) })
        // touch the first band slider near its top
        val band = bands[0]
        val t = SystemClock.uptimeMillis()
        // The touch lands a fifth of the way down the vertical bar, near its top, which gives a
        // progress above 60 of 100.
        touch(a, MotionEvent.ACTION_DOWN, band.width / 2f, band.height / 5f, t, v = band)
        touch(a, MotionEvent.ACTION_UP, band.width / 2f, band.height / 5f, t, 30, v = band)
        // Progress 0..100 maps to -1500..1500; for example, progress 80 gives -1500 + 2400 = 900.
        // That level is both saved as band0 and applied to band 0.
        val level = -1500 + 3000 * band.progress / 100
        assertTrue(band.progress > 60)
        assertEquals(level, Prefs.getInt("band0", 0))
        assertEquals(level.toShort(), PlayerService.player!!.equalizer!!.getBandLevel(0))
        // touch the bass gauge at three o'clock: 225 of its 270 degrees
        val gauge = a.findViewById<GaugeSeekBar>(R.id.seek6)
        // Only a press is sent, at the gauge's right edge and half its height; 225 of 270 degrees
        // is 0.833, which is stored as 833.
        touch(a, MotionEvent.ACTION_DOWN, gauge.width.toFloat(), gauge.height / 2f, t, v = gauge)
        assertEquals(833, Prefs.getInt("bass", 0))
        // a new player reads them back
        val next = Player(a, PlayerView(a))
        next.enableEqualizer(true)
        next.enableBass(true)
        assertEquals(level.toShort(), next.equalizer!!.getBandLevel(0))
        assertEquals(833.toShort(), next.bassBoost!!.roundedStrength)
        next.release()
        // a tap on the Classical preset moves the band sliders to its levels
        a.findViewById<ViewGroup>(R.id.presetsLayout).getChildAt(1).performClick()
        // In the same mapping, progress 66 stands for 480 and 43 stands for -210.
        assertEquals(listOf(66, 60, 43, 63, 63), bands.map { it.progress })
    }

    @Test fun queueSheet() {
        val a = play(2, 0)
        // The playlist button opens the bottom sheet, and the 500 ms pass lets it reach the
        // expanded state.
        click(a, R.id.playlistB)
        pass(500)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(a.findViewById<View>(R.id.bottomSheet)).state)
        val list = a.findViewById<RecyclerView>(R.id.recycler)
        // The sheet lists the whole queue, which is the three videos.
        assertEquals(3, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("b.mp4", row.findViewById<TextView>(R.id.name).text.toString())
        // Choosing a queue row starts a new PlayerActivity at that position.
        row.performClick()
        val b = next()
        assertEquals(1, PlayerService.currentPosition)
        assertEquals("b.mp4", text(b, R.id.mediaName))
        assertEquals("00:20", text(b, R.id.totalTime))
    }
}
