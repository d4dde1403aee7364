/*
 * One callback class serves three interfaces, and kind decides what owner, payload and handler are
 * cast to, so a mismatched constructor argument fails with ClassCastException only when the
 * callback fires. The MQTT status path ignores kind and always treats the three values as a
 * manager, an ID and an event handler. Recording-state callbacks either continue a record action
 * through RecordingActionManager (kind 0) or refresh an episode-info row and restore focus (any
 * other kind). Dispatcher invocations pass a media Format or a reset to a ControlsListener.
 */
package com.symerex.client.connect.core.recording

import android.util.Log
import android.view.View
import app.callbacks.ControlsListener
import app.seasons.EpisodeInfoPresenter
import events.EventDispatcher.ObserverBase
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.EpisodeInfoModel
import com.symerex.client.connect.core.pusher.AwsIotManager
import com.symerex.client.connect.core.pusher.PusherEventHandler

class RecordingCallbackAdapter(val kind: Int, val owner: Any?, val payload: Any?, val handler: Any?) : RecordingListener, ObserverBase, AWSIotMqttClientStatusCallback {

    override fun onStatusChanged(status: AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus) {
        val manager = owner as AwsIotManager
        val id = payload as String
        val eventHandler = handler as PusherEventHandler
        Log.d("AwsIotManager", "Status = $status")
        // The status is stored before subscribing, so the manager already holds Connected when
        // subscribe runs; each Connected callback subscribes again.
        manager.connectionStatus = status
        if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            manager.subscribe(id, eventHandler)
        }
    }

    override fun onRecordingStateChanged(status: Int, updated: Boolean) {
        when (kind) {
            0 -> {
                val actionHandler = owner as RecordingActionManager
                val content = payload as ContentData
                val callback = handler as RecordingListener
                // Status 0 is the value notifyCancelled sends, so a cancel from an alert leads to
                // performRecordAction with the same content and callback instead of reaching the
                // callback; other statuses pass through unchanged.
                if (status == 0) {
                    actionHandler.performRecordAction(content, callback)
                } else {
                    callback.onRecordingStateChanged(status, updated)
                }
            }
            else -> {
                val presenter = owner as EpisodeInfoPresenter
                val holder = payload as EpisodeInfoPresenter.EpisodeInfoViewHolder
                val model = handler as EpisodeInfoModel
                if (updated) {
                    presenter.bindPoster(holder, model)
                    presenter.bindDetails(holder, model)
                    val sub = holder.playbackHolder.subscription
                    // Runs after bindDetails, so these visibilities are the last ones applied in
                    // this call while playback is subscribed.
                    if (sub != null && !sub.isUnsubscribed) {
                        // Playback is running: swap the status views for the progress view
                        holder.ottProviderIcon.visibility = View.GONE
                        holder.availableOnText.visibility = View.GONE
                        holder.progressView.visibility = View.VISIBLE
                    }
                    // After rebinding, the row listener is told about an action with id 3 for this
                    // model's content; contentData must be non-null here or !! throws.
                    val lastDetails = androidx.leanback.widget.Action(3L)
                    presenter.rowItemListener.onItemAction(lastDetails, model.contentData!!, model.notifiable)
                }
                // Focus the first visible action button
                val watchButton = holder.playButton
                // Runs whether or not updated is true, trying play, then record, then more-info;
                // if none of them is visible, focus stays where it is.
                if (watchButton.visibility == View.VISIBLE) {
                    watchButton.requestFocus()
                } else {
                    val recordButton = holder.recordingButton
                    if (recordButton.visibility == View.VISIBLE) {
                        recordButton.requestFocus()
                    } else {
                        val detailsButton = holder.moreInfoButton
                        if (detailsButton.visibility == View.VISIBLE) {
                            detailsButton.requestFocus()
                        }
                    }
                }
            }
        }
    }

    override fun invoke(listener: Any?) {
        // Here kind 0 expects a media Format as payload; any other kind ignores payload and sends
        // a reset.
        when (kind) {
            0 -> {
                val attribute = payload as androidx.media3.common.Format
                (listener as ControlsListener).onMediaAttribute(attribute)
            }
            else -> (listener as ControlsListener).onMediaReset()
        }
    }
}
