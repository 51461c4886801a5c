/*
 * Robolectric tests that drive MainActivity's library pages over media files that Host lays out
 * under a temporary folder, then read what each list shows. holders() binds every adapter position
 * into a fresh view holder, so row text can be read without any layout pass. texts() and list()
 * build on it, and list() picks a page by its index in main.fragments: 1 for folders, 2 for videos
 * and 3 for audios. The tests cover permission denial and scanning, page switching, folder
 * drill-down, row formatting, sort preferences, search, rescans after files are deleted, and ad
 * rows. Each test builds its own media set and gets its MainActivity from host.launch().
 */
package com.ab.video.player.music

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.activities.SplashActivity
import com.ab.video.player.music.adapters.AudioAdapter
import com.ab.video.player.music.adapters.FolderAdapter
import com.ab.video.player.music.adapters.VideosAdapter
import com.ab.video.player.music.application.App
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.fragments.FoldersFragment
import com.ab.video.player.music.models.FolderData
import com.ab.video.player.music.host.Host
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest {
    /**
     * A fresh root directory for each test, so files written by one test never reach another
     * test's scan.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Suppress("UNCHECKED_CAST")
    private fun holders(rv: RecyclerView): List<RecyclerView.ViewHolder> {
        // The adapter's declared type has a wildcard view holder, and
        // createViewHolder/bindViewHolder need a concrete type argument, hence the unchecked cast.
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // One new holder per position, bound in adapter order, so off-screen rows are included and
        // list order equals adapter order, which the sort assertions rely on.
        return (0 until a.itemCount).map { a.createViewHolder(rv, a.getItemViewType(it)).also { h -> a.bindViewHolder(h, it) } }
    }

    /**
     * Joins the texts of the given ids in each row with a space, e.g. name "Movies" and count "1"
     * give "Movies 1"; every id must exist in every bound row, or findViewById returns null and
     * reading its text fails.
     */
    private fun texts(rv: RecyclerView, vararg ids: Int) =
        holders(rv).map { h -> ids.joinToString(" ") { h.itemView.findViewById<TextView>(it).text } }

    /**
     * requireView() throws unless the fragment at that page index has created its view.
     */
    private fun list(main: MainActivity, page: Int, id: Int): RecyclerView =
        main.fragments[page].requireView().findViewById(id)

    /**
     * Videos live in R.id.videos on page 2, audios in R.id.recycler on page 3.
     */
    private fun videos(main: MainActivity) = texts(list(main, 2, R.id.videos), R.id.name)
    private fun audios(main: MainActivity) = texts(list(main, 3, R.id.recycler), R.id.name)

    private fun clickRow(rv: RecyclerView, name: String) {
        // If no row has that name, indexOf gives -1, no holder is found and the !! fails the test.
        val i = texts(rv, R.id.name).indexOf(name)
        // Unlike holders(), this clicks the holder the RecyclerView actually laid out, so the
        // adapter's own click listener runs.
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    // Job 1
    @Test
    fun launchScansMediaStoreOrShowsPermissionError() {
        // Each entry is a tab-separated path and duration in milliseconds, with an optional third
        // field.
        val host = Host.media(tmp.root, "Movies/a.mp4\t2000", "Music/x.wav\t1000\tArt")
        val a = File(tmp.root, "Movies/a.mp4").absolutePath
        // The shadow metadata is keyed by absolute path, so it must match the path the scan reads.
        ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "16")
        ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "9")
        // The frame is registered for time 1_000_000, which is one second in getFrameAtTime's
        // microseconds.
        ShadowMediaMetadataRetriever.addFrame(a, 1_000_000L, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888))

        // The splash is expected to start MainActivity, which Host.nextActivity() builds; storage
        // permission is not granted at this point.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val denied = Host.nextActivity()!!.get() as MainActivity
        val request = shadowOf(denied).lastRequestedPermission
        // Answers the activity's own request with the same request code and permissions, but
        // denied.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.startsWith("Read Storage Permission"))

        // A second MainActivity from host.launch() is expected to have scanned the files.
        val main = host.launch()
        // The folder row reads name plus video count; the wav under Music forms no folder row.
        assertEquals(listOf("Movies 1"), texts(list(main, 1, R.id.foldersContainer), R.id.name, R.id.videosCount))
        assertEquals(listOf("a.mp4"), videos(main))
        assertEquals(listOf("x.wav"), audios(main))
        // The thumbnail path stored on the single Video row must exist on disk, written from the
        // frame registered above.
        val thumbnail = MediaHelper((Host.app() as App).daoSession).videos.single().thumbnail
        assertTrue(File(thumbnail).exists())
        val art = holders(list(main, 2, R.id.videos)).single().itemView.findViewById<ImageView>(R.id.imag).drawable
        // With a thumbnail the row's image is not the default music drawable; compare the
        // videos-grid test, which registers no frame.
        assertNotEquals(R.drawable.ic_default_music, shadowOf(art).createdFromResId)
    }

    // Job 2
    @Test
    fun homeTilesAndBottomNavigationSwitchPages() {
        val main = Host.media(tmp.root, "Movies/a.mp4\t2000").launch()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val topBar = main.findViewById<View>(R.id.topBar)
        val nav = main.findViewById<ViewGroup>(R.id.tabLayout)
        // Page 0 is home, where the top bar and bottom navigation are hidden.
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, topBar.visibility)
        assertEquals(View.GONE, nav.visibility)
        val home = main.fragments[0].requireView()
        // Tiles in this order open pages 1 to 5, and back from any of them returns home and hides
        // the bars again.
        listOf(R.id.folders, R.id.videos, R.id.audios, R.id.playlist, R.id.favourite).forEachIndexed { i, tile ->
            home.findViewById<View>(tile).performClick()
            assertEquals(i + 1, pager.currentItem)
            assertEquals(View.VISIBLE, topBar.visibility)
            assertEquals(View.VISIBLE, nav.visibility)
            main.onBackPressed()
            assertEquals(0, pager.currentItem)
            assertEquals(View.GONE, topBar.visibility)
        }
        // Leaves home first so the bottom navigation is visible to click.
        main.setTab(1)
        // Items are listed from the last page down, so index i opens page 5 - i: favourite gives
        // 5, folders gives 1.
        listOf(R.id.favourite, R.id.playlist, R.id.audio, R.id.video, R.id.folders).forEachIndexed { i, item ->
            nav.findViewById<View>(item).performClick()
            assertEquals(5 - i, pager.currentItem)
        }
    }

    // Job 3
    @Test
    fun foldersGroupVideosAndOpenOne() {
        // The two Movies videos group into one folder and Clips into another; the wav makes no
        // folder row.
        val host = Host.media(tmp.root, "Movies/a.mp4\t2000", "Movies/b.mp4\t3000", "Clips/c.mp4\t4000", "Music/x.wav\t1000")
        val main = host.launch()
        main.setTab(1)
        // Lets the folder page's pending loading run before its rows are read.
        host.idle()
        val folders = list(main, 1, R.id.foldersContainer)
        val videos = list(main, 1, R.id.videosContainer)
        assertEquals(setOf("Movies 2", "Clips 1"), texts(folders, R.id.name, R.id.videosCount).toSet())
        // Opening a folder swaps which of the two containers is visible.
        clickRow(folders, "Movies")
        assertEquals(View.VISIBLE, videos.visibility)
        assertEquals(View.GONE, folders.visibility)
        assertEquals(setOf("a.mp4", "b.mp4"), texts(videos, R.id.name).toSet())
        // Back first closes the open folder and stays on page 1 rather than going home.
        main.onBackPressed()
        assertEquals(View.VISIBLE, folders.visibility)
        assertEquals(View.GONE, videos.visibility)
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        clickRow(folders, "Clips")
        assertEquals(listOf("c.mp4"), texts(videos, R.id.name))
        // Switching tabs closes the open folder and restores the folder list.
        main.setTab(2)
        assertFalse(main.isVideosOpen)
        assertEquals(View.VISIBLE, folders.visibility)
    }

    // Job 4
    @Test
    fun videosGridShowsNameDurationSizeAndDefaultArt() {
        val main = Host.media(tmp.root, "Movies/a.mp4\t65000", "Music/x.wav\t1000").launch()
        val row = holders(list(main, 2, R.id.videos)).single().itemView
        assertEquals("a.mp4", row.findViewById<TextView>(R.id.name).text)
        // 65000 ms is 65 s, i.e. 1 minute 5 seconds, shown as "01:05".
        assertEquals("01:05", row.findViewById<TextView>(R.id.duration).text)
        // The expected text is 0.0 formatted with the same "%.2f" under the test's default locale,
        // so the row's size rounds to 0.00 MB with that locale's decimal separator.
        assertEquals(String.format("%.2f", 0.0) + " MB", row.findViewById<TextView>(R.id.size).text)
        // No frame is registered for this file, so the default art is used.
        assertEquals(R.drawable.ic_default_music,
            shadowOf(row.findViewById<ImageView>(R.id.imag).drawable).createdFromResId)
    }

    // Job 5
    @Test
    fun audiosListShowsAudioNamesOnly() {
        // Only the wav and mp3 entries reach the audio list; the mp4 does not.
        val main = Host.media(tmp.root, "Music/x.wav\t1000\tArt", "Music/y.mp3\t2000", "Movies/a.mp4\t2000").launch()
        assertEquals(setOf("x.wav", "y.mp3"), audios(main).toSet())
        // The empty-state view stays hidden once the audio list has rows.
        assertEquals(View.GONE, main.fragments[3].requireView().findViewById<View>(R.id.noAudio).visibility)
    }

    // Job 6
    @Test
    fun sortMenuReordersVideosAndAudios() {
        // Durations are 3000, 1000 and 2000 for videos and 2000, 1000 for audios, so each sort
        // gives a distinct order.
        val host = Host.media(tmp.root, "Movies/a.mp4\t3000", "Movies/bb.mp4\t1000", "Movies/ccc.mp4\t2000",
            "Music/x.wav\t2000", "Music/yy.wav\t1000")
        val main = host.launch()
        main.setTab(1)
        // The top bar's second child is used as the menu button.
        val menuButton = main.findViewById<ViewGroup>(R.id.topBar).getChildAt(1)
        // Opens the menu, picks Sort By, which shows a second popup, picks the item from that one,
        // then idles so the reload finishes.
        fun sort(item: Int) {
            menuButton.performClick()
            var popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
            popup.menu.performIdentifierAction(R.id.menuSortBy, 0)
            // The sort choices are in a new popup, so the latest one is fetched again.
            popup = ShadowPopupMenu.getLatestPopupMenu()
            popup.menu.performIdentifierAction(item, 0)
            host.idle()
        }
        sort(R.id.durationDes)
        // The choice is stored in Prefs as type and order; durationDes stores type 1 and order
        // false.
        assertEquals(1, Prefs.getInt("type", -1))
        assertFalse(Prefs.getBoolean("order", true))
        assertEquals(listOf("a.mp4", "ccc.mp4", "bb.mp4"), videos(main))
        // The stored sort also applies to audios: x.wav at 2000 ms comes before yy.wav at 1000 ms.
        assertEquals(listOf("x.wav", "yy.wav"), audios(main))
        sort(R.id.sizeAsc)
        assertEquals(listOf("a.mp4", "bb.mp4", "ccc.mp4"), videos(main))
        assertEquals(listOf("x.wav", "yy.wav"), audios(main))
        sort(R.id.nameDes)
        // Name descending reverses both lists alphabetically.
        assertEquals(listOf("ccc.mp4", "bb.mp4", "a.mp4"), videos(main))
        assertEquals(listOf("yy.wav", "x.wav"), audios(main))
    }

    // Job 7
    @Test
    fun searchFiltersTheOpenPage() {
        val host = Host.media(tmp.root, "Movies/a.mp4\t2000", "Movies/b.mp4\t3000", "Clips/c.mp4\t4000",
            "Music/x.wav\t1000", "Music/y.wav\t1000")
        val main = host.launch()
        val search = main.findViewById<EditText>(R.id.search)
        main.setTab(1)
        host.idle()
        val folders = list(main, 1, R.id.foldersContainer)
        // Matching ignores case and looks for a substring: "mOV" keeps only Movies.
        search.setText("mOV")
        assertEquals(listOf("Movies"), texts(folders, R.id.name))
        search.setText("")
        // Clearing the query brings back both folders.
        assertEquals(2, texts(folders, R.id.name).size)
        // Lets the reload from the cleared query finish before a row is clicked.
        host.idle()
        clickRow(folders, "Movies")
        val inFolder = list(main, 1, R.id.videosContainer)
        // With a folder open, the query filters that folder's videos: "B" keeps b.mp4 only.
        search.setText("B")
        assertEquals(listOf("b.mp4"), texts(inFolder, R.id.name))
        search.setText("")
        assertEquals(2, texts(inFolder, R.id.name).size)

        main.setTab(2)
        // The videos and audios pages update asynchronously, so waitFor retries the check until it
        // holds or 5000 ms pass.
        assertTrue(host.waitFor({ videos(main).size == 3 }, 5000))
        // "C.MP" also matches across the dot, keeping only c.mp4.
        search.setText("C.MP")
        assertTrue(host.waitFor({ videos(main) == listOf("c.mp4") }, 5000))
        search.setText("")
        assertTrue(host.waitFor({ videos(main).size == 3 }, 5000))
        main.setTab(3)
        assertTrue(host.waitFor({ audios(main).size == 2 }, 5000))
        search.setText("Y")
        assertTrue(host.waitFor({ audios(main) == listOf("y.wav") }, 5000))
        search.setText("")
        assertTrue(host.waitFor({ audios(main).size == 2 }, 5000))
    }

    // The scan drops the rows of files that are gone; empty pages say so.
    @Test
    fun rescanDropsRowsOfGoneFiles() {
        // Each launch scans again, so rows follow what is on disk at that launch.
        val host = Host.media(tmp.root, "Movies/a.mp4\t2000", "Clips/b.mp4\t1000")
        assertEquals(2, videos(host.launch()).size)
        File(tmp.root, "Movies/a.mp4").delete()
        assertEquals(listOf("b.mp4"), videos(host.launch()))
        File(tmp.root, "Clips/b.mp4").delete()
        val main = host.launch()
        assertEquals(0, videos(main).size)
        // With no files left, each library page shows its empty-state view.
        assertEquals(View.VISIBLE, main.fragments[1].requireView().findViewById<View>(R.id.noFolder).visibility)
        assertEquals(View.VISIBLE, main.fragments[2].requireView().findViewById<View>(R.id.noVideo).visibility)
        assertEquals(View.VISIBLE, main.fragments[3].requireView().findViewById<View>(R.id.noAudio).visibility)
        // a destroyed MainActivity's data receiver goes with it (no rescan here: the permission is not granted)
        val receivers = LocalBroadcastManager::class.java.getDeclaredField("mReceivers").apply { isAccessible = true }
            .get(LocalBroadcastManager.getInstance(main)) as Map<*, *>
        // The private map in LocalBroadcastManager holds one entry per registered receiver, so its
        // size counts registrations before this activity exists.
        val count = receivers.size
        // Denied here so the new activity's setup does not start a scan.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        // An unchanged size means whatever the activity registered during its life was removed by
        // destroy.
        assertEquals(count, receivers.size)
    }

    // Ad rows: every item keeps its row whatever the count, and a recycled ad row holds one ad.
    @Test
    fun adRowsKeepEveryItem() {
        val main = Host.media(tmp.root, "Movies/a.mp4\t2000").launch()
        val helper = MediaHelper((Host.app() as App).daoSession)
        // 31 items, so several ad positions fall within the list.
        val items = (1..31).map { Video(it.toLong(), "v$it", "/v$it", 0, 0, 1, null, null, null, null) }
        // Ad rows carry null data, so mapNotNull leaves exactly the items, in their order.
        assertEquals(items, AudioAdapter(main, helper).apply { setAudios(items) }.audios.mapNotNull { it.data })
        val folders = FolderAdapter(0, main.fragments[1] as FoldersFragment, main, helper)
        folders.setFolders(items.map { FolderData(it.name) })
        // Folder rows must also keep every name in order around their ad rows.
        assertEquals(items.map { it.name }, folders.folders.mapNotNull { it.data?.name })
        folders.setFolderVideos(items)
        assertEquals(items, folders.videos.mapNotNull { it.data })
        val videos = list(main, 2, R.id.videos)
        val adapter = (videos.adapter as VideosAdapter).apply { setVideos(items) }
        // Creates a holder of view type 0, which this test uses as the ad row.
        val ad = adapter.createViewHolder(videos, 0)
        adapter.bindViewHolder(ad, 0)
        // Binding the same holder at two positions, 0 and then 16, must not stack a second ad
        // inside it.
        adapter.bindViewHolder(ad, 16)
        assertEquals(1, (ad.itemView as ViewGroup).childCount)
    }
}
