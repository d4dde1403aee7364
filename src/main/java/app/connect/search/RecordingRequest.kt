/*
 * Adds recording fields to QueryParamStore; offset is read from, and length written into, the
 * shared params map.
 */
package app.connect.search

import com.symerex.client.connect.core.recording.QueryParamStore
import com.symerex.client.rest.MobiRestConnector

open class RecordingRequest : QueryParamStore()
{

    var recordingId: String? = null

    @JvmField
    var cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT

    var enabled = true

    /**
     * Null when no offset is stored; a non-numeric value throws NumberFormatException.
     */
    open fun getOffset(): Int? = (params["offset"] as String?)?.toInt()

    fun setLength(length: Int?)
    {
        putValue("length", length.toString(), false)
    }
}
