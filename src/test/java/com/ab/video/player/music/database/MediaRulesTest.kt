/*
 * Checks MediaHelper against a live database. The first test uses one helper over the app's
 * session to cover inserts, ordering, lookup by id, update and delete, with the type field
 * splitting rows into videos (1) and audios (0). The second test rebuilds the VIDEO table in an
 * older layout without the thumbnail column. It then checks that SQLiteInit keeps that table's
 * rows while adding the column, and that SQLiteInit leaves an up-to-date table untouched.
 */
package com.ab.video.player.music.database

import com.ab.video.player.music.application.App
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.database.helper.MediaHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediaRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds an unsaved row whose path is /m/ followed by the name.
     */
    private fun video(name: String, duration: Long, size: Long, type: Int) = Video().apply {
        this.name = name; data = "/m/$name"; this.duration = duration; this.size = size; this.type = type
    }

    @Test
    fun ordersTypeFiltersInsertIdsUpdateAndDelete() {
        val h = MediaHelper((app as App).daoSession)
        listOf(video("b", 1, 30, 1), video("a", 3, 20, 1), video("c", 2, 10, 1),
            video("z", 5, 5, 0), video("y", 6, 50, 0)).forEach { h.insertIfNotExists(it) }
        // A second a with the same path is not added, so the lists below still hold three videos.
        h.insertIfNotExists(video("a", 9, 9, 1))
        // The unsorted lists keep insertion order.
        assertEquals(listOf("b", "a", "c"), h.videos.map { it.name })
        assertEquals(listOf("z", "y"), h.audios.map { it.name })
        assertEquals(listOf("a", "b", "c"), h.getVideosOrderByName(true).map { it.name })
        assertEquals(listOf("c", "b", "a"), h.getVideosOrderByName(false).map { it.name })
        // Durations ascending are b 1, c 2, a 3; sizes descending, in the next line, are b 30, a
        // 20, c 10.
        assertEquals(listOf("b", "c", "a"), h.getVideosOrderByDuration(true).map { it.name })
        assertEquals(listOf("b", "a", "c"), h.getVideosOrderBySize(false).map { it.name })
        assertEquals(listOf("y", "z"), h.getAudiosOrderByName(true).map { it.name })
        assertEquals(listOf("y", "z"), h.getAudiosOrderByDuration(false).map { it.name })
        assertEquals(listOf("z", "y"), h.getAudiosOrderBySize(true).map { it.name })

        val (b, a, c) = h.videos
        // Results follow the order of the ids given, and 999 matches nothing, so it is skipped.
        assertEquals(listOf("c", "a"), h.getVideos(arrayListOf(c.id, 999L, a.id)).map { it.name })

        a.name = "a2"
        assertTrue(h.update(a))
        assertEquals("a2", h.getVideos(arrayListOf(a.id)).single().name)
        // A row that was never inserted has no id, so update reports false; deleting an already
        // deleted row likewise reports false.
        assertFalse(h.update(video("new", 1, 1, 1)))
        assertTrue(h.delete(b))
        assertFalse(h.delete(b))
        assertEquals(listOf("a2", "c"), h.videos.map { it.name })
    }

    @Test
    fun migrationKeepsRowsOfAnOldTableAndLeavesACurrentOneAlone() {
        app.openOrCreateDatabase("video-db", 0, null).use { db ->
            db.execSQL("DROP TABLE VIDEO")
            // Recreates VIDEO without a thumbnail column, holding one row with id 7.
            db.execSQL("CREATE TABLE VIDEO (_id INTEGER PRIMARY KEY, NAME TEXT, DATA TEXT, DURATION INTEGER, SIZE INTEGER, TYPE INTEGER)")
            db.execSQL("INSERT INTO VIDEO VALUES (?, ?, ?, ?, ?, ?)", arrayOf<Any>(7, "old.mp4", "/m/old.mp4", 5, 6, 1))
        }
        // Opening through SQLiteInit must carry row 7 over and add the thumbnail as null, and the
        // column must be writable afterwards.
        val h = MediaHelper(SQLiteInit().getDb(app))
        val old = h.videos.single()
        assertEquals(7L, old.id)
        assertEquals("/m/old.mp4", old.data)
        assertEquals(5L, old.duration)
        assertNull(old.thumbnail)
        old.thumbnail = "/t.png"
        assertTrue(h.update(old))

        // This index exists only because the test creates it; if the next open rebuilt the table,
        // the index would be gone.
        SQLiteInit().getDb(app).database.execSQL("CREATE INDEX KEEP_ME ON VIDEO (NAME)")
        val session = SQLiteInit().getDb(app)
        session.database.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", arrayOf("KEEP_ME")).use {
            assertEquals(1, it.count)
        }
        assertEquals("/t.png", MediaHelper(session).videos.single().thumbnail)
    }
}
