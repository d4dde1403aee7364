/*
 * Fills bracketed macros in ad URLs from a fixed set of known keys whose values callers set
 * beforehand. Values persist in the instance, so every later replacement uses the last value put
 * for each key.
 */
package com.symerex.client.connect.tv.hpt.util

import java.util.regex.Matcher
import java.util.regex.Pattern

class MacroRegistry {

    /**
     * Only these keys are accepted by putReplacement. All of them start empty, so a macro replaced
     * before its value is set becomes an empty string.
     */
    val replacements: MutableMap<String, String> = LinkedHashMap(
        mutableMapOf<String, String>().apply {
            put("[TILE_POSITION]", "")
            put("[ERROR_CODE]", "")
            put("[ERROR_MESSAGE]", "")
            put("[ToUnixTimeMilliseconds]", "")
            put("[REPLACE_CORRELATOR]", "")
            put("[LINE_ITEM_ID]", "")
            put("[EXTERNAL_PROVIDER_ID]", "")
            put("[CTA]", "")
            put("[ad_error.error_message]", "")
        }
    )

    /** Replaces every macro in [adUrl] with its registered value; unknown macros are removed. */
    fun replaceMacros(adUrl: String): String {
        val matcher = MACRO_PATTERN.matcher(adUrl)
        val buffer = StringBuffer()
        // The non-greedy pattern takes the shortest run from a "[" to the next "]". With [CTA] set
        // to "go", "a[CTA]b[x]" becomes "agob", and "[a[CTA]" is a single unknown match that is
        // removed whole.
        while (matcher.find()) {
            val match = matcher.group()
            if (match != null) {
                val defaultValue = replacements.getOrDefault(match, "")
                // quoteReplacement keeps "$" and "\" in values literal instead of reading them as
                // group references.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(defaultValue))
            }
        }
        matcher.appendTail(buffer)
        return buffer.toString()
    }

    /** Resolves the macros of every URL in [list]. */
    fun replaceMacrosAll(list: List<String>?): List<String> {
        val replacedUrls = mutableListOf<String>()
        // A null or empty list gives an empty list; otherwise the output keeps the input order.
        if (!list.isNullOrEmpty()) {
            list.forEach { adUrl ->
                replacedUrls.add(replaceMacros(adUrl))
            }
        }
        return replacedUrls.toList()
    }

    /** Sets the value of a known macro; unknown keys are ignored. */
    fun putReplacement(key: String, value: String) {
        if (replacements.containsKey(key)) {
            replacements.put(key, value)
        }
    }

    companion object {
        val MACRO_PATTERN: Pattern = Pattern.compile("\\[.*?\\]")
    }
}
