/*
 * Shows the post-roll extra-time picker as a full-screen dialog fragment. The caller must set
 * model and onPostRollSelected before the view is created. onCreateView inflates the overlay,
 * binds a PostRollDurationView to the model, and routes its continue and close events back out.
 */
package com.symerex.client.connect.mobile.recordings

import com.adobe.mobile.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.PostRollDurationView
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.connect.core.recording.IndexSelectionListener
import app.ui.ScreenFragment

class PostRollDurationFragment : ScreenFragment() {
    /**
     * Both lateinit fields are read only after creation: model in onCreateView and the listener
     * when continue is pressed. Showing the fragment before assigning them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: PostRollSettingsModel
    lateinit var onPostRollSelected: IndexSelectionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val frame: View = inflater.inflate(R.layout.post_roll_duration_overlay, container, false)
        val frameLayout: ViewGroup = frame as ViewGroup
        val postRollView = PostRollDurationView(frameLayout, object : PostRollDurationView.PostRollListener {
            override fun onContinue() {
                // Hands back the model's selectedPostRoll as it stands at the moment continue is
                // pressed.
                onPostRollSelected.onIndexSelected(model.selectedPostRoll)
            }

            override fun close() {
                dismiss()
            }
        })
        postRollView.bind(model)
        return frameLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackState("Series Recording Actions/Extra Time", null)
    }
}
