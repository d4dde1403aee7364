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
import com.symerex.client.connect.mobile.PhoneBackEnd
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.rest.data.VideoOnDemandData
import okhttp3.mockwebserver.Dispatcher
import com.symerex.client.connect.core.log.EventHub
import nielsen.bridge.NielsenManager
import stream.session.VendorStreamSession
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
 * movies vod-7, vod-8 and vod-9 are sold in o1, measured by Nielsen (the config turns it on) and stream from the "vod"
 * media class's URL template (each stream names an English and a Spanish audio rendition and closed captions), a live channel
 * ch-2 whose airing program "Noon News" is sold in o2 (not bought), one admin profile at home that the selection
 * screen names "Viewer", and stream sessions granted for each play except vod-9's, whose session request meets a
 * server error. The operator's parental rule locks TV-MA; a test rates movies TV-MA ([rated]) and turns the account's
 * PIN and parental control on ([account]).
 */
class PlaybackBackEnd(val server: MockWebServer) {

    val paths = CopyOnWriteArrayList<String>()

    /** The stream-session requests received: path and body. */
    val sessions = CopyOnWriteArrayList<Pair<String, String>>()

    /** The bodies posted to the profile's recents; its recents answer the last one. */
    val recents = CopyOnWriteArrayList<String>()

    /** The profile's recents on the server before anything is posted. */
    var startRecents = """{"recentlist_items":[]}"""

    /** The profile's account: active, without PIN or parental control unless a test turns them on. */
    var account = """{"status":"active"}"""

    /** The movies rated TV-MA, which the operator's parental rule locks. */
    var rated = emptySet<String>()

    private val profile get() = """{"profile_id":"p1","account_id":"acct-7","first_name":"Viewer","user_nick_name":"Viewer",""" +
        """"is_admin_profile":"true","eula_accepted":"true","account":$account,""" +
        """"extended_property":[{"name":"home_indicator","value":"yes"}]}"""

    private val vods = mapOf("vod-7" to "Vod 7", "vod-8" to "Vod 8", "vod-9" to "Vod 9")

    fun start() {
        // The stream-session service is built once per process, on the connector of the app that plays first; each
        // test's app plays against its own back end.
        VendorStreamSession.streamService = null
        // Likewise the event hub, whose first start turns the analytics on (Nielsen too), and Nielsen's manager, which
        // keeps the first session it measures until its controller reports it destroyed (Robolectric's never do).
        EventHub.instance = null
        NielsenManager.instance = null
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
                    path.contains("/recents.json") && request.method == "POST" -> {
                        paths.add(path)
                        recents.add(request.body.clone().readUtf8())
                        MockResponse()
                    }
                    path.contains("/recents.json") -> MockResponse().setBody((recents.lastOrNull() ?: startRecents).takeIf { path.contains("completed=false") } ?: """{"recentlist_items":[]}""")
                    path.contains("/tile-list") -> MockResponse().setBody("""{"tiles": [
                        {"id": "row-resume", "tile_name": "Continue Watching", "tile_query": "app:resume_watching"},
                        {"id": "row-picks", "tile_name": "Top picks", "tile_query": "", "tile_items": [
                            {"ref_id": "t1", "ref_type": "series", "name": "Morning Show"}]}]}""")
                    path.contains("/ondemand/inventories.json") && vods.keys.any { path.contains(it) } -> {
                        paths.add(path)
                        val id = vods.keys.first { path.contains(it) }
                        // vod-8's record lacks its SKU ids; its offer is still the bought o1.
                        val skus = if (id == "vod-8") "" else """"sku_ids":["s1"],"""
                        val rating = if (id in rated) """"child_protection_rating":"TV-MA",""" else ""
                        MockResponse().setBody("""{"vods":[{"id":"$id","name":"${vods[id]}","type":"vod","media_id":"m-$id",""" +
                            """"media_class":"vod","category":["movies"],"duration":3600,$skus$rating"offers":[{"offer_id":"o1"}],""" +
                            """"extended_metadata_attribute":[{"field_name":"em_nielsen_chk_reqd_bsi","field_value":["true"]}]}]}""")
                    }
                    path.contains("/programs.json") && path.contains("ch-2") -> {
                        paths.add(path)
                        val now = System.currentTimeMillis() / 1000
                        MockResponse().setBody("""{"total":1,"programs":[{"id":"pr-2","name":"Noon News","channel_id":"ch-2",""" +
                            """"start_time":${now - 600},"end_time":${now + 1200},"duration":1800,"offers":[{"offer_id":"o2"}]}]}""")
                    }
                    // A movie's stream names an English (default) and a Spanish audio rendition and closed captions.
                    path.startsWith("/hls/") -> MockResponse().setBody("#EXTM3U\n" +
                        "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES\n" +
                        "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"es\",NAME=\"Spanish\"\n" +
                        "#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",LANGUAGE=\"en\",INSTREAM-ID=\"CC1\"\n" +
                        "#EXT-X-STREAM-INF:BANDWIDTH=2000000,AUDIO=\"a\",CLOSED-CAPTIONS=\"cc\"\nvideo.m3u8\n")
                    path.contains("/vod/") && path.contains("/url_template_v2.json") ->
                        MockResponse().setBody("""{"template":"${server.url("/hls/")}{MID}.m3u8"}""")
                    // The operator's media policy, transports and switch groups, which the player's parameters read.
                    path.contains("/client_config.json") -> MockResponse().setBody(JobTestSupport.startAnswer(request)!!.getBody()!!.readUtf8()
                        .replaceFirst("{", PhoneBackEnd.CONFIG.trim().removeSuffix("}") + ",")
                        .replaceFirst("{", """{"media_policy":{"BandwidthAdaptation":true},"mediaclass_transport_map":{"vod":"DASH"},"enable_nielsen_logging":true,""" +
                            """"is_playable_filter_enabled":false,"blocked_child_protection_ratings":"TV-MA","blocked_child_protection_genre_ratings":[],""" +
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
            JobTestSupport.tap(row)
            JobTestSupport.waitUntil { picker.isFinishing }
        }
    }
}
