/*
 * Checks Playlists' companion functions by writing through them and reading back from Prefs under
 * Robolectric. A playlist name can be taken only once across the video and audio kinds, and an id
 * is stored only once per list. Deleting a playlist also drops its ids, so a later playlist with
 * the same name starts empty.
 */
package com.ab.video.player.music.shareddatabase

import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.shareddatabase.Playlists.Companion.PLAYLISTS_AUDIO
import com.ab.video.player.music.shareddatabase.Playlists.Companion.PLAYLISTS_VIDEO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under jobs 15 and 19: playlists and favourites in Prefs, ids read back as Long. */
@RunWith(RobolectricTestRunner::class)
class PlaylistsRulesTest {

    @Test fun playlists() {
        // Above Int.MAX_VALUE (2147483647), so an id cut to Int on the way through Prefs would not
        // match big when read back.
        val big = 3_000_000_000L
        assertTrue(Playlists.newPlaylist(PLAYLISTS_VIDEO, "Road", big))
        assertFalse(Playlists.newPlaylist(PLAYLISTS_AUDIO, "Road"))
        assertTrue(Playlists.newPlaylist(PLAYLISTS_AUDIO, "Tunes"))
        assertTrue(Playlists.isPlaylistExists("Tunes"))
        assertTrue(Playlists.isAudioPlaylist("Tunes"))
        assertFalse(Playlists.isAudioPlaylist("Road"))
        assertEquals(listOf("Road", "Tunes"), Playlists.getPlaylists())

        val ids = Playlists.getPlaylistSongs("Road")
        assertEquals(java.lang.Long::class.java, ids[0]!!.javaClass)
        assertEquals(Video().apply { id = big }.id, ids[0])
        // big is already in Road, so adding it again returns false and leaves the list as it was,
        // as the check of big, 0 below confirms.
        assertFalse(Playlists.addToPlaylist("Road", big))
        assertTrue(Playlists.addToPlaylist("Road", 0))
        assertTrue(Playlists.addToPlaylist("Road", 1))
        Playlists.removeFromPlaylist("Road", 1)
        assertEquals(listOf(big, 0L), Playlists.getPlaylistSongs("Road"))
        assertEquals(listOf<Long>(), Playlists.getPlaylistSongs("Tunes"))

        Playlists.deletePlaylist("Road")
        assertFalse(Playlists.isPlaylistExists("Road"))
        assertEquals(listOf<Long>(), Playlists.getPlaylistSongs("Road"))
        assertEquals(listOf("Tunes"), Playlists.getPlaylists())
        assertTrue(Playlists.newPlaylist(PLAYLISTS_AUDIO, "Road"))
        assertEquals(listOf<Long>(), Playlists.getPlaylistSongs("Road"))
    }

    @Test fun favourites() {
        assertTrue(Playlists.addFavVideo(2))
        assertFalse(Playlists.addFavVideo(2))
        assertTrue(Playlists.addFavVideo(0))
        assertTrue(Playlists.addFavAudio(2))
        Playlists.delFavVideo(0)
        assertEquals(listOf(2L), Playlists.getFavVideo())
        assertEquals(java.lang.Long::class.java, Playlists.getFavVideo()[0]!!.javaClass)
        Playlists.delFavAudio(2)
        assertEquals(listOf<Long>(), Playlists.getFavAudio())
        // FAV_VIDEO also works as a playlist name and reads the same ids as getFavVideo.
        assertEquals(listOf(2L), Playlists.getPlaylistSongs(Playlists.FAV_VIDEO))
    }
}
