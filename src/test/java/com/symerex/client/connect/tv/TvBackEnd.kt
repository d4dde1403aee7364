package com.symerex.client.connect.tv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dialog.AlertManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.JobTestSupport
import com.symerex.client.connect.mobile.MainShellActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** A made-up operator back end for the TV job tests: [answer] maps a request path to its reply (null: 404). */
class TvBackEnd(private val answer: (String) -> String?) {
    val server = MockWebServer()
    val paths = CopyOnWriteArrayList<String>()

    /** Starts the mock, aims the app at it and opens the TV app at its main menu. */
    fun startTv(): TvControllerFragment {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                paths.add(path)
                val body = answer(path)
                return if (body == null) MockResponse().setResponseCode(404) else MockResponse().setBody(body)
            }
        }
        server.start()
        JobTestSupport.pointMobiAt(server)
        // Queued alerts go to the one resumed activity that holds the alert queue; an earlier test's activity, never
        // paused, would keep holding it (its delivery may have stopped with that test), and this app's page errors
        // would never show.
        AlertManager.instance = null
        val activity = Robolectric.buildActivity(MainShellActivity::class.java).setup().get()
        activity.proceed()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.main_shell_container) as TvControllerFragment
    }

    fun stop() = server.shutdown()

    companion object {
        /** The texts of the visible text views under [view]. */
        fun texts(view: View?): List<String> = textViews(view).map { it.text.toString() }

        /** The visible text views under [view] that show a text (buttons among them). */
        fun textViews(view: View?): List<TextView> {
            val found = ArrayList<TextView>()
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is TextView && v.text.isNotEmpty()) found.add(v)
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            view?.let { walk(it) }
            return found
        }

        /** Waits until the screen on top shows every one of [titles]; prints what it shows when it does not. */
        fun waitForTexts(tv: TvControllerFragment, vararg titles: String) {
            val end = System.currentTimeMillis() + 30_000
            fun shown() = texts(tv.fragmentNavigator.currentFragment?.view)
            while (!titles.all { it in shown() } && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            if (!titles.all { it in shown() }) {
                throw AssertionError("${tv.fragmentNavigator.currentFragment} shows ${shown()}, not all of ${titles.toList()}")
            }
        }

        /** A search-details answer holding the given results (each the JSON of one `result`). */
        fun hits(vararg results: String) = """{"total":${results.size},"hits":[${results.joinToString(",") { """{"result":$it}""" }}]}"""

        fun vod(id: String, name: String, extra: String = "") =
            """{"ref_id":"$id","ref_type":"vod","vod":{"id":"$id","type":"vod","name":"$name","category":["Movies"]$extra}}"""
    }
}
