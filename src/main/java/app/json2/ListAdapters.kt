/*
 * Converts lists of image, metadata, offer and media records to and from JSON strings with Moshi
 * list adapters. An instance holds the four adapters, and the static fromJson and toJson take one
 * of them to parse or write. The CSV helpers for plain string lists delegate to StringUtils.
 */
package app.json2

import com.symerex.client.rest.data.ExtendedMetaData
import com.symerex.client.rest.data.ImageData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.util.StringUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import okio.Buffer

import java.io.IOException

class ListAdapters
{
    // Each adapter is built from its own Moshi instance for a List of its element type.
    val imageListAdapter = Moshi.Builder().build().adapter<List<ImageData>>(
        Types.newParameterizedType(MutableList::class.java, ImageData::class.java)
    )!!
    val metaDataListAdapter = Moshi.Builder().build().adapter<List<ExtendedMetaData>>(
        Types.newParameterizedType(MutableList::class.java, ExtendedMetaData::class.java)
    )!!
    val offerListAdapter = Moshi.Builder().build().adapter<List<OfferInfo>>(
        Types.newParameterizedType(MutableList::class.java, OfferInfo::class.java)
    )!!
    val mediaListAdapter = Moshi.Builder().build().adapter<List<MediaData>>(
        Types.newParameterizedType(MutableList::class.java, MediaData::class.java)
    )!!

    companion object
    {
        @JvmStatic
        fun <T> fromJson(adapter: JsonAdapter<List<T>>, jsonString: String?): List<T>?
        {
            // Null and the exact text "[]" return an empty list without parsing; "[ ]" with spaces
            // still goes through the adapter.
            if (jsonString == null || jsonString == "[]") {
                return emptyList()
            }
            var list: List<T>? = emptyList()
            try {
                // Only IOException is caught, and it leaves the empty list in place. Other
                // exceptions propagate, and the adapter's own result, null included, is returned
                // as is.
                list = adapter.fromJson(jsonString)
            } catch (e: IOException) {
                //ignore
            }
            return list
        }

        @JvmStatic
        fun toCsv(ds: List<*>?): String = StringUtils.listToCSV(ds)

        @JvmStatic
        fun fromCsv(string: String?): List<String> = StringUtils.csvToList(string)

        @JvmStatic
        fun <T> toJson(adapter: JsonAdapter<List<T>>, ds: List<T>?): String
        {
            if (ds == null)
            {
                // A null list becomes an empty string, not "null" or "[]".
                return ""
            }
            val buffer = Buffer()
            val writer = JsonWriter.of(buffer)
            try
            {
                adapter.toJson(writer, ds)
            } catch (e: IOException) {
                // An IOException while writing to this in-memory buffer is rethrown as an
                // AssertionError.
                throw AssertionError(e)
            }
            return buffer.readUtf8()
        }
    }
}
