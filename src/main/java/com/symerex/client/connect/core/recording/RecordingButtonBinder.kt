/*
 * Sets up a recording button's label, visibility, selection and click listener from the action
 * code a RecordingActionManager reports for a piece of content. Subclasses supply the manager
 * through createActionHandler. Every bind creates a fresh manager, stores it in
 * recordingActionHandler and sets its mode to the position. bind and bindWithState resolve a code
 * and pass it to configureButton, which picks a label and installs a RecordingButtonClickListener.
 * Position 4 goes instead to bindSelectionState, which sets the selected state and installs a
 * RecordingConfirmClickListener.
 */
package com.symerex.client.connect.core.recording

import android.content.Context
import android.view.View
import android.widget.Button
import com.fortcollins.tv.platform.R
import app.connect.component.ConnectComponentImpl
import app.flags.FeatureOverrides
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.util.StringUtils

abstract class RecordingButtonBinder {

    /**
     * Binds the button
     */
    fun bind(button: Button, contentData: ContentData, position: Int, next: RecordingListener?) {
        bindWithState(button, contentData, position, next)
    }

    /**
     * Replaced on every bind; because it is lateinit, releaseHandler must check isInitialized
     * before it disposes the manager.
     */
    lateinit var recordingActionHandler: RecordingActionManager
    abstract fun createActionHandler(context: Context): RecordingActionManager


    /**
     * A state above 0 skips the manager lookup and configures that code directly with isSeries
     * false. The default of -1, or 0, asks the manager and passes the result with isSeries true.
     * For example, state 3 labels the button straight from case 3.
     */
    fun bindWithState(button: Button, contentData: ContentData, position: Int, next: RecordingListener? = null, set: Boolean = true, state: Int = -1) {
        val context = button.context
		// A new manager is created on each call, and its mode is set to the position before any
		// lookup uses it.
		recordingActionHandler = createActionHandler(context).also { it.mode = position }
        if (state > 0) {
            configureButton(state, button, contentData, position, next, set, false)
        } else {
			// Position 4 uses the selected-state presentation instead of a text label.
			if (position == 4) {
				bindSelectionState(button, contentData, position, next)
			} else {
				val action = recordingActionHandler.getRecordingActionType(contentData)

				val key = action
				configureButton(key, button, contentData, position, next, set, true)
			}
        }
    }

    fun bindSelectionState(button: Button, data: ContentData, position: Int, next: RecordingListener?) {
        val context = button.context
        // Dispose the previous manager before the field is overwritten with a new one.
        releaseHandler()
        recordingActionHandler = createActionHandler(context).also { it.mode = position }

        val action = recordingActionHandler.getRecordingActionType(data)
        // Codes 1 and 5 show an unselected button, and codes 2, 3, 4 and 6 show a selected one.
        // Code 8 and every other code hide it.
        when (action) {
            1, 5 -> {
                button.isSelected = false
                button.visibility = View.VISIBLE
            }
            2, 3, 4, 6 -> {
                button.isSelected = true
                button.visibility = View.VISIBLE
            }
            8 -> button.visibility = View.GONE
            else -> {
                button.visibility = View.GONE
            }
        }
		// The click listener is installed even when the button has been hidden.
		button.setOnClickListener(RecordingConfirmClickListener(position, button, data, next, this))
    }

    /**
     * Releases any resources associated with recording
     */
    fun releaseHandler() {
        if (::recordingActionHandler.isInitialized) {
            recordingActionHandler.dispose()
        }
    }

    /**
     * Configures the view associated with this recording button
     */
    fun configureButton(action: Int, button: Button, contentData: ContentData, position: Int, next: RecordingListener?, set: Boolean, isSeries: Boolean) {
        var actionText: String? = null

        // Applies only to action 1 or 7 while the user is out of home. It requires the
        // enable_play_recordings_ooh config flag, content that the matching basic playback policy
        // cannot already play, and content that is playable.
        val isEligibleForRecordToWatch = if ((action == 1 || action == 7)
                && !PlaybackEligibility.isUserInHome()) {

            if (FeatureOverrides.OverrideSwitch.isEnabled()) {
                FeatureOverrides.checkKey(R.string.pref_enable_play_recordings_ooh)
            }
            ServiceAccessor.getClientConfig().getBoolean("enable_play_recordings_ooh")
                    && !(if (PlaybackEligibility.isUserInHome()) PlaybackEligibility.inHomeBasic else PlaybackEligibility.outOfHomeBasic).canPlayContent(contentData)
                    && PlaybackEligibility.hasPlayableContent(contentData)
		} else {
			false
		}

		// Position 3 gets the short titles for codes 2, 3 and 4. For example, action 3 gives
		// stop_button_title at position 3 and stop_recording_text at any other position. Unknown
		// codes give 0, which means no label.
		val resId = when (action) {
			1, 7 -> {
				if (isEligibleForRecordToWatch) {
					R.string.record_to_watch_button_title
				} else {
					R.string.start_recording
				}
			}
			5, 9 -> R.string.start_recording
			3 -> {
				if (position == 3) {
					R.string.stop_button_title
				} else {
					R.string.stop_recording_text
				}
			}
			2 -> {
				if (position == 3) {
					R.string.cancel_btn
				} else {
					R.string.cancel_recording_text
				}
			}
			4 -> {
				if (position == 3) {
					R.string.delete_button_title
				} else {
					R.string.delete_record_button_title
				}
			}
			6 -> R.string.manage_recording_button_title
			else -> 0
		}

		// When resId is 0, actionText stays null, the text becomes empty, and the visibility check
		// below hides the button.
		if (resId != 0) {
			actionText = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig().getResolvedString(resId)
		}
		
        val text = if (actionText != null) actionText else ""
        button.text = text
		button.visibility = if (StringUtils.hasText(text)) View.VISIBLE else View.GONE
        button.isClickable = true
        // The listener receives the same action code, isSeries flag and set flag that were used to
        // pick this label.
        button.setOnClickListener(RecordingButtonClickListener(action, position, button,
                contentData, next, this, isSeries, set))
    }
}
