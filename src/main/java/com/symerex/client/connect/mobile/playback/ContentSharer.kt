/*
 * Supplies the context and the play-options step for a resolution error handler, showing a
 * play-options dialog for the shared content through the shared overlay.
 */
package com.symerex.client.connect.mobile.playback

import android.app.Activity
import android.content.Context
import app.player2.ResolutionErrorHandler
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.PostrollContentModel
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import com.symerex.client.connect.mobile.util.PlaybackOptionsDialog

class ContentSharer(
    private val activity: Activity?,
    private val useOverlay: Boolean
) : ResolutionErrorHandler() {

    /**
     * Null when no activity was given.
     */
    override fun getContext(): Context? = activity?.applicationContext

    override fun showPlayOptions(sharedContent: ContentData) {
        val content = PostrollContentModel(sharedContent)
        // Needs a non-null activity and throws without one, unlike getContext.
        ContentInfoOverlay.INSTANCE.showDialog(PlaybackOptionsDialog(activity!!, content, useOverlay))
    }

}
