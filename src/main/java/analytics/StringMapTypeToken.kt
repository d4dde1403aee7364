/*
 * Captures the generic type Map<String, String> so that Gson can build a matching adapter.
 */
package analytics

import com.google.gson.reflect.TypeToken

class StringMapTypeToken : TypeToken<Map<String, String>>()
