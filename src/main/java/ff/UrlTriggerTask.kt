/*
 * Runs the tracking URLs for one ad, records a status code per URL in the shared urlStatus map and
 * reports to the executor after every URL. When triggerEnabled is set, each URL is requested
 * through the executor's trigger service. Otherwise each URL is marked 200 without a request.
 */
package ff

import com.symerex.client.connect.core.log.event.hpt.HPTCommonInfo
import com.symerex.client.connect.tv.hpt.event.AdEventExecutor
import com.symerex.client.connect.tv.hpt.ui.AdItem
import functions.AdTask
import okhttp3.Response

class UrlTriggerTask(val urls: List<String>,
    val itemViewModel: AdItem,
    val executor: AdEventExecutor,
    val urlStatus: MutableMap<String, Int>,
    val triggerEnabled: Boolean,
    val hptEventType: AdEventExecutor.HPTEventType,
    val hptCommonInfo: HPTCommonInfo
) : AdTask {

    override fun run() {
        
        val previewMode = triggerEnabled

        // Example: urls [a, b] with triggering on, where a answers 404 and b throws. The map ends
        // as a=404 and b=0, and reportUrl runs twice, each time with the whole map so far.
        for (urlPair in urls) {
                val pair = Pair(urlPair, itemViewModel)
            val url = pair.first
            val viewModel = pair.second
            try {
                if (previewMode) {
                    val response: Response = executor.urlTriggerService.triggerUrl(url)
                    // use closes the response after its code is logged and stored.
                    response.use {
                        AdEventExecutor.logEvent("Event url is triggered for ad ${viewModel.title} with response code ${response.code}")
                        urlStatus[url] = response.code
                    }
                } else {
                    urlStatus[url] = 200
                }
                executor.reportUrl(itemViewModel, urlStatus, previewMode, hptEventType, hptCommonInfo)
            } catch (e: IllegalArgumentException) {
                // Any failure stores 0 for that URL and still reports, so one failing URL does not
                // stop the rest.
                urlStatus[url] = 0
                executor.reportUrl(itemViewModel, urlStatus, previewMode, hptEventType, hptCommonInfo)
            } catch (e: Exception) {
                urlStatus[url] = 0
                executor.reportUrl(itemViewModel, urlStatus, previewMode, hptEventType, hptCommonInfo)
            }
        }
    }
}
