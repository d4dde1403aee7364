package recordingoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.seriesoptions.ChannelSelectionAdapter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions

/**
 * Series recording screen listing the channels to record on. Each toggle edits the selection of
 * [options] and is copied into its working rule, so the series screen and the save see it.
 */
class RecordingOptionsFragment : Fragment() {
    lateinit var options: SeriesRecordingOptions
    lateinit var presenter: SeriesRecordingOptionsPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val frame = inflater.inflate(R.layout.channel_list_overlay_layout, container, false) as ViewGroup
        // The layout's own list; its OK and Cancel belong to the TV dialog, as each toggle here is kept at once.
        val list = frame.requireViewById<RecyclerView>(R.id.chan_list_view)
        listOf(R.id.button_ok, R.id.button_cancel).forEach { frame.requireViewById<View>(it).visibility = View.GONE }
        list.layoutManager = LinearLayoutManager(inflater.context)
        val selection = options.channelSelection
        list.adapter = ChannelSelectionAdapter(selection, (AppManager.appDependencies as ConnectComponentImpl).networkConfig) {
            options.workingOptions.channelIds.clear()
            options.workingOptions.channelIds.addAll(selection.selectedIds)
        }
        return frame
    }
}
