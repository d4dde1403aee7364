package recordingoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.PostRollDurationView
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsNavigator
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions

/**
 * Series recording screen where the user picks the extra time (post-roll). The chosen value goes
 * into the working rule of [options]; both continue and close go back to the series screen.
 */
class PostRollFragment : Fragment() {
    lateinit var postRollSettings: PostRollSettingsModel
    lateinit var options: SeriesRecordingOptions
    lateinit var navigator: SeriesOptionsNavigator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val frame = inflater.inflate(R.layout.post_roll_duration_overlay, container, false) as ViewGroup
        PostRollDurationView(frame, object : PostRollDurationView.PostRollListener {
            override fun onContinue() {
                options.workingOptions.postRoll = postRollSettings.selectedPostRoll
                navigator.showError()
            }

            override fun close() {
                navigator.showError()
            }
        }).bind(postRollSettings)
        return frame
    }
}
