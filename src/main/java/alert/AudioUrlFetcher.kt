package alert

import com.symerex.client.connect.core.eas.rest.Alert
import java.net.URL
import java.util.concurrent.Callable

/**
 * Turns the alert's audio_url into a URL for the audio download; a malformed value fails the call.
 */
class AudioUrlFetcher(val service: EasAlertService, val alert: Alert) : Callable<URL> {
    override fun call(): URL = URL(alert.audio_url)
}
