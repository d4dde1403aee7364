package com.symerex.client.connect.tv.search

import android.app.SearchManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ondemand.OnDemandRepository
import com.symerex.client.connect.core.util.ClientConfig2
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class GlobalSearchJobTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun assistantSuggestionQuerySearchesTheGuideAndAnswersNoRowsWhenNothingIsFound() {
        repeat(4) { server.enqueue(MockResponse().setBody("{}")) }
        server.start()
        val context = RuntimeEnvironment.getApplication()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val app = AppManager.getDependencyProvider()
        val guide = MobiRestConnector(MobiRestSettings("http", server.hostName, server.port,
            ClientConfig2.getCarrier(), ClientConfig2.getProduct(), ClientConfig2.getVersion())).guideServices
        app.onDemandRepositoryProvider = Provider { OnDemandRepository(guide, guide, app.authController) }
        Robolectric.buildContentProvider(GlobalSearchContentProvider::class.java).create(context.packageName)
        val uri = Uri.parse("content://${context.packageName}/search/${SearchManager.SUGGEST_URI_PATH_QUERY}")

        assertEquals(SearchManager.SUGGEST_MIME_TYPE, context.contentResolver.getType(uri))
        assertNull(context.contentResolver.query(uri, null, null, arrayOf("zzz"), null))
        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertTrue(request.path, request.path!!.contains("/search") && request.path!!.contains("q=zzz"))
    }
}
