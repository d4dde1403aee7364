/*
 * Represents one selectable filter: a dictionary key plus the search value it contributes.
 */
package filter

import com.google.gson.annotations.SerializedName

data class Filter(
    @SerializedName("dictionary_key")
    val dictionaryKey: String,
    @SerializedName("search_value")
    val searchValue: String
)
