package a0

import android.net.Uri
import com.symerex.client.connect.tv.TvControllerFragment

/**
 * A step posted to a screen's view, chosen by kind; kind 12 hands a voice-command deep link to the
 * TV controller.
 */
class DeepLinkRunnable(private val kind: Int, private val target: Any, private val value: Any?) : Runnable {
    override fun run() {
        when (kind) {
            12 -> (target as TvControllerFragment).handleDeepLink(Uri.parse(value as String))
        }
    }
}
