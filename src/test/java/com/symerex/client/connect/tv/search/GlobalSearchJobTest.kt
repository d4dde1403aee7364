package com.symerex.client.connect.tv.search

import android.app.SearchManager
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlobalSearchJobTest {

    @Test
    fun assistantSuggestionQueryAnswersWithTheSuggestionTypeAndNoRowsWhenNothingIsFound() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.buildContentProvider(GlobalSearchContentProvider::class.java).create(context.packageName)
        val uri = Uri.parse("content://${context.packageName}/search/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, context.contentResolver.getType(uri))
        assertNull(context.contentResolver.query(uri, null, null, arrayOf("zzz"), null))
    }
}
