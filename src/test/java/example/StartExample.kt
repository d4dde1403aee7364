package example

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.login.LoginActivity
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity
import app.featureflags.FeatureFlagStore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: Robolectric plays the host. It launches MainShellActivity, as the launcher would, on a
 * phone and on a TV, against a local mock back end that answers the start as the job tests' back end does
 * ([JobTestSupport.startAnswer], with the operator's flags [JobTestSupport.SIGN_IN_FLAGS]: sign-in required, a provider
 * list), lets the startup sequence run until it opens its first screen (the provider list, or the sign-in screen) and
 * prints that screen's view tree.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun phone() = start("phone")

    @Test
    @Config(qualifiers = "television")
    fun tv() = start("tv")

    private fun start(device: String) {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = JobTestSupport.startAnswer(request) ?: MockResponse().setBody("{}")
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        FeatureFlagStore.loadFlags(AppManager.instance, JobTestSupport.SIGN_IN_FLAGS)
        Robolectric.buildActivity(MainShellActivity::class.java).setup()
        // The start hands over to the provider list (or, with a provider already chosen, to the sign-in screen).
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val first = listOf(VidSelectionActivity::class.java, LoginActivity::class.java)
        JobTestSupport.waitUntil {
            while (app.peekNextStartedActivity()?.let { intent -> first.none { it.name == JobTestSupport.activityOf(intent) } } == true)
                app.nextStartedActivity
            app.peekNextStartedActivity() != null
        }
        val intent = app.nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = first.single { it.name == JobTestSupport.activityOf(intent) } as Class<Activity>
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        repeat(20) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
        println("== $device: ${activity.javaClass.simpleName}")
        print(activity.window.decorView, "")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("== dialog on top"); print(it.window!!.decorView, "") }
        JobTestSupport.endSignInWait()
        server.shutdown()
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
