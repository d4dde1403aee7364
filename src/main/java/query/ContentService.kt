package query

import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.VideoOnDemandResponse
import com.symerex.client.util.StringUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.Observable

/** Loads the on-demand details of the content a query names. */
class ContentService(private val guideApi: GuideAPI) {
    fun getContentDetails(query: ContentIdsQuery): Observable<VideoOnDemandResponse> =
        RxJavaInterop.toV3Observable(guideApi.getOnDemand(StringUtils.join(query.ids)))
}
