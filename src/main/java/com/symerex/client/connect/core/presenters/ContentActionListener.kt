package com.symerex.client.connect.core.presenters

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Callback of actions initiated on a [ContentData]
 */
interface ContentActionListener {
    /**
     * The action is passed as a free-form string that implementations must interpret.
     */
    fun onContentAction(content: ContentData, action: String?)
}
