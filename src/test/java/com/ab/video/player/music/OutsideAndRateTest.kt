/*
 * Robolectric tests for OutSidePlayerActivity, which plays a video handed over by another app
 * through ACTION_VIEW, and for MainActivity's back-press dialogs, privacy policy screen and ad
 * layout. The outside player test resolves its intent through the package manager and then drives
 * gestures and buttons. It checks results through the static PlayerService.player, which noPlayer
 * resets before each test. The rate tests walk a chain of dialogs in which a click acts on the
 * most recently shown one: back opens the first dialog, Rate opens the stars dialog, and the
 * chosen rating decides between a store intent and a feedback mail.
 */
package com.ab.video.player.music

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.activities.OutSidePlayerActivity
import com.ab.video.player.music.activities.PrivacyPolicyActivity
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.host.Host
import com.ab.video.player.music.utils.Helper
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OutsideAndRateTest {
    /**
     * A fresh root directory for each test's media files.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    // PlayerService keeps its player in statics, which outlive a test in Robolectric's sandbox.
    @Before
    fun noPlayer() {
        PlayerService.player = null
        PlayerService.isRunning = false
        PlayerService.isOutSide = false
    }

    /**
     * The first argument is the gesture's down time and the second is this event's time; metaState
     * is 0, and the event goes through dispatchTouchEvent like a real touch.
     */
    private fun OutSidePlayerActivity.touch(down: Long, at: Long, action: Int, x: Float, y: Float) =
        dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0))

    /**
     * Always acts on the latest dialog, so dialogs must be opened in the order the test expects.
     */
    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * Moves the main looper's clock ahead, running every task due within that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun opensVideoFromAnotherApp() {
        // A 600000 ms clip (10 minutes) keeps the 10-second seeks below well inside the clip.
        val host = Host.media(tmp.root, "Movies/My Clip.mp4\t600000")
        // The system brightness starts at 102 of 255, i.e. 0.4, which the dimming check below
        // compares against.
        Settings.System.putInt(Host.app().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 102)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(tmp.root, "Movies/My Clip.mp4")), "video/*")
        // Shows that the manifest's filter routes a video view intent to OutSidePlayerActivity.
        val info = Host.app().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!!.activityInfo
        assertEquals(OutSidePlayerActivity::class.java.name, info.name)
        // The resolved class name makes the intent explicit before the activity is built.
        val out = Robolectric.buildActivity(OutSidePlayerActivity::class.java, intent.setClassName(info.packageName, info.name)).setup().get()
        // Lets the player service start and the player begin.
        host.idle()
        assertTrue(host.service(PlayerService::class.java) != null && PlayerService.isOutSide)
        assertTrue(PlayerService.player!!.isPlaying())
        assertEquals("My Clip.mp4", out.findViewById<TextView>(R.id.mediaName).text.toString())
        val text = out.findViewById<TextView>(R.id.infoText)

        // a vertical scroll up on the right half sets the volume
        val x = Helper.getScreenWidth() * 0.75f
        // Three-quarters of the screen width lies in the right half.
        var t = SystemClock.uptimeMillis()
        out.touch(t, t, MotionEvent.ACTION_DOWN, x, 600f)
        // Three moves of 40 px up each, 20 ms apart, 120 px in all.
        for (i in 1..3) out.touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 600f - 40 * i)
        out.touch(t, t + 80, MotionEvent.ACTION_UP, x, 480f)
        // The info text is passed as the failure message so a mismatch shows what was displayed.
        assertTrue(text.text.toString(), text.text.matches(Regex("Volume \\d+")) && text.visibility == View.VISIBLE)
        // a scroll down on the left half dims from the system brightness
        t = SystemClock.uptimeMillis()
        // x / 3 is a quarter of the width, in the left half, and the finger moves down by 120 px.
        out.touch(t, t, MotionEvent.ACTION_DOWN, x / 3, 480f)
        for (i in 1..3) out.touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, x / 3, 480f + 40 * i)
        out.touch(t, t + 80, MotionEvent.ACTION_UP, x / 3, 600f)
        assertTrue(out.window.attributes.screenBrightness < 0.4f)
        // One idle second lets playback advance, which the p0 check below relies on.
        idle(1000)

        // a double tap pauses
        t = SystemClock.uptimeMillis()
        // The two taps start 150 ms apart, close enough to count as a double tap.
        out.touch(t, t, MotionEvent.ACTION_DOWN, x, 300f)
        out.touch(t, t + 50, MotionEvent.ACTION_UP, x, 300f)
        out.touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, 300f)
        out.touch(t + 150, t + 200, MotionEvent.ACTION_UP, x, 300f)
        assertFalse(PlayerService.player!!.isPlaying())

        // next / back move +10 s / -10 s
        val p0 = PlayerService.player!!.currentPosition()
        // p0 is read while paused, so only the seeks move the position afterwards.
        assertTrue(p0 >= 1000) // it played through the idled second
        out.findViewById<View>(R.id.next).performClick()
        out.findViewById<View>(R.id.next).performClick()
        // Two presses of next add 2 × 10000 ms.
        assertEquals(p0 + 20000, PlayerService.player!!.currentPosition())
        out.findViewById<View>(R.id.back).performClick()
        // The info text shows the new position and the step, e.g. p0 = 1000 gives "00:11[-10]";
        // the "00:" assumes a position under one minute.
        assertEquals("00:%02d[-10]".format((p0 + 10000) / 1000), text.text.toString())
        idle(100)
        // The position is checked only after 100 ms of idling.
        assertEquals(p0 + 10000, PlayerService.player!!.currentPosition())
    }

    @Test
    fun noVideo() {
        // A view intent with no data makes the activity show a toast and finish.
        val out = Robolectric.buildActivity(OutSidePlayerActivity::class.java, Intent(Intent.ACTION_VIEW)).setup().get()
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast())
        assertTrue(out.isFinishing)
    }

    @Test
    fun backOnHomeAsksToRate() {
        val main = Host.media(tmp.root, "Movies/a.mp4\t2000").launch()
        // Back on the home page opens a dialog instead of finishing.
        main.onBackPressed()
        val back = ShadowDialog.getLatestDialog()
        click(R.id.btnCancel)
        // Cancel closes the dialog and keeps the activity open.
        assertFalse(back.isShowing || main.isFinishing)

        main.onBackPressed()
        click(R.id.btnRate)
        // Tapping Rate in the back dialog stores the Rate flag and opens a separate stars dialog.
        assertTrue(Prefs.getBoolean("Rate", false))
        val stars = ShadowDialog.getLatestDialog()
        assertTrue(stars !== back && stars.isShowing)
        // Four stars leads to the store page for the app's package.
        stars.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        click(R.id.btnRate)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.ab.video.player.music", store.dataString)

        main.onBackPressed()
        // After the rating flow, the next back finishes the activity at once.
        assertTrue(main.isFinishing)
    }

    @Test
    fun rateRules() {
        val main = Host.media(tmp.root, "Movies/a.mp4\t2000").launch()
        // App counts each start (one here)
        assertEquals(1, main.getSharedPreferences("obtevia_rate_dialog", Context.MODE_PRIVATE).getInt("launches", 0))
        // three stars: the feedback dialog, whose Send opens a mail chooser
        main.onBackPressed()
        click(R.id.btnRate)
        ShadowDialog.getLatestDialog().findViewById<RatingBar>(R.id.ratingBar).rating = 3f
        click(R.id.btnRate)
        // nextStartedActivity consumes what was started, so null means three stars started
        // nothing.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        click(R.id.btnSend)
        // Send wraps an ACTION_SENDTO intent in a chooser.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SENDTO, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
    }

    @Test
    fun exitFromBackDialog() {
        val main = Host.media(tmp.root, "Movies/a.mp4\t2000").launch()
        main.onBackPressed()
        // Exit finishes the activity and closes the dialog.
        click(R.id.btnExit)
        assertTrue(main.isFinishing && !ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun privacyPolicy() {
        val main = Host.media(tmp.root, "Movies/a.mp4\t2000").launch()
        // The top bar is passed as the popup menu's anchor.
        main.openMenu(main.findViewById(R.id.topBar))
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        popup.menu.performIdentifierAction(R.id.menuPrivacy, 0)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, intent.component!!.className)
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        // The text is the first child of the first child of the content view.
        val text = (privacy.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        assertTrue(text.text.startsWith("Privacy Policy"))
    }

    @Test
    fun adsNeverShow() {
        val main = Host.media(tmp.root, "Movies/a.mp4\t2000").launch()
        // Two idle seconds let any delayed ad work run before the layout is checked.
        idle(2000)
        val ad = main.findViewById<ViewGroup>(R.id.adLayout)
        // The ad container keeps a single child, hidden, and the "showing ad" view stays gone.
        assertTrue(ad.childCount == 1 && ad.getChildAt(0).visibility == View.GONE)
        assertEquals(View.GONE, main.findViewById<View>(R.id.showingAd).visibility)
        assertFalse(main.isFinishing)
    }
}
