package app.http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends a list-valued query parameter the way the servers read lists: a name that repeats
 * (ids=a&ids=b) goes out once with its values comma-separated (ids=a,b), at the place of its first
 * occurrence. Requests without a repeated name pass unchanged.
 */
class ListParamNormalizer : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val query = request.url.encodedQuery ?: return chain.proceed(request)
        // Names and values stay in their encoded form; a name without "=" has no value.
        val grouped = LinkedHashMap<String, MutableList<String?>>()
        for (pair in query.split('&')) {
            val eq = pair.indexOf('=')
            val name = if (eq < 0) pair else pair.substring(0, eq)
            grouped.getOrPut(name) { ArrayList() }.add(if (eq < 0) null else pair.substring(eq + 1))
        }
        if (grouped.values.none { it.size > 1 }) {
            return chain.proceed(request)
        }
        val normalized = grouped.entries.joinToString("&") { (name, values) ->
            val present = values.filterNotNull()
            if (present.isEmpty()) name else name + "=" + present.joinToString(",")
        }
        return chain.proceed(request.newBuilder().url(request.url.newBuilder().encodedQuery(normalized).build()).build())
    }
}
