/*
 * Runs on the calling thread and blocks until the server answers. It reads the stored series
 * recording from RecordingManager, copies its settings into a new SeriesRecordingRule, turns that
 * into channel infos, and posts them with this device's id through RecordingManager's api.
 */
package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.SeriesRecordingRule
import com.symerex.client.rest.data.CreateSeriesRecording
import com.symerex.client.rest.data.SeriesRecordingResponse
import com.symerex.client.util.DeviceUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import java.util.concurrent.Callable

/**
 * Sends the series rule for [channelIds] as one create request; reruns and post roll follow the
 * stored rule of the series, when there is one.
 */
class SeriesChannelsCallable(
    private val seriesId: String,
    private val channelIds: List<String>,
    private val acrossAllChannels: Boolean,
) : Callable<SeriesRecordingResponse> {

    override fun call(): SeriesRecordingResponse {
        val stored = RecordingManager.getSeriesRecording(seriesId)
        // With no stored recording, reruns default to off and post roll to 0.
        val rule = SeriesRecordingRule(seriesId, stored?.allowReruns ?: false, stored?.postRoll ?: 0, channelIds, acrossAllChannels)
        rule.recordingPolicy = stored?.recordingPolicy
        val request = CreateSeriesRecording(seriesId, RecordingManager.sourceTypes, RecordingManager.createSeriesChannelInfos(rule),
            DeviceUtils.getDeviceId(AppManager.appContext))
        val api = RecordingManager.api
        // blockingFirst rethrows a failed request as an exception from call.
        return RxJavaInterop.toV3Observable(api.api.createSeriesRecordings(api.authToken, api.activeProfileId, request)).blockingFirst()
    }
}
