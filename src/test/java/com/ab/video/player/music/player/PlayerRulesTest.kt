/*
 * Starts playback through helpers inherited from PlayerHostTest, then checks the player's rules by
 * reading PlayerService's static fields, the activity's views and Prefs. The first test crosses
 * the list's ends and steps through the repeat modes until repeat off finishes the activity and
 * drops the player. The second checks the time text and the bounds on seeking in an item whose
 * last position is 29999 ms. The third checks how equalizer levels and slider positions convert in
 * both directions.
 */
package com.ab.video.player.music.player

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.ab.video.player.music.PlayerHostTest
import com.ab.video.player.music.R
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.utils.VerticalSeekBar
import com.pixplicity.easyprefs.library.Prefs
import com.tenclouds.gaugeseekbar.GaugeSeekBar
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest : PlayerHostTest() {

    @Test fun wrapAndRepeatRules() {
        val a = play(2, 0)
        assertEquals(listOf("a.mp4", "b.mp4", "c.mp4"), names())
        // previous from the first wraps to the last, next from the last to the first
        click(a, R.id.back)
        host.idle()
        assertEquals("c.mp4", text(a, R.id.mediaName))
        click(a, R.id.next)
        host.idle()
        assertEquals("a.mp4", text(a, R.id.mediaName))
        // a video's repeat cycles all > one > off > all
        for ((mode, icon) in listOf(2 to R.drawable.ic_repeat_one, 0 to R.drawable.ic_repeat_disable, 1 to R.drawable.ic_repeat)) {
            click(a, R.id.repeat)
            assertEquals(mode, PlayerService.isRepeat)
            assertEquals(icon, icon(a, R.id.repeat))
        }
        // repeat one replays the item
        click(a, R.id.repeat)
        // 30500 ms runs past the item's end, which the seek checks below place at 29999 ms.
        pass(30500)
        assertEquals(0, PlayerService.currentPosition)
        assertTrue(PlayerService.player!!.currentPosition() < 1000)
        assertTrue(PlayerService.player!!.isPlaying())
        // repeat off stops the service and closes the player
        click(a, R.id.repeat)
        pass(30500)
        host.idle()
        assertTrue(a.isFinishing)
        assertNull(PlayerService.player)
        assertFalse(PlayerService.isRunning)
        // and the released player's progress updates stop
        pass(5000)
        // Duration.ZERO here means the main looper has nothing left queued.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test fun timeAndSeekBounds() {
        val a = play(2, 0)
        // null gives the hour form, and below an hour only minutes and seconds show. Milliseconds
        // are cut, not rounded: 999 is 00:00, and 3723000 is 1 h 2 min 3 s.
        assertEquals("00:00:00", a.milliToTime(null))
        assertEquals("00:00", a.milliToTime(999))
        assertEquals("00:59", a.milliToTime(59999))
        assertEquals("59:59", a.milliToTime(3599999))
        assertEquals("01:02:03", a.milliToTime(3723000))
        click(a, R.id.playPause)
        val p = PlayerService.player!!
        fun at(expected: Long, act: () -> Unit) {
            act()
            host.idle()
            assertEquals(expected, p.currentPosition())
        }
        at(29999) { p.seekTo(29999) }
        // Targets past either end, 30000 and then -1, leave the position at 29999.
        at(29999) { p.seekTo(30000) }
        at(29999) { p.seekTo(-1) }
        at(0) { p.seekTo(0) }
        at(20000) { p.seekTo(20000) }
        // The default step is 10000 ms and is taken only if it lands inside the item: from 20000
        // it would reach 30000, so the position stays, while 19999 moves to 29999. rewind likewise
        // refuses to reach 0, so 10000 stays and 10001 drops to 1.
        at(20000) { p.forward() }
        at(19999) { p.seekTo(19999) }
        at(29999) { p.forward() }
        at(10000) { p.seekTo(10000) }
        at(10000) { p.rewind() }
        at(10001) { p.seekTo(10001) }
        at(1) { p.rewind() }
        at(1001) { p.forward(1000) }
        at(1) { p.rewind(1000) }
    }

    @Test fun bandLevelMappingBothWays() {
        val a = play(3, 0)
        click(a, R.id.equalizerB)
        val p = PlayerService.player!!
        assertEquals(-1500, p.MIN)
        assertEquals(1500, p.MAX)
        p.setBassStrength(500)
        // the Pop preset's levels -100, 200, 500, 100, -200 move the sliders to (level - MIN) * 100 / (MAX - MIN)
        // and the gauge to strength / 1000
        a.findViewById<ViewGroup>(R.id.presetsLayout).getChildAt(8).performClick()
        val bands = listOf(R.id.seek1, R.id.seek2, R.id.seek3, R.id.seek4, R.id.seek5).map { a.findViewById<VerticalSeekBar>(it) }
        assertEquals(listOf(46, 56, 66, 53, 43), bands.map { it.progress })
        assertEquals(0.5f, a.findViewById<GaugeSeekBar>(R.id.seek6).progress, 0.001f)
        // and the slider's listener maps back MIN + (MAX - MIN) * progress / 100 into the settings
        assertEquals(listOf(-120, 180, 480, 90, -210), (0..4).map { Prefs.getInt("band$it", 9) })
        // 33 maps to -1500 + 990 = -510, which must reach both Prefs and the Equalizer band.
        bands[2].progress = 33
        assertEquals(-510, Prefs.getInt("band2", 9))
        assertEquals((-510).toShort(), p.equalizer!!.getBandLevel(2))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.optionView).visibility)
    }
}
