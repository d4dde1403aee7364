package app.pcd

import android.os.Bundle
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.modules.InlineModules

/**
 * The PCD page's side of the inline panel: content chosen in the panel opens its own screen.
 */
class InlineCallbacks(private val fragment: PCDTVFragment) : InlineModules.InlineListener() {

    override fun onInlineContent(content: ContentData) {
        (fragment.uiFragmentInterface as FragmentNavigator).pushContent(content, Bundle())
    }
}
