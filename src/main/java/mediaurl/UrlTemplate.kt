/*
 * Fills {name} placeholders in a template from a map, optionally cleaning or encoding each value
 * according to flags.
 */
package mediaurl

import app.support.utils.TimeFormatter
import android.net.Uri
import java.util.regex.Matcher

object UrlTemplate {
    init {
        val formatter = TimeFormatter()
    }

    fun fillTemplate(paramsMap: HashMap<String, String>, template: String?, flags: HashSet<String>?): String? {
        if (template == null) return null

        val matcher = UrlPatterns.placeholder.matcher(template)
        val result = StringBuffer()
        while (matcher.find()) {
            val key = matcher.group(1) ?: continue
            // Missing keys become empty text, e.g. 'a/{id}/{x}' with id=7 gives 'a/7/'.
            var value = paramsMap[key] ?: ""

            val hasFlags = flags != null && flags.isNotEmpty()
            if (hasFlags && flags != null && flags.isNotEmpty()) {
                // Stripping runs before encoding, so triple encoding sees the cleaned value.
                if (flags.contains("remove_special_chars")) value =
                    UrlPatterns.unsafeChars.replace(value, "")
                if (flags.contains("triple_encode")) value =
                    Uri.encode(Uri.encode(Uri.encode(value)))
            }

            // quoteReplacement keeps '$' and '\' in values from being read as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value))
        }

        matcher.appendTail(result)
        return result.toString()
    }
}
