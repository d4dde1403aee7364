/*
 * Scheduled-tab screen that requests INDIVIDUAL_EPISODE from the scheduled-recordings data source
 * and uses the scheduled-episodes title string. Paging, the empty state, click routing and
 * reloading on recording updates all come from BaseRecordingsFragment.
 */
package app.recording

import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.datasources.RecordingRequestData
import com.symerex.client.connect.core.datasources.RecordingRequestType
import guide.RequestHolder

class ScheduledEpisodesFragment : BaseRecordingsFragment() {
    init {
        // tabType 2 picks the scheduled-tab empty-state text and is sent as RecordingDetailsType
        // when a non-movie item is opened.
        tabType = 2
    }

    override fun createDataSource(): RequestHolder {
        val source = ContentDataSourceFactory.createSource(ContentDataSource.Type.SCHEDULED_RECORDINGS)
        val requestData = RecordingRequestData(RecordingRequestType.INDIVIDUAL_EPISODE)
        return RequestHolder(5, source, requestData)
    }

    override fun getBrowseTitle(): String =
        (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
            .getResolvedString(R.string.manage_recordings_scheduled_episodes_title)

    override fun getScreenName(): String = "Scheduled Episodes"
}
