package com.symerex.client.connect.tv

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.featureflags.FeatureFlagStore
import app.mainmenu.MainMenuFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.login.LoginActivity
import com.symerex.client.connect.tv.settings.profiles.ProfileSelectionFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The TV app signed in through its own start (provider list, sign-in screen) against a made-up
 * operator back end: [answer] serves the paths of the job under test, the start's own too (null: the start's
 * answer, else an empty object); [config] adds members to the start's client config.
 */
class SignedInTv(private val config: String = "", private val answer: (RecordedRequest) -> MockResponse?) {
    val server = MockWebServer()
    /** The paths the app asked for, in order. */
    val paths = CopyOnWriteArrayList<String>()
    /** Each request the app sent, as its path and body. */
    val sent = CopyOnWriteArrayList<Pair<String, String>>()
    lateinit var shellController: ActivityController<MainShellActivity>
    lateinit var shell: MainShellActivity
    lateinit var tv: TvControllerFragment

    /** Starts the app on a TV with [flags] (the operator's feature flags) and signs in. */
    fun signIn(flags: String): SignedInTv {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path!!)
                sent.add(request.path!! to request.body.clone().readUtf8())
                if (request.path!!.contains("/client_config.json")) {
                    val start = JobTestSupport.startAnswer(request)!!.getBody()!!.readUtf8().trimEnd().removeSuffix("}")
                    return MockResponse().setBody("""$start,"enable_ott_signup_screen":false,"media_policy":{},"switchgroup_config_value_map":{}$config}""")
                }
                return answer(request) ?: JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
            }
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        FeatureFlagStore.loadFlags(AppManager.instance, flags)
        shellController = Robolectric.buildActivity(MainShellActivity::class.java).setup()
        shell = shellController.get()
        JobTestSupport.chooseProvider(JobTestSupport.PROVIDER)
        val login = JobTestSupport.awaitStarted(LoginActivity::class.java).get()
        JobTestSupport.submitSignIn(login, "viewer@example.com", JobTestSupport.GOOD_PASSWORD)
        // "Who is watching?": the remote picks the account's first profile.
        val controller = { shell.supportFragmentManager.findFragmentById(R.id.main_shell_container) as? TvControllerFragment }
        await("profile picker") { profileCells(controller()).isNotEmpty() }
        pickFirstProfile(shell.window, controller())
        await("signed in at the main menu") {
            val controller = shell.supportFragmentManager.findFragmentById(R.id.main_shell_container) as? TvControllerFragment
            controller?.fragmentNavigator?.currentFragment is MainMenuFragment &&
                AppManager.getDependencyProvider().loginController.loginStatus == LoginStatus.LoggedIn
        }
        tv = shell.supportFragmentManager.findFragmentById(R.id.main_shell_container) as TvControllerFragment
        return this
    }

    /** A remote key: down and up through the activity, as the TV delivers it. */
    fun press(keyCode: Int) {
        shell.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        shell.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the alert the start shows (a lineup without channels has no first channel to tune) and closes it with BACK. */
    fun closeStartAlert() {
        await("the start's alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog()
        remote(alert.window!!, KeyEvent.KEYCODE_BACK)
        await("the start's alert closed") { !alert.isShowing }
    }

    /** [remote] on the shell's window; a focused text field's keyboard takes the key and hands it on. A TV is never in touch mode. */
    fun dpad(keyCode: Int) {
        val window = shell.window.decorView
        if (window.isInTouchMode) window.viewRootImpl.touchModeChanged(false)
        if (window.findFocus()?.onCheckIsTextEditor() != true) return remote(shell.window, keyCode)
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) window.viewRootImpl.dispatchKeyFromIme(KeyEvent(action, keyCode))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses [keyCode] until the focused view is [target], as a viewer moves along a menu; fails naming [what]. */
    fun dpadTo(what: String, keyCode: Int, target: (View) -> Boolean) {
        for (i in 0 until 12) {
            if (shell.window.decorView.findFocus()?.let(target) == true) return
            dpad(keyCode)
        }
        throw AssertionError("$what not reached: focus ${shell.window.decorView.findFocus()}")
    }

    /** Opens [link] as the system hands a deep link to the running app: a new intent for the shell. */
    fun openLink(link: String) {
        shellController.pause()
        shellController.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        shellController.resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits until [done] holds; else fails naming [what], the screen on top and what the app asked for. */
    fun await(what: String, done: () -> Boolean) {
        try {
            JobTestSupport.waitUntil(done)
        } catch (e: AssertionError) {
            val controller = shell.supportFragmentManager.findFragmentById(R.id.main_shell_container) as? TvControllerFragment
            val screen = controller?.fragmentNavigator?.currentFragment
            throw AssertionError("$what: screen $screen shows ${TvBackEnd.texts(shell.window.decorView)}; asked for $paths")
        }
    }

    fun stop() {
        JobTestSupport.endSignInWait()
        server.shutdown()
    }

    companion object {
        /**
         * A remote key as the TV delivers it to [window] (the activity's or a dialog's): down and up through its view
         * root, which hands it to the focused view and moves the focus on an arrow key that no view takes.
         */
        fun remote(window: android.view.Window, keyCode: Int) {
            val root = window.decorView.viewRootImpl
            // The window the keys go to is the one on top, which holds the input focus (Robolectric gives a dialog none).
            if (!window.decorView.hasWindowFocus()) org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowViewRootImpl>(root).callWindowFocusChanged(true)
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                // Screens that act on the activity's focus read Robolectric's, which the tree's focus does not set.
                (window.context as? android.app.Activity)?.let { shadowOf(it).setCurrentFocus(window.decorView.findFocus()) }
                root.dispatchInputEvent(KeyEvent(action, keyCode))
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** On the alert on top, the remote moves LEFT/RIGHT to its button [text] and presses OK, as the TV sends keys to it. */
        fun choose(text: String) {
            val alert = ShadowDialog.getLatestDialog() as AlertDialog
            val button = listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)
                .mapNotNull { alert.getButton(it) }.first { it.isShown && it.text.toString() == text }
            for (key in listOf(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER))
                if (!button.isFocused || key == KeyEvent.KEYCODE_DPAD_CENTER) {
                    alert.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
                    alert.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
                }
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** On the profile picker of [tv], the remote moves to the first profile and presses OK, through [window]. */
        fun pickFirstProfile(window: android.view.Window, tv: TvControllerFragment?) = pressOn(window, profileCells(tv).first())

        /** The remote moves the focus in [window] toward [target] as a viewer sees it (up, down, left, right) and presses OK on it. */
        fun pressOn(window: android.view.Window, target: View) {
            for (i in 0 until 16) {
                if (target.hasFocus()) break
                val focus = window.decorView.findFocus()
                val (at, to) = IntArray(2).also { focus?.getLocationInWindow(it) } to IntArray(2).also { target.getLocationInWindow(it) }
                remote(window, when {
                    focus == null || to[1] >= at[1] + focus.height -> KeyEvent.KEYCODE_DPAD_DOWN
                    to[1] + target.height <= at[1] -> KeyEvent.KEYCODE_DPAD_UP
                    to[0] < at[0] -> KeyEvent.KEYCODE_DPAD_LEFT
                    else -> KeyEvent.KEYCODE_DPAD_RIGHT
                })
            }
            if (!target.hasFocus()) throw AssertionError("$target not reached by the remote: focus ${window.decorView.findFocus()}")
            remote(window, KeyEvent.KEYCODE_DPAD_CENTER)
        }

        /** The profile cells of the profile picker on top of [tv], if it is shown. */
        fun profileCells(tv: TvControllerFragment?): List<View> {
            val picker = tv?.fragmentNavigator?.currentFragment as? ProfileSelectionFragment ?: return emptyList()
            val found = ArrayList<View>()
            fun walk(v: View) {
                if (v.hasOnClickListeners() && v.findViewById<View>(R.id.profile_name_cell) != null) found.add(v)
                else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            picker.view?.let { walk(it) }
            return found
        }

        /** The texts bound into the text views under [view], shown or waiting for focus. */
        fun boundTexts(view: View): List<String> =
            if (view is TextView) listOf(view.text.toString())
            else if (view is ViewGroup) (0 until view.childCount).flatMap { boundTexts(view.getChildAt(it)) }
            else emptyList()

        /** The operator's playback settings, read without defaults on the way to live playback. */
        const val PLAY_CONFIG = ""","show_catchup":false,"enable_tivoplus_channel_url_template":false,"support_dai_channels":false,""" +
            """"enable_silent_retry":false,"disable_playback_retry":false,"enable_multiple_close_captions":false,""" +
            """"enable_in_home_check_for_external_local_channels":false,"is_ott_request":false,"allow_in_home_fallback":false,""" +
            """"standby_timeout_sec":0,"ui_idle_timeout_sec":0,"min_live_recents_duration_secs":30,"timeshift_buffer_duration_secs":3600,""" +
            """"recording_delay_sec":60,"media_quality":"HD","startover_availability_multiplier":1.0"""

        /** Live TV behind the menus: the account's offer sells channels "One" and "Two", each airing a program; streams are granted. */
        fun liveTv(request: RecordedRequest): MockResponse? {
            val path = request.path!!
            return when {
                path.contains("/purchases.json") -> MockResponse().setBody(
                    """{"purchase_infos":[{"offer_id":"o1","status":"ACTIVE","offer_type":"live","sku_ids":["s1"]}]}""")
                path.contains("/offers.json") -> MockResponse().setBody("""{"offers":[{"offer_id":"o1","name":"Live","offer_type":"live","sku":["s1"]}]}""")
                path.contains("ref_types=channel") -> MockResponse().setBody(TvBackEnd.hits(channel("c1", "One", 1), channel("c2", "Two", 2)))
                path.contains("/programs.json") -> {
                    val (now, c) = System.currentTimeMillis() / 1000 to if (path.contains("channels=c2")) "c2" else "c1"
                    MockResponse().setBody("""{"total":1,"programs":[{"id":"n$c","name":"News on $c","channel_id":"$c","category":["series"],""" +
                        """"start_time":${now - 600},"end_time":${now + 3000},"duration":3600}]}""")
                }
                path.contains("/stream_sessions/") -> MockResponse().setBody(
                    """{"stream_session_id":"ss-${path.length}","playback_url":"${request.requestUrl!!.resolve("/live.m3u8")}"}""")
                else -> null
            }
        }

        /** One channel of the lineup, as the guide's search answers it: sold in offer "o1" for SKU "s1", and so on. */
        fun channel(id: String, name: String, number: Int, sku: String = "s1") =
            """{"ref_id":"$id","ref_type":"channel","channel":{"id":"$id","type":"channel","region":"national","name":"$name","channel_number":$number,""" +
                """"network":"$name","thumbnail_id":"t$id","thumbnail_formats":["png"],"images":[],"media_class":"live","media_id":"m$id",""" +
                """"dai_artifact_type":"","media_aspect_ratio":"16x9","sku_ids":["$sku"],"is_location_chk_reqd":false,"media":[],"offers":[{"offer_id":"o${sku.drop(1)}"}],""" +
                """"event_media_id":"","category":[],"has_program_data":true,"tuner_position":0,"description":"","drm_rights":[],""" +
                """"is_catchup_enabled":false,"catchup_duration":0,""" +
                """"extended_metadata_attribute":[],"is_recording_enabled":true,"is_timeshift_enabled":false,"timeshift_duration":0,""" +
                """"is_out_of_home_playback_enabled":true,"audio_lang":"en","playback_restrictions":[],"regions":[]}}"""

        /** A program airing now on [channel]. */
        fun program(id: String, name: String, channel: String): String {
            val now = System.currentTimeMillis() / 1000
            return """{"ref_id":"$id","ref_type":"program","program":{"id":"$id","type":"program","name":"$name","channel_id":"$channel",""" +
                """"start_time":${now - 600},"end_time":${now + 3000}}}"""
        }
    }
}
