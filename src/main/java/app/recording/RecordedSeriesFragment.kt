/*
 * Recorded-tab screen that requests SERIES from the recently-recorded data source and uses the
 * recorded-series title string. Paging, the empty state, click routing and reloading on recording
 * updates all come from BaseRecordingsFragment.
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

class RecordedSeriesFragment : BaseRecordingsFragment() {
    init {
        // tabType 1 picks the recorded-tab empty-state text and is sent as RecordingDetailsType
        // when a non-movie item is opened.
        tabType = 1
    }

    override fun createDataSource(): RequestHolder {
        val source = ContentDataSourceFactory.createSource(ContentDataSource.Type.RECENTLY_RECORDED)
        val requestData = RecordingRequestData(RecordingRequestType.SERIES)
        return RequestHolder(5, source, requestData)
    }

    override fun getBrowseTitle(): String =
        (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
            .getResolvedString(R.string.manage_recordings_recorded_series_title)

    override fun getScreenName(): String = "Recorded Series"
}
