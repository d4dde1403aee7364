/*
 * Handles a tap on one caption track row. If the row differs from CaptionState.currentOption, it
 * enables captions unless the row is the off label and publishes that flag. It then sends the flag
 * to the media controller, runs the adapter's optional onSelected callback, and marks the row
 * selected with its checkmark shown.
 */
package com.symerex.client.connect.mobile.playback

import android.view.View
import app.session.CustomActionSender
import app.captions.CaptionState

class SubtitleTrackClickListener(
    val customActionSender: AudioOptionsActivity.CcOptionsAdapter,
    val subtitle: String,
    val ccOffLabel: String,
    val trackHolder: AudioOptionsActivity.TrackViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {

                // Tapping the option that is already current does nothing; currentOption itself is
                // not updated here.
                if (subtitle != CaptionState.currentOption) {
                    val isEnabled = subtitle != ccOffLabel
                    CaptionState.enabled = isEnabled
                    isEnabled.also { CaptionState.enabledChanges.onNext(it) }

                    CustomActionSender.sendClosedCaptionsState(customActionSender.controller.mediaController, isEnabled)

                    val onSelected = customActionSender.onSelected
                    onSelected?.run()

                    trackHolder.title.isSelected = true
                    trackHolder.checkmark.visibility = View.VISIBLE
                }
            }
        }
