/*
 * Converts one value into another, and the kind fixed at construction chooses the conversion. Each
 * branch casts its input to the type it expects, so input of the wrong type throws
 * ClassCastException. Some kinds return plain values, and others wrap their result in an
 * Observable or a Single so that a downstream flatMap can flatten it. Kinds with no branch,
 * including 5 and 7, fall through to an empty list.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.login.LoginController
/* For kind 7 kept as text below:
import com.symerex.client.connect.core.util.ContentLookup
*/
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse
import com.symerex.client.util.StringUtils
import com.symerex.platform.identity.dto.Token

import java.util.ArrayList

class ResponseMapper(@JvmField val kind: Int) : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(o: Any): Any {
        when (kind) {
            0 -> {
                val seriesResponse = o as SeriesResponse?
                val items = ArrayList<ContentData>()
                // A null response or an empty inventory list gives an empty Observable, not an
                // error.
                if (seriesResponse != null && StringUtils.isNotEmptyList(seriesResponse.inventories)) {
                    for (seriesData in seriesResponse.inventories) {
                        items.add(ContentDataFactory.fromSeries(seriesData))
                    }
                }
                return io.reactivex.rxjava3.core.Observable.fromIterable(items)
            }
            // Kinds 1 and 6 make the same conversion.
            1 -> return ContentDataFactory.fromProgram(o as ProgramData)
            2 -> return io.reactivex.rxjava3.core.Observable.fromIterable(o as List<Any>)
            3 -> {
                val refDetailsResponse = o as SharedRefDetailsResponse
                return io.reactivex.rxjava3.core.Observable.fromIterable(refDetailsResponse.shared_refs)
            }
            4 -> return ProgramKey(o as ProgramData)
            /* Kinds 5 and 7 have no caller in this tree and name classes it lacks:
            5 -> return LoginController.mapLoginError(o as Throwable)
            */
            6 -> return ContentDataFactory.fromProgram(o as ProgramData)
            /*
            7 -> {
                // A null or empty id list gives an empty CSV, which is passed on to the lookup
                // unchanged.
                var recid = StringUtils.joinToCsv(o as List<String>?)
                return ContentLookup.byIds(recid)
            }
            */
            8 -> {
                val data = o as ContentData
                // Only a shared_ref with no children is fetched again by its content id from the
                // shared-ref details source. Any other content is wrapped as it is, so callers
                // always receive a Single of content.
                return if ("shared_ref" == data.refType && StringUtils.isEmptyList(data.getChildren())) {
                    val request = ContentRequest(data.contentId)
                    // Single.fromObservable fails with an error if the load emits nothing or emits
                    // more than one item.
                    io.reactivex.rxjava3.core.Single.fromObservable(ContentDataSourceFactory.createSource2(ContentDataSource.Type.SHARED_REF_DETAILS).load(request))
                } else io.reactivex.rxjava3.core.Single.just(data)
            }
            9 -> return (o as SearchHitDetails).result.shared_ref.id
            10 -> {
                val tokenData = o as Token
                // True only when both the access token and the refresh token are non-empty. If
                // either one is empty, the result is false.
                return if (StringUtils.isNotEmpty(tokenData.getAccessToken()) && StringUtils.isNotEmpty(tokenData.getRefreshToken()))
                    io.reactivex.rxjava3.core.Single.just(true)
                else
                    io.reactivex.rxjava3.core.Single.just(false)
            }
            // Fills the template with the content's parental guidance rating.
            11 -> return MetadataTemplate.format(o as ContentData, "{parental_guidance_rating}")
            else -> return emptyList<Any>()
        }
    }
}
