package com.symerex.client.connect.tv.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask
import com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.tv.SignedInTv
import com.symerex.client.connect.tv.TvControllerFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The TV settings tests' back end (an account's profiles and its PIN) and the TV they drive with the remote. */
class SettingsBackEnd(val server: MockWebServer) {
    init {
        server.start()
    }

    lateinit var activity: MainShellActivity
    lateinit var tv: TvControllerFragment

    /** The PINs the account was sent (PUT pin.json). */
    val pinsSent = mutableListOf<String>()

    /** The operator's dictionary (texts by key) the back end serves; none when null. */
    var dictionary: String? = null

    /** One profile of the account; [standbySec] is its "standby_timer" extended property. */
    fun profile(id: String, nick: String, admin: Boolean, standbySec: String? = null): String {
        val extended = if (standbySec == null) "" else """{"name":"standby_timer","value":"$standbySec"}"""
        return """{"profile_id":"$id","account_id":"acc1","user_nick_name":"$nick","avatar_url":"${server.url("/$id.png")}",""" +
            """"is_admin_profile":"$admin","eula_accepted":"true","account":{"status":"active","pin_enabled":false,""" +
            """"parental_control_enabled":false},"extended_property":[$extended]}"""
    }

    /** Serves [profiles] as the account's list (the first is the session's profile) with [listCode], then starts the app on the TV. */
    fun start(profiles: List<String>, listCode: Int = 200): SettingsBackEnd {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                return when {
                    path.contains("/current/profile.json") -> MockResponse().setBody(profiles[0])
                    path.contains("/profiles.json") -> MockResponse().setResponseCode(listCode).setBody(
                        """{"profiles":[${profiles.joinToString(",")}],"profile_stat":{"max":5,"registered":${profiles.size}}}""")
                    path.contains("/android/dictionary") && dictionary != null -> MockResponse().setBody(dictionary!!)
                    path.contains("/client_config.json") -> MockResponse().setBody("""{"supported_languages":[{"code":"en"}],"dictionary_filename":"","enable_ott_signup_screen":false,"playback_hosts":{}}""")
                    path.contains("/pin.json") && request.method == "PUT" -> {
                        pinsSent.add(request.body.readUtf8())
                        MockResponse().setBody("true")
                    }
                    // The rest of the app's start (app check, media URL templates, ...): as the sign-in back ends answer it.
                    else -> JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
                }
            }
        }
        JobTestSupport.pointMobiAt(server)
        activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        // The case begins once the app's start has ended and brought the TV in, so nothing of the start comes later.
        JobTestSupport.waitUntil { activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) is TvControllerFragment }
        tv = activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) as TvControllerFragment
        return this
    }

    /** The account's profiles as the login sequence loads them; returns the load's error. */
    fun loadProfiles(): Throwable? = JobTestSupport.run(ProfileManager.InitAndFetchProfilesTask(
        (AppManager.appDependencies as ConnectComponentImpl).profileManager, RuntimeEnvironment.getApplication(), null))

    /** The operator's client config and then its dictionary, as the app's tasks load them; returns the first error. */
    fun loadDictionary(): Throwable? {
        val app = RuntimeEnvironment.getApplication()
        JobTestSupport.run(LoadClientConfigTask(app, AppManager.getDependencyProvider().getClientConfig()))?.let { return it }
        return JobTestSupport.run(LoadDictionaryTask((AppManager.appDependencies as ConnectComponentImpl).networkConfig,
            LocalBroadcastManager.getInstance(app), app))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A remote key: down and up through the activity, as the TV delivers it. */
    fun press(keyCode: Int) = SignedInTv.remote(activity.window, keyCode)

    /** The option last selected, for assertion messages. */
    var lastSelect = ""

    /** The current screen and the focused view, for assertion messages. */
    fun describe(): String {
        val focus = activity.currentFocus
        return "screen ${tv.fragmentNavigator.currentFragment?.javaClass?.simpleName}, focus " +
            (if (focus == null || focus.id == View.NO_ID) focus.toString() else activity.resources.getResourceEntryName(focus.id))
    }

    /** The screen on top, which must be a [T]. */
    inline fun <reified T> screen(): T = tv.fragmentNavigator.currentFragment as? T ?: throw AssertionError(describe() + " after " + lastSelect)

    /** Moves the remote's focus to [id] on the current screen and presses OK. */
    fun select(id: Int) {
        val option = tv.fragmentNavigator.currentFragment!!.requireView().requireViewById<View>(id)
        SignedInTv.pressOn(activity.window, option)
        lastSelect = activity.resources.getResourceEntryName(id)
    }

    /** Types [pin] on the on-screen keypad of the current screen. */
    fun typePin(pin: String) {
        val keys = tv.fragmentNavigator.currentFragment!!.requireView().requireViewById<ViewGroup>(R.id.pin_view_keys_container)
        for (digit in pin) {
            val key = (0 until keys.childCount).map { keys.getChildAt(it).requireViewById<View>(R.id.pin_view_input_btn) }
                .first { it.tag == digit.toString() }
            SignedInTv.pressOn(activity.window, key)
        }
        idle()
    }

    /** Clears the PIN with the keypad's delete key. */
    fun clearPin() {
        val keys = tv.fragmentNavigator.currentFragment!!.requireView().requireViewById<ViewGroup>(R.id.pin_view_keys_container)
        (0 until keys.childCount).map { keys.getChildAt(it).requireViewById<View>(R.id.pin_view_input_btn) }
            .first { !(it.tag as String)[0].isDigit() }.let { SignedInTv.pressOn(activity.window, it) }
        idle()
    }

    companion object {
        /** The texts a user sees in [view]: the shown TextViews (buttons too) that hold text. */
        fun shownTexts(view: View): List<String> {
            if (view.visibility != View.VISIBLE) return emptyList()
            if (view is TextView) return if (view.text.isNullOrEmpty()) emptyList() else listOf(view.text.toString())
            if (view !is ViewGroup) return emptyList()
            return (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        }
    }
}
