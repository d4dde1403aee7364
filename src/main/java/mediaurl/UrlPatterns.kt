/*
 * Shared regexes: {name} placeholders with the name captured, and characters to strip from values.
 */
package mediaurl

import java.util.regex.Pattern

object UrlPatterns {

    val placeholder: Pattern = Pattern.compile("\\{(.+?)\\}")
    val unsafeChars = Regex("[\\s<>\"#%{}|\\\\^~\\[\\]`;/?:@=&]")
}
