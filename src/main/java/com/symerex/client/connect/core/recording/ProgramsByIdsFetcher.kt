/*
 * Joins a list of program ids with StringUtils and requests their program details from the guide
 * API for the given profile. The returned request is adapted into an RxJava 3 Observable, so this
 * fits a flatMap step.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.util.StringUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop

class ProgramsByIdsFetcher<T, R>(
    private val guideApiHolder: GuideApiHolder,
    private val profileId: String?) : io.reactivex.rxjava3.functions.Function<Any, Any> {

    /** Fetch program details for a batch of program IDs.  */
    override fun apply(t: Any): Any {
        val programIds = t as List<Long>
        val ids = StringUtils.join(programIds)
        // profileId may be null and is passed through as-is.
        val req = guideApiHolder.guideApi.getProgramByIds(ids, profileId)
        return RxJavaInterop.toV3Observable(req)
    }
}
