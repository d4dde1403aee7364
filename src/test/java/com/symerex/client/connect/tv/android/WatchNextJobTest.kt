package com.symerex.client.connect.tv.android

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import androidx.tvprovider.media.tv.TvContractCompat
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.tv.TvSignIn
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** Job 15: signed in on the TV, leaving the app publishes the recently watched movies as Watch Next programs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class WatchNextJobTest {

    /** The system's TV provider: its Watch Next row holds one program the app published earlier. */
    class TvProvider : ContentProvider() {
        val inserted = CopyOnWriteArrayList<ContentValues>()
        val deleted = CopyOnWriteArrayList<Long>()
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(WatchNextController.projection).apply { addRow(arrayOf(7L, "vod_old", 1)) }
        override fun delete(uri: Uri, s: String?, a: Array<out String>?): Int { deleted.add(ContentUris.parseId(uri)); return 1 }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? {
            inserted.add(v!!)
            return ContentUris.withAppendedId(uri, 100L + inserted.size)
        }
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private fun recent(id: String, position: Int) =
        """{"recent_id":"r$id","ref_id":"$id","ref_type":"vod","duration":"5400","current_stream_position":"$position","creation_time":1700000000,"category":"Movies"}"""

    private fun movie(id: String, name: String) =
        """{"id":"$id","type":"vod","name":"$name","category":["Movies"],"thumbnail_id":"t$id","thumbnail_formats":["jpg"],"offers":[{"offer_id":"o1"}]}"""

    /** Two watched movies of the offer the account bought (the second without art), and one the catalogue no longer has. */
    private val backEnd = TvSignIn(""""watch_next_row_items_count": 5""") { request ->
        val path = request.path!!
        when {
            path.contains("/purchases.json") -> MockResponse().setBody(
                """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"live","sku_ids":["sku1"]}]}""")
            path.contains("/offers.json") -> MockResponse().setBody("""{"offers":[{"offer_id":"o1","name":"Movies","offer_type":"live","sku":["sku1"]}]}""")
            path.contains("/recents") -> MockResponse().setBody(
                """{"recentlist_items":[${recent("m1", 600)},${recent("m2", 1200)},${recent("m9", 60)}]}""")
            path.contains("inventories.json") -> MockResponse().setBody("""{"vods":[${
                listOf("m1" to "Alpha Movie", "m2" to "Beta Movie").filter { path.contains(it.first) }.joinToString(",") { movie(it.first, it.second) }}]}""".replace(""""thumbnail_id":"tm2",""", ""))
            else -> null
        }
    }

    @After
    fun stop() = backEnd.stop()

    @Test
    fun leavingTheAppPublishesTheRecentlyWatchedMoviesAsWatchNextPrograms() {
        val provider = Robolectric.buildContentProvider(TvProvider::class.java).create(TvContractCompat.AUTHORITY).get()
        backEnd.start()

        backEnd.leaveApp()

        JobTestSupport.waitUntil { provider.inserted.size >= 2 }
        assertTrue(backEnd.paths.toString(), backEnd.paths.any { it.contains("/recents") })
        assertEquals(listOf("Alpha Movie", "Beta Movie"), provider.inserted.map { it.getAsString("title") }.sorted())
        assertEquals(600_000L, provider.inserted.first { it.getAsString("title") == "Alpha Movie" }.getAsLong("last_playback_position_millis"))
        // The movie with art is published with its poster, the one without with none.
        assertTrue(provider.inserted.first { it.getAsString("title") == "Alpha Movie" }.getAsString("poster_art_uri").contains("tm1"))
        assertEquals(null, provider.inserted.first { it.getAsString("title") == "Beta Movie" }.getAsString("poster_art_uri"))
        // The program published earlier is no longer among the recents.
        assertEquals(listOf(7L), provider.deleted)
        // Picking a program sends its play link (/tv_play_vod/<id>; PlayLinkJobTest plays a suggestion's) to the app's shell.
        val link = provider.inserted.first { it.getAsString("title") == "Alpha Movie" }.getAsString("intent_uri")
        assertEquals(MainShellActivity::class.java.name, JobTestSupport.activityOf(Intent(Intent.ACTION_VIEW, Uri.parse(link))))
    }
}
