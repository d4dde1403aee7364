/*
 * Does the same save-and-restore of EventHub's screen name and current content for a
 * DialogFragment. It saves both in the fragment's onCreate, sets an empty ContentInfo while the
 * fragment is shown, and restores both in onDismiss. Changing the public fields before dismissal
 * changes what gets restored.
 */
package app.ui

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo

abstract class ScreenFragment : DialogFragment() {
    var screenName: String? = null
    var contentInfo: ContentInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        screenName = EventHub.getInstance().screenViewInfo.ScreenName
        contentInfo = EventHub.getInstance().currentContent

        EventHub.getInstance().currentContent = ContentInfo()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        EventHub.getInstance().currentContent = contentInfo
        EventHub.getInstance().screenViewInfo.updateScreenName(screenName)
    }
}
