/*
 * Saves EventHub's current screen name and content when the dialog is created, sets the current
 * content to an empty ContentInfo while the dialog shows, and writes both saved values back on
 * dismiss. Because the public fields hold the saved values, changing them before dismiss changes
 * what gets restored.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.ContentInfo

abstract class ScreenDialog(context: Context, theme: Int) : Dialog(context, theme) {
    var screenName: String? = null
    var contentInfo: ContentInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        screenName = EventHub.getInstance().screenViewInfo.ScreenName
        contentInfo = EventHub.getInstance().currentContent

        EventHub.getInstance().currentContent = ContentInfo()
    }

    override fun dismiss() {
        super.dismiss()

        EventHub.getInstance().currentContent = contentInfo
        EventHub.getInstance().screenViewInfo.updateScreenName(screenName)
    }
}
