/*
 * Splits a URL at construction into the part before the first '?' and the query after it, parses
 * the query into an ordered key/value map, and logs both through EventHub. addParams later adds or
 * overwrites entries in that map.
 */
package mediaurl

import com.symerex.client.connect.core.log.EventHub

class MediaUrl(val originalUrl: String) {
    var baseUrlPart: String = ""
    var queryPart: String = ""
    var queryParams: LinkedHashMap<String, String> = LinkedHashMap()

    fun addParams(params: Map<String, String>) {
        for (entry in params.entries) {
            val key = entry.key
            val value = entry.value
            queryParams[key] = value
        }
    }

    override fun toString(): String {
        return "originalUrl: $originalUrl \n baseUrlPart: $baseUrlPart \n queryPart: $queryPart \n queryParams: $queryParams"
    }

    init {
        // Text after a second '?' is dropped, since only parts[1] is kept.
        val parts = originalUrl.split("?")
        if (parts.isNotEmpty()) baseUrlPart = parts[0]
        if (parts.size > 1) {
            queryPart = parts[1]

            val queryParts = queryPart
            val map = LinkedHashMap<String, String>()
            val paramParts = queryParts.split("&")
            for (paramPart in paramParts) {
                // Pairs without '=' or with an empty key are skipped, 'a=b=c' keeps only 'b', and
                // a repeated key keeps its last value, e.g. 'x=1&x=2' gives x=2.
                val intparts = paramPart.split("=")
                val key = intparts[0]
                if (key.isNotEmpty() && intparts.size > 1) {
                    map[key] = intparts[1]
                }
            }
            queryParams = map

            EventHub.getInstance().debug("MediaUrl", "Manually parsed query params: $queryParams")
        }
        EventHub.getInstance().debug("MediaUrl", this.toString())
    }


}
