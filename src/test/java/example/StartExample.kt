package example

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainShellActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: Robolectric plays the host. It launches MainShellActivity, as the launcher would, on a
 * phone and on a TV, against a local mock back end that serves an empty client config, lets the startup sequence
 * run for a few seconds and prints the screen's view tree.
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
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.contains("/client_config.json")) MockResponse().setBody("{}") else MockResponse().setResponseCode(404)
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        repeat(50) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
        println("== $device: ${activity.javaClass.simpleName}")
        print(activity.window.decorView, "")
        ShadowDialog.getLatestDialog()?.let { println("== dialog on top"); print(it.window!!.decorView, "") }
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
