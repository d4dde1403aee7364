/*
 * Robolectric tests of TV launcher surfaces: the apps screen filled from the launch service, the
 * deep-link handler's bundled default when the instruction call fails, provider loading with and
 * without super aggregation, the preferred-streaming-apps setting, and partner titles that open an
 * installed app or the store. Back ends come from the class's MockWebServer, from TvBackEnd
 * (stopped in finally blocks) or from SignedInTv (stopped in @After). With NAME_ASCENDING,
 * aPartnerTitle runs first, since uppercase P sorts before lowercase p.
 */
package com.symerex.client.connect.tv.launcher.apps.ui

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ListRow
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import com.symerex.client.rest.data.MediaData
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import app.featureflags.FeatureFlagStore
import app.mainmenu.TvBaseFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.tv.TvBackEnd
import com.symerex.client.connect.tv.settings.preferredstreamingapps.PreferredStreamingAppsFragment
import org.junit.Assert.assertTrue
import rx.plugins.RxJavaHooks
import app.resources.VidManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.SignedInTv

/** The signed-in start runs first in this JVM: a screen built before it leaves the app's singletons on the default host. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppsJobTest {
    private val server = MockWebServer()
    private var signedIn: SignedInTv? = null

    @After
    fun resetHooks() {
        // Clears any RxJava hooks set during the test before the next test runs.
        RxJavaHooks.reset()
        server.shutdown()
        signedIn?.stop()
        VidManager.getInstance().reset()
    }

    @Test
    fun appsScreenListsTheInstalledLeanbackAppsFromTheLaunchService() {
        val app = RuntimeEnvironment.getApplication()
        // Two launcher apps are registered, each with a MAIN intent filter in the leanback
        // launcher category, so the screen should list exactly two.
        for (name in listOf("tvapp", "newsapp")) {
            val tvApp = ComponentName("com.example.$name", "com.example.$name.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(tvApp)
            shadowOf(app.packageManager).addIntentFilterForActivity(tvApp,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) })
        }
        // Robolectric does not run bound services: the service the manifest declares for the
        // fragment's intent is created and its binder handed to the bind.
        val declared = app.packageManager.resolveService(Intent(app, LaunchItemsManager::class.java), 0)!!.serviceInfo
        // The service class is taken from the manifest entry that resolveService found for
        // LaunchItemsManager's intent. It is then created so its onBind binder can be registered
        // for bindService calls to that component.
        val service = Robolectric.buildService(Class.forName(declared.name).asSubclass(Service::class.java)).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, declared.name), service.onBind(Intent()))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = AppsFragment()
        // commitNow attaches the fragment synchronously, so the fragment is in place before its
        // rowsAdapter is read on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val rows = fragment.rowsAdapter!!
        // Flattens the items of every ListRow's adapter into one list. It is a lambda so that each
        // poll re-reads the rows as the service's results arrive.
        val apps = { (0 until rows.size()).flatMap { r -> val a = (rows.get(r) as ListRow).adapter; (0 until a.size()).map { a.get(it) } } }
        JobTestSupport.waitUntil { apps().size >= 2 }
        // The wait accepts two or more items; the equality then rules out a duplicate or an extra
        // entry.
        assertEquals(2, apps().size)
        // A card shows its app's icon above its name.
        JobTestSupport.waitUntil { fragment.view?.findViewById<View>(R.id.app_name) != null }
        val name = fragment.requireView().requireViewById<View>(R.id.app_name)
        // The icon is looked up in the name's parent, so both views come from the same card.
        val icon = (name.parent as View).requireViewById<android.widget.ImageView>(R.id.app_icon)
        JobTestSupport.assertApart(icon, name)
    }

    /**
     * Answers only the playback-instruction path with the given response and gives 404 for every
     * other path, then starts the server. The caller points the app at the server afterwards.
     */
    private fun serveInstructions(answer: MockResponse) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.contains("/ott_playback_instructions_v2.json")) answer else MockResponse().setResponseCode(404)
        }
        server.start()
    }

    private fun launch(handler: OTTDeeplinkHandler, providerId: String, mediaId: String): Intent {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // blockingAwait holds the test until the instruction call completes, so launchOtt runs
        // with that call's outcome already in place.
        handler.callPlaybackInstructionAPI().blockingAwait()
        handler.launchOtt(activity, null, MediaData().apply { this.providerId = providerId; media_id = mediaId })
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun withoutTheBackEndsInstructionsTheBundledDefaultOpensTheMediaLink() {
        // A 500 on the instruction path leaves the handler with no back-end instructions.
        serveInstructions(MockResponse().setResponseCode(500))
        JobTestSupport.pointMobiAt(server)
        val handler = OTTDeeplinkHandler((AppManager.appDependencies as ConnectComponentImpl).ottAppProvider)

        val launched = launch(handler, "gamma", "gamma://title/7")
        assertEquals("gamma://title/7", launched.dataString)
        assertEquals(Intent.ACTION_VIEW, launched.action)
        // No package is set, so the view intent is left to any app that handles the gamma scheme.
        assertNull(launched.`package`)
        // gamma has no back-end instruction, so its media class "ott" comes from the bundled
        // default.
        assertEquals("ott", handler.getMediaClass("gamma"))
    }

    /**
     * images is spliced in as raw JSON, which is how one provider gets a literal null and another
     * an empty array.
     */
    private fun provider(id: String, name: String, order: Int, selectable: Boolean, images: String) =
        """{"id":"$id","external_provider_id":"x$id","name":"$name","display_order":$order,"is_user_selectable":$selectable,"images":$images}"""

    /** Two selectable providers (one without images, a bad item) and one the user cannot choose. */
    private fun providersBackEnd() = TvBackEnd { path ->
        if (path.contains("/guide/v5/lineup/providers.json")) """{"total":3,"providers":[""" +
            provider("p1", "Alpha Player", 2, true, """[{"name":"secondary","id":"img1"}]""") + "," +
            provider("p2", "Beta Stream", 1, true, "null") + "," + provider("p3", "Hidden Box", 3, false, "[]") + "]}"
        else null
    }

    @Test
    @Config(qualifiers = "television")
    fun withoutSuperAggregationOrAProviderTypeTheTvStartLoadsAllProvidersInDisplayOrder() {
        // The bundled client config: super aggregation off and no "provider_type_if_superaggregation_disabled".
        val backEnd = providersBackEnd()
        // The finally block stops the TvBackEnd even when an assertion or the wait fails, since
        // the @After method does not stop it.
        try {
            backEnd.startTv()
            val ott = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider
            JobTestSupport.waitUntil { ott.isProvidersLoaded }
            // With neither super aggregation nor a provider type, the request carries no
            // provider_type parameter, only the first page of 50.
            assertTrue(backEnd.paths.toString(), backEnd.paths.any { it.contains("providers.json?offset=0&length=50") })
            // The order follows display_order: Beta Stream (1) comes before Alpha Player (2).
            // Hidden Box, the one with is_user_selectable false, is not in the list.
            assertEquals(listOf("Beta Stream", "Alpha Player"), ott.appList.map { it.name })
        } finally {
            backEnd.stop()
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun preferredStreamingAppsInTheSettingsMenuShowTheProvidersTheTvLoadedAtItsStart() {
        // A bte2 super-aggregation lineup with the provider filter on: the operator's setup that shows the option.
        val config = (AppManager.appDependencies as ConnectComponentImpl).clientConfig
        // These values are written into the component's client config before the TV starts, so the
        // start reads them instead of the bundled ones.
        config.values["super_aggregation_supported"] = true
        config.values["lineup"] = "bte2"
        config.values["supported_provider_type"] = """{"unmanaged":{"default":"ott"},"managed":{"default":"ott"}}"""
        FeatureFlagStore.loadFlags(AppManager.instance, """{"use_provider_filter": true}""")
        val backEnd = providersBackEnd()
        try {
            val tv = backEnd.startTv()
            val ott = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider
            JobTestSupport.waitUntil { ott.isProvidersLoaded }
            // provider_type=ott comes from the "default":"ott" in the supported_provider_type set
            // above.
            assertTrue(backEnd.paths.toString(), backEnd.paths.any { it.contains("providers.json?provider_type=ott&offset=0&length=50") })

            // The settings screen is pushed at once and the looper is idled, so its view and the
            // filter option are laid out before the lookup.
            tv.fragmentNavigator.pushUIFragmentImmediate(TvBaseFragment.createForCategory("settings"))
            shadowOf(Looper.getMainLooper()).idle()
            val option = tv.fragmentNavigator.currentFragment!!.requireView().requireViewById<View>(R.id.tv_settings_menu_option_filter_ott_apps)
            assertEquals(View.VISIBLE, option.visibility)
            SignedInTv.pressOn(tv.requireActivity().window, option)

            assertTrue(tv.fragmentNavigator.currentFragment is PreferredStreamingAppsFragment)
            TvBackEnd.waitForTexts(tv, "Alpha Player", "Beta Stream")
            // Only the two selectable providers are named; the one with is_user_selectable false
            // is left out.
            assertTrue("Hidden Box" !in TvBackEnd.texts(tv.fragmentNavigator.currentFragment!!.view))
            // The screen's title, the line below it and the apps' names show each on a spot of its own inside the window.
            val shown = TvBackEnd.textViews(tv.fragmentNavigator.currentFragment!!.requireView())
            // 4 = one title + one line below it + two provider names.
            assertEquals(4, shown.size)
            JobTestSupport.assertApart(*shown.toTypedArray())
            JobTestSupport.assertInWindow(*shown.toTypedArray())
        } finally {
            backEnd.stop()
        }
    }

    /** A partner app's instruction: open [data] (the media id filled in) in [pkg], or its store page. */
    private fun partner(data: String, pkg: String, devices: String = "\"ANDROID_TV\"") = """{"playback_instruction":[{"media_class":"ott",""" +
        """"deviceType":[$devices],"intent":{"action":"android.intent.action.VIEW","data":"$data","package":"$pkg",""" +
        """"playerDownloadUrl":"market://details?id=$pkg"}}]}"""

    /**
     * Each partner provider is in the bte2 lineup, is user selectable and has a logo image. Its
     * external id is x followed by its id, and the instruction map below is keyed by those ids
     * (xp1, xp2).
     */
    private fun partnerProvider(id: String, name: String, order: Int) = """{"id":"$id","external_provider_id":"x$id","name":"$name",""" +
        """"lineup":["bte2"],"display_order":$order,"is_user_selectable":true,"images":[{"name":"logo","id":"logo-$id"}]}"""

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aPartnerTitleOpensTheInstalledPartnerAppOrTheStorePageOfOneNotInstalled() {
        // lineup and supported_provider_type are JSON objects carried as escaped strings inside
        // the config JSON.
        val app = SignedInTv(SignedInTv.PLAY_CONFIG + ""","super_aggregation_supported":true,"lineup":"{\"default\":\"bte2\"}",""" +
            """"supported_provider_type":"{\"unmanaged\":{\"default\":\"ott\"}}"""") { request ->
            val path = request.path!!
            // Unmatched paths go to SignedInTv.liveTv, so the rest of the start gets its usual
            // answers.
            when {
                path.contains("/guide/v5/lineup/providers.json") -> MockResponse().setBody("""{"total":2,"providers":[""" +
                    partnerProvider("p1", "Alpha Player", 1) + "," + partnerProvider("p2", "Beta Stream", 2) + "]}")
                // A third partner offers no instruction for a TV (a harmless slip).
                path.contains("/ott_playback_instructions_v2.json") -> MockResponse().setBody(
                    """{"xp1":${partner("alpha://play/{{media_id}}", "com.example.alpha")},""" +
                    """"xp2":${partner("beta://watch/{{media_id}}", "com.example.beta")},""" +
                    """"xp3":${partner("gamma://{{media_id}}", "com.example.gamma", "\"MOBILE\"")}}""")
                // Series s1 has one media item on each partner: a-77 on p1 (Alpha) and b-88 on p2
                // (Beta).
                path.contains("series_ids=s1") -> MockResponse().setBody("""{"inventories":[{"id":"s1","type":"series","name":"Harbour Tales",""" +
                    """"description":"A show","latest_duration":1800,"media":[{"media_id":"a-77","media_class":"ott","provider_id":"p1"},""" +
                    """{"media_id":"b-88","media_class":"ott","provider_id":"p2"}]}]}""")
                else -> SignedInTv.liveTv(request)
            }
        }.signIn(JobTestSupport.SIGN_IN_FLAGS)
        signedIn = app
        // The start asked for the partners' launch instructions.
        assertTrue(app.paths.any { it.contains("/ott_playback_instructions_v2.json") })
        // Alpha's app is installed and opens its links; Beta's is not, and the store opens its page.
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Alpha's app takes view intents with the alpha scheme and the store takes market links.
        // Nothing takes beta links, so Beta counts as not installed.
        for ((pkg, scheme) in listOf("com.example.alpha" to "alpha", "com.android.vending" to "market")) {
            val activity = ComponentName(pkg, "$pkg.Main")
            packages.addActivityIfNotPresent(activity)
            packages.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }
        // With checkActivities on, Robolectric throws ActivityNotFoundException for a started
        // intent that no registered activity resolves, so the filters above decide what can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // The viewer opens the partner title; its page offers both partner apps.
        val series = ContentData().apply { dataType = ContentData.Type.SERIES; contentId = "s1"; refType = "series"; title = "Harbour Tales" }
        app.tv.fragmentNavigator.pushContent(series, null)
        TvBackEnd.waitForTexts(app.tv, "Harbour Tales", "Available on")
        // Partner icons are told apart by the MediaData in their tag, matched on its providerId.
        fun partnerIcon(provider: String): (View) -> Boolean = { (it.tag as? MediaData)?.providerId == provider }
        app.dpadTo("Beta's icon", KeyEvent.KEYCODE_DPAD_RIGHT, partnerIcon("p2"))
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        // Beta's link has no handler, so the launch opens the instruction's playerDownloadUrl in
        // the store package instead.
        val store = shadowOf(app.shell).nextStartedActivity
        assertEquals("com.android.vending", store.`package`)
        assertEquals("market://details?id=com.example.beta", store.dataString)
        app.dpadTo("Alpha's icon", KeyEvent.KEYCODE_DPAD_LEFT, partnerIcon("p1"))
        app.dpad(KeyEvent.KEYCODE_DPAD_CENTER)
        val launched = shadowOf(app.shell).nextStartedActivity
        // {{media_id}} in Alpha's data template is replaced by a-77, the series' media on p1.
        assertEquals("alpha://play/a-77", launched.dataString)
        assertEquals("com.example.alpha", launched.`package`)
        assertEquals(Intent.ACTION_VIEW, launched.action)
    }
}
