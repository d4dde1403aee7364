package recordingoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.SeriesRecordingState
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter
import com.symerex.client.connect.tv.settings.recording.SeriesRecordOptionsFragment

/**
 * Series recording screen: the summary of episodes, channels and extra time, whose rows lead to
 * the other option screens through [presenter]. Shown once the options are loaded.
 */
class SeriesRecordingFragment : Fragment() {
    lateinit var seriesRecordingModel: SeriesRecordingState
    lateinit var presenter: SeriesRecordingOptionsPresenter
    private val optionsView = SeriesOptionsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tv_record_options_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        optionsView.bindView(SeriesRecordOptionsFragment.RecordOptionsViews(view as ViewGroup), seriesRecordingModel, presenter)
    }

    override fun onResume() {
        super.onResume()
        // Coming back from a channel or extra time screen shows the edited values.
        optionsView.updateView()
    }
}
