package com.symerex.client.connect.mobile.playback

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.deeplink.DeepLinkUrls
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.rest.data.VideoOnDemandData
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A made-up back end for the phone plays: [JobTestSupport.sellingVods]'s sign-in and offers (o1 sold), a guide whose
 * movies vod-7, vod-8 and vod-9 are sold in o1 and stream from the "vod" media class's URL template, a live channel
 * ch-2 whose airing program "Noon News" is sold in o2 (not bought), one admin profile at home that the selection
 * screen names "Viewer", and stream sessions granted for each play except vod-9's, whose session request meets a
 * server error.
 */
class PlaybackBackEnd(val server: MockWebServer) {

    val paths = CopyOnWriteArrayList<String>()

    /** The stream-session requests received: path and body. */
    val sessions = CopyOnWriteArrayList<Pair<String, String>>()

    private val profile = """{"profile_id":"p1","account_id":"acct-7","first_name":"Viewer","user_nick_name":"Viewer",""" +
        """"is_admin_profile":"true","eula_accepted":"true","account":{"status":"active"},""" +
        """"extended_property":[{"name":"home_indicator","value":"yes"}]}"""

    private val vods = mapOf("vod-7" to "Vod 7", "vod-8" to "Vod 8", "vod-9" to "Vod 9")

    fun start() {
        JobTestSupport.sellingVods(server, vods, paths)
        val guide = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                return when {
                    path.contains("/stream_sessions/") -> {
                        val body = request.body.clone().readUtf8()
                        paths.add(path)
                        sessions.add(path to body)
                        if (body.contains("vod-9")) MockResponse().setResponseCode(500)
                        else MockResponse().setBody("""{"keep_alive_time":120,"ats_url_encryption":{"key":"k-1"}}""")
                    }
                    path.contains("/ondemand/inventories.json") && vods.keys.any { path.contains(it) } -> {
                        paths.add(path)
                        val id = vods.keys.first { path.contains(it) }
                        MockResponse().setBody("""{"vods":[{"id":"$id","name":"${vods[id]}","type":"vod","media_id":"m-$id",""" +
                            """"media_class":"vod","category":["movies"],"sku_ids":["s1"],"offers":[{"offer_id":"o1"}]}]}""")
                    }
                    path.contains("/programs.json") && path.contains("ch-2") -> {
                        paths.add(path)
                        val now = System.currentTimeMillis() / 1000
                        MockResponse().setBody("""{"total":1,"programs":[{"id":"pr-2","name":"Noon News","channel_id":"ch-2",""" +
                            """"start_time":${now - 600},"end_time":${now + 1200},"duration":1800,"offers":[{"offer_id":"o2"}]}]}""")
                    }
                    path.contains("/vod/") && path.contains("/url_template_v2.json") ->
                        MockResponse().setBody("""{"template":"${server.url("/hls/")}{MID}.m3u8"}""")
                    // The operator's media policy, transports and switch groups, which the player's parameters read.
                    path.contains("/client_config.json") -> MockResponse().setBody(JobTestSupport.startAnswer(request)!!.getBody()!!.readUtf8()
                        .replaceFirst("{", """{"media_policy":{"BandwidthAdaptation":true},"mediaclass_transport_map":{"vod":"DASH"},""" +
                            """"switchgroup_config_value_map":{},"""))
                    path.contains("/profiles.json") -> MockResponse().setBody("""{"profiles":[$profile],"profile_stat":{"max":5,"registered":1}}""")
                    path.contains("/current/profile.json") -> MockResponse().setBody(profile)
                    else -> guide.dispatch(request)
                }
            }
        }
    }

    /** Starts the back end, signs in from the app's start (the operator's flags turn the inline player on) and opens [content]'s details page. */
    fun signInAndOpen(content: ContentData): ActivityController<MovieDetailsActivity> {
        start()
        assertEquals(paths.toString(), LoginStatus.LoggedIn,
            JobTestSupport.signIn(JobTestSupport.SIGN_IN_FLAGS.replace("}", ", \"enable_inline_player\": true}")))
        // The start leaves nothing on screen over the main screen (no provider list is needed without a bte2 lineup).
        assertEquals(emptyList<Dialog>(), ShadowDialog.getShownDialogs().filter { it.isShowing })
        return Robolectric.buildActivity(MovieDetailsActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUrls.detailsPath(content, null, false)))).setup()
    }

    companion object {
        /** A movie of the guide, as a page or row the user plays it from knows it. */
        fun movie(id: String, name: String): ContentData = ContentDataFactory.fromVod(VideoOnDemandData().apply {
            this.id = id; this.name = name; type = "vod"; media_id = "m-$id"; media_class = "vod"; category = listOf("movies")
            offers = listOf(OfferInfo().apply { offer_id = "o1" })
        })

        /** On the profile-selection screen a play opens, taps the profile shown as [name]. */
        fun pickProfile(name: String) {
            val picker = JobTestSupport.awaitStarted(ProfileActivity::class.java).get()
            val list = picker.profilesRecycler!!
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            val row = (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
                .first { it.findViewById<TextView>(R.id.profile_name_textview)!!.text.toString() == name }
            row.performClick()
            JobTestSupport.waitUntil { picker.isFinishing }
        }
    }
}
