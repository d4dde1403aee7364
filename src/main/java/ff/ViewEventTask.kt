/*
 * Tracks a view event for one ad by handing its URLs and status map to the executor with the
 * VIEW_EVENT type.
 */
package ff

import com.symerex.client.connect.tv.hpt.event.AdEventExecutor
import com.symerex.client.connect.tv.hpt.ui.AdItem
import functions.AdTask
import java.util.LinkedHashMap

class ViewEventTask(
    val executor: AdEventExecutor,
    val itemViewModel: AdItem,
    val urls: List<String>,
    val urlStatus: LinkedHashMap<String, Int>,
    val triggerEnabled: Boolean
) : AdTask {
    val eventType = AdEventExecutor.HPTEventType.VIEW_EVENT

    override fun run() {
        
        executor.trackEvents(itemViewModel, urls, urlStatus, triggerEnabled, eventType)
        // Set only after trackEvents returns; if it throws, the flag stays unchanged.
        itemViewModel.isPreloaded = true
    }
}
