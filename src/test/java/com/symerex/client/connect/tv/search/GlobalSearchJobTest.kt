/*
 * Runs the app's search suggestion content provider against a mock guide and checks which hits
 * become suggestion rows. query() installs a dispatcher that logs each request path and answers
 * only movie (vod) searches with the given body. It then points the app at the server, creates the
 * provider, checks its suggest MIME type and sends a suggest query with the typed text as
 * selection argument. One test feeds mixed hits and expects only those with a card image; the
 * other feeds an empty body and expects no cursor.
 */
package com.symerex.client.connect.tv.search

import android.app.SearchManager
import android.net.Uri
import android.provider.BaseColumns
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.tv.TvBackEnd.Companion.hits
import com.symerex.client.connect.tv.TvBackEnd.Companion.vod
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GlobalSearchJobTest {

    private val server = MockWebServer()
    /**
     * Thread-safe list: the server's dispatcher thread appends while the test thread reads.
     */
    private val paths = CopyOnWriteArrayList<String>()

    @After
    fun stop() = server.shutdown()

    /** The provider the Assistant asks, over a guide whose movie search answers [movies] (other searches find nothing). */
    private fun query(text: String, movies: String): android.database.Cursor? {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path!!)
                // Every other search type gets "{}", so only the vod answer can give rows.
                return MockResponse().setBody(if (request.path!!.contains("ref_types=vod")) movies else "{}")
            }
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        val context = RuntimeEnvironment.getApplication()
        Robolectric.buildContentProvider(GlobalSearchContentProvider::class.java).create(context.packageName)
        // The suggest query URI for this package's authority, the form the search system uses.
        val uri = Uri.parse("content://${context.packageName}/search/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, context.contentResolver.getType(uri))
        return context.contentResolver.query(uri, null, null, arrayOf(text), null)
    }

    @Test
    fun assistantSuggestionsListTheHitsThatHaveACardImage() {
        // Five entries: m1 and m2 have a thumbnail and jpg format, m3 has no thumbnail, one is
        // JSON null, m4 has a thumbnail but no formats; m1, m2 and m4 are expected.
        val cursor = query("alpha", hits(
            vod("m1", "Alpha Movie", ",\"thumbnail_id\":\"t1\",\"thumbnail_formats\":[\"jpg\"]"),
            vod("m2", "Alpha Two", ",\"thumbnail_id\":\"t2\",\"thumbnail_formats\":[\"jpg\"]"),
            vod("m3", "Alpha Without Art"),
            "null",
            vod("m4", "Alpha Four", ",\"thumbnail_id\":\"t4\"")))!!
        val names = ArrayList<String>()
        val ids = ArrayList<Long>()
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)))
            // Every listed row must carry a card image.
            assertNotNull(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE)))
            ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)))
        }
        // A hit with a thumbnail but no image format is listed too.
        assertEquals(listOf("Alpha Movie", "Alpha Two", "Alpha Four"), names)
        // Each of the three rows has its own _ID.
        assertEquals(3, ids.distinct().size)
        assertTrue(paths.toString(), paths.any { it.contains("/search") && it.contains("q=alpha") })
    }

    @Test
    fun assistantSuggestionQueryAnswersNoRowsWhenNothingIsFound() {
        // With no hits, the provider returns a null cursor rather than an empty one; the search
        // request is still sent.
        assertNull(query("zzz", "{}"))
        assertTrue(paths.toString(), paths.any { it.contains("/search") && it.contains("q=zzz") })
    }
}
