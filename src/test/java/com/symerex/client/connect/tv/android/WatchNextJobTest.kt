package com.symerex.client.connect.tv.android

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import androidx.tvprovider.media.tv.TvContractCompat
import com.symerex.client.connect.core.AppManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WatchNextJobTest {

    class TvProvider : ContentProvider() {
        val deleted = mutableListOf<Long>()
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(WatchNextController.projection).apply { addRow(arrayOf(7L, "vod_1", 1)); addRow(arrayOf(9L, "vod_2", 0)) }
        override fun delete(uri: Uri, s: String?, a: Array<out String>?): Int { deleted.add(ContentUris.parseId(uri)); return 1 }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Test
    fun clearingWatchNextDeletesEveryProgramOfTheRow() {
        val provider = Robolectric.buildContentProvider(TvProvider::class.java).create(TvContractCompat.AUTHORITY).get()
        val controller = WatchNextController(RuntimeEnvironment.getApplication(), AppManager.appDependencies!!)
        controller.deleteAllPrograms()
        assertEquals(listOf(7L, 9L), provider.deleted)
        assertEquals(false, controller.disabled)
    }
}
