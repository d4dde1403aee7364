/*
 * Rx Action that shows a toast confirming a series post-roll extension. run() turns
 * durationSeconds into whole minutes, takes the channel list from the content's group key, and
 * then picks one of two templates. A zero result uses the template without an extension value; any
 * other result also substitutes the minute count. Text comes from the owner's strings and is shown
 * with the owner's context.
 */
package com.symerex.client.connect.core.recording

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.util.StringUtils

internal class ExtendSeriesToastRunnable internal constructor(private val durationSeconds: Int, private val contentData: ContentData, private val owner: RecordingActionHandler) : io.reactivex.rxjava3.functions.Action {

    override fun run() {
        // Integer division truncates, so 90 gives 1 and any value under 60 gives 0, which selects
        // the zero template.
        val minutes = durationSeconds / 60
        val seriesId = contentData.groupKey
        val channelNames = RecordingUtils.getSeriesChannelPrograms(seriesId)
        val toastMessage = if (minutes == 0) {
            owner.strings.getStringWithReplacements(R.string.extend_series_postroll_message_zero,
                ImmutableMap.ofTwo("{SERIES_TITLE}", contentData.getSubtitle(), "{CHANNEL_LIST}", StringUtils.toCsv(channelNames)))
        } else {
            owner.strings.getStringWithReplacements(R.string.extend_series_postroll_message,
                ImmutableMap.ofThree("{SERIES_TITLE}", contentData.getSubtitle(), "{CHANNEL_LIST}", StringUtils.toCsv(channelNames), "{EXTENSION_VALUE}", Integer.toString(minutes)))
        }
        ToastHelper.show(owner.mContext, toastMessage)
    }
}
