/*
 * Runs the playlist, favourites and file-menu flows against the launched main screen under
 * Robolectric, with a library of two videos and two audios seeded in a temporary folder. Small
 * helpers switch pages, find rows by their displayed name, drive a row's popup menu and the create
 * or rename dialogs, and start a playlist row's playback. Each helper idles the host afterwards so
 * that the next lookup sees the updated lists. The assertions check that the Playlists store, the
 * MediaHelper rows and the files on disk agree, along with the adapters' row counts and the toasts
 * shown.
 */
package com.ab.video.player.music

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.application.App
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.background.VideoFinderService
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.fragments.FavouriteFragment
import com.ab.video.player.music.fragments.FoldersFragment
import com.ab.video.player.music.fragments.PlaylistFragment
import com.ab.video.player.music.host.Host
import com.ab.video.player.music.shareddatabase.Playlists
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 15, 19, 20: favourites, playlists and the file menu, in the running app. */
@RunWith(RobolectricTestRunner::class)
class PlaylistJobsTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var host: Host
    private lateinit var main: MainActivity
    /**
     * Builds a new helper over the app's own session on each use, so its reads see what the app
     * wrote.
     */
    private val db get() = MediaHelper((Host.app() as App).daoSession)

    @Before fun start() {
        // Durations are in milliseconds, and x carries an artist.
        host = Host.media(tmp.root, "Movies/a.mp4\t2000", "Movies/b.mp4\t3000", "Music/x.wav\t1000\tArtist", "Music/y.wav\t1000")
        main = host.launch()
    }

    @After fun stop() {
        // Stops the PlayerService that playing a row may have started, then lets the stop run.
        Host.app().stopService(Intent(Host.app(), PlayerService::class.java)); host.idle()
    }

    /**
     * Looks a name up across both videos and audios; it throws if no row has that name.
     */
    private fun id(name: String) = (db.videos + db.audios).first { it.name == name }.id
    private fun page(page: Int, list: Int): RecyclerView {
        // Idling after the tab switch lets the page build its view before the list is fetched.
        main.setTab(page); host.idle()
        return main.fragments[page].requireView().findViewById(list)
    }
    private fun row(list: RecyclerView, text: String): View {
        // Idles first so pending list updates are bound before the rows are read.
        host.idle()
        // Checks every bound row's name; a position without a laid-out holder fails through !!,
        // and a name that no row has throws.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.name).text == text }
    }
    private fun menu(row: View, item: Int) {
        row.findViewById<View>(R.id.options).performClick()
        // Takes the popup that the options click just showed and runs the item as if the user
        // chose it.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        popup.menu.performIdentifierAction(item, 0)
        host.idle()
    }
    private fun create(name: String, type: Int = -1) {
        val d = ShadowDialog.getLatestDialog()
        // A negative type leaves the spinner untouched.
        if (type >= 0) d.findViewById<Spinner>(R.id.playlists).setSelection(type)
        d.findViewById<EditText>(R.id.newPlaylistName).setText(name)
        d.findViewById<View>(R.id.addNewPlaylistButton).performClick()
        host.idle()
    }
    private fun play(row: View, playlist: String): List<Long?> {
        row.performClick()
        // peek reads the start intent without consuming it, so Host.nextActivity can still launch
        // it after the extras are checked.
        val intent = shadowOf(Host.app()).peekNextStartedActivity()
        assertEquals("yes", intent.getStringExtra("isPlaylist"))
        assertEquals(playlist, intent.getStringExtra("playlist"))
        Host.nextActivity(); host.idle()
        // Returns the ids in the queue the player received, in queue order.
        return PlayerService.videos!!.map { it.id }
    }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun rename(list: RecyclerView, name: String, shown: String, to: String) {
        menu(row(list, name), R.id.menuRename)
        val d = ShadowAlertDialog.getLatestAlertDialog()
        // The rename dialog's view is a layout whose first child is the name field, prefilled with
        // the shown name.
        val edit = (shadowOf(d).view as ViewGroup).getChildAt(0) as EditText
        assertEquals(shown, edit.text.toString())
        edit.setText(to)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.idle()
    }

    // Job 19: the Playlists page's FAB creates a playlist of the chosen type.
    @Test fun createPlaylist() {
        val lists = page(4, R.id.playlistContainer)
        val fab = main.findViewById<View>(R.id.newPlaylist)
        // The FAB opens the create dialog.
        fab.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.newPlaylistName).setText("Abc")
        // With only a name typed and no type picked, the add button reads as disabled.
        assertFalse(d.findViewById<View>(R.id.addNewPlaylistButton).isEnabled)
        // Clicking without a type only brings up the toast, and nothing is created.
        create("Road")
        assertEquals("Please Select a type first", toast())
        // Spinner position 2 makes a video playlist, as the next check shows, and the dialog
        // closes on success.
        create("Road", 2)
        assertEquals("Playlist created successfully", toast())
        assertFalse(d.isShowing)
        assertEquals(listOf("Road"), Playlists.getPlaylists(Playlists.PLAYLISTS_VIDEO))
        assertEquals(1, lists.adapter!!.itemCount)
        fab.performClick()
        // The same name is refused at position 1, which would make an audio playlist, so names are
        // unique across both types and the audio list stays empty.
        create("Road", 1)
        assertEquals("Playlist Already Exists", toast())
        assertEquals(listOf<String>(), Playlists.getPlaylists(Playlists.PLAYLISTS_AUDIO))
        // The pager may mark a page visible before its view exists; the page fills once it is made.
        for ((page, rows) in listOf(PlaylistFragment() to 1, FavouriteFragment() to 2)) {
            // The hint is set before the fragment has a view; the page must still fill once
            // commitNow creates that view.
            page.userVisibleHint = true
            main.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            assertEquals(rows, page.requireView().findViewById<RecyclerView>(R.id.playlistContainer).adapter!!.itemCount)
        }
    }

    // Job 19: add a video and an audio from their menus, open, play, remove an item, delete.
    @Test fun addOpenPlayRemoveDelete() {
        val videos = page(2, R.id.videos)
        menu(row(videos, "a.mp4"), R.id.menuAddPlaylist)
        // With no playlist yet, the picker of existing playlists is hidden, so only a new one can
        // be made.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.playlists).visibility)
        // No type is chosen here; the new playlist takes the added item's type, as the Tunes
        // checks below show for audio.
        create("Trip")
        menu(row(videos, "b.mp4"), R.id.menuAddPlaylist)
        val d = ShadowDialog.getLatestDialog()
        // Selecting position 1, which is Trip, the only playlist, enables the add button.
        d.findViewById<Spinner>(R.id.playlists).setSelection(1)
        host.idle()
        assertTrue(d.findViewById<View>(R.id.addToPlaylistButton).isEnabled)
        d.findViewById<View>(R.id.addToPlaylistButton).performClick()
        assertEquals("Added successfully", toast())
        menu(row(page(3, R.id.recycler), "x.wav"), R.id.menuAddPlaylist)
        create("Tunes")
        assertEquals(listOf(id("x.wav")), Playlists.getPlaylistSongs("Tunes"))
        assertTrue(Playlists.isAudioPlaylist("Tunes"))

        val lists = page(4, R.id.playlistContainer)
        // Opening a playlist shows its files list inside the same page.
        row(lists, "Trip").performClick()
        val files = main.fragments[4].requireView().findViewById<RecyclerView>(R.id.filesContainer)
        assertEquals(View.VISIBLE, files.visibility)
        // Playing b from Trip queues the whole playlist in insert order, with b current at
        // position 1.
        assertEquals(listOf(id("a.mp4"), id("b.mp4")), play(row(files, "b.mp4"), "Trip"))
        assertEquals(1, PlayerService.currentPosition)

        // Removing an item from the open playlist updates both the store and the visible rows.
        menu(row(files, "a.mp4"), R.id.menuRemove)
        assertEquals(listOf(id("b.mp4")), Playlists.getPlaylistSongs("Trip"))
        assertEquals(1, files.adapter!!.itemCount)
        // Deleting the playlist drops only Trip and leaves Tunes.
        menu(row(lists, "Trip"), R.id.menuDelete)
        assertEquals(listOf("Tunes"), Playlists.getPlaylists())
        assertEquals(1, lists.adapter!!.itemCount)
    }

    // Job 15: the Favourites page lists, plays and removes favourites.
    @Test fun favourites() {
        // The favourites are written straight into the store, and the page reads them when it is
        // shown.
        Playlists.addFavVideo(id("a.mp4")!!)
        Playlists.addFavAudio(id("x.wav")!!)
        val lists = page(5, R.id.playlistContainer)
        val files = main.fragments[5].requireView().findViewById<RecyclerView>(R.id.filesContainer)
        // Opening Favourite Audios lists only x.
        row(lists, "Favourite Audios").performClick()
        assertEquals(1, files.adapter!!.itemCount)
        row(files, "x.wav")
        row(lists, "Favourite Videos").performClick()
        // A favourite row plays under the playlist name Playlists.FAV_VIDEO.
        assertEquals(listOf(id("a.mp4")), play(row(files, "a.mp4"), Playlists.FAV_VIDEO))
        menu(row(files, "a.mp4"), R.id.menuRemove)
        // Removing a favourite video leaves the favourite audio untouched.
        assertEquals(listOf<Long>(), Playlists.getFavVideo())
        assertEquals(listOf(id("x.wav")), Playlists.getFavAudio())
        assertEquals(0, files.adapter!!.itemCount)
    }

    // Job 20: rename, share and delete from a Videos row's menu.
    @Test fun renameShareDelete() {
        // Renaming and deleting files on disk need this permission.
        Host.grant(WRITE_EXTERNAL_STORAGE)
        val videos = page(2, R.id.videos)
        val count = videos.adapter!!.itemCount
        val a = File(host.folder, "Movies/a.mp4")
        // The dialog shows the name without .mp4. The name b is already taken by b.mp4, so the
        // rename is refused and a.mp4 stays.
        rename(videos, "a.mp4", "a", "b")
        assertEquals("This Name Already Exists", toast())
        assertTrue(a.exists())
        val aId = id("a.mp4")
        // Renaming to c moves the file to Movies/c.mp4 and rewrites the stored path on the same
        // row id.
        rename(videos, "a.mp4", "a", "c")
        assertFalse(a.exists())
        assertEquals(File(host.folder, "Movies/c.mp4").path, db.getVideos(arrayListOf(aId!!))[0].data)
        row(videos, "c.mp4")

        menu(row(videos, "b.mp4"), R.id.menuShare)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("video/*", send.type)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        main.contentResolver.query(stream, arrayOf("_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(File(host.folder, "Movies/b.mp4").path, it.getString(0))
        }

        val bId = id("b.mp4")
        menu(row(videos, "b.mp4"), R.id.menuDelete)
        // The delete confirmation is answered with the negative button, and that is the button
        // that deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        host.idle()
        assertFalse(File(host.folder, "Movies/b.mp4").exists())
        assertEquals(0, db.getVideos(arrayListOf(bId!!)).size)
        // The file, the database row and the list row are all gone.
        assertEquals(count - 1, videos.adapter!!.itemCount)
    }

    // Job 20 on AudioAdapter, whose share and delete differ: audio/* with the file's path; the row leaves its own list.
    @Test fun audioShareDelete() {
        Host.grant(WRITE_EXTERNAL_STORAGE)
        val audios = page(3, R.id.recycler)
        val y = File(host.folder, "Music/y.wav")
        menu(row(audios, "y.wav"), R.id.menuShare)
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("audio/*", send.type)
        main.contentResolver.query(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!, arrayOf("_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(y.path, it.getString(0))
        }
        val yId = id("y.wav")
        menu(row(audios, "y.wav"), R.id.menuDelete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        host.idle()
        assertFalse(y.exists())
        // Audios are stored as Video rows, so getVideos by id also covers them, and none is left.
        assertEquals(0, db.getVideos(arrayListOf(yId!!)).size)
        // Only x remains in the audios list.
        assertEquals(1, audios.adapter!!.itemCount)
        row(audios, "x.wav")
    }

    // Job 20 on names without an extension, in the Videos, Audios and folder lists: the dialog shows the whole
    // name and the new file gets no extension.
    @Test fun renameNamesWithoutExtension() {
        Host.grant(WRITE_EXTERNAL_STORAGE)
        // Type 1 files go to the Videos list and type 0 files to the Audios list; each file is
        // empty and its row is inserted directly.
        for ((path, type) in listOf("Movies/clip" to 1, "Music/tone" to 0)) {
            val f = File(host.folder, path).apply { writeText("") }
            db.insertIfNotExists(Video(null, f.name, f.path, 1000, 0, type, null, null, f.name, null))
        }
        // The update broadcast makes the pages reload from the database.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent(VideoFinderService.DATA_UPDATED))
        host.idle()
        // The whole name is shown and kept, so clip becomes clip2 with no extension added.
        rename(page(2, R.id.videos), "clip", "clip", "clip2")
        assertTrue(File(host.folder, "Movies/clip2").exists())
        rename(page(3, R.id.recycler), "tone", "tone", "tone2")
        assertTrue(File(host.folder, "Music/tone2").exists())
        (main.fragments[1] as FoldersFragment).updateViews()
        row(page(1, R.id.foldersContainer), "Movies").performClick()
        // Renaming from inside a folder's list behaves the same way.
        rename(main.fragments[1].requireView().findViewById(R.id.videosContainer), "clip2", "clip2", "clip3")
        assertTrue(File(host.folder, "Movies/clip3").exists())
    }
}
