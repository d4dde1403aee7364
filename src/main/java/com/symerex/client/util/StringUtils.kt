/*
 * Answers null-tolerant "is there anything here" questions about texts, collections, maps and
 * arrays, and converts between lists and comma-joined strings. Most emptiness checks go through
 * sizeOf, which reduces a value to its length or -1, and the many alias names delegate to a few
 * core methods. Joining goes through joinParts, which drops null and empty items before joining.
 * split reverses a comma join by trimming and dropping empty items. The object keeps no mutable
 * state, so every method depends only on its arguments.
 */
package com.symerex.client.util

import android.util.Patterns
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Null-safe text and collection checks, plus the comma-separated list forms used in query
 * parameters and stored columns.
 */
object StringUtils {
    /**
     * Separator for join, the CSV variants and split; an item that itself contains a comma comes
     * back from split as several items.
     */
    private const val CSV = ","

    /** Size of a text, collection, map or array; -1 for null or any other value. */
    private fun sizeOf(value: Any?): Int = when (value) {
        // Null and unsupported types both give -1, so isEmpty treats them as empty; for example an
        // Integer 5 counts as empty.
        null -> -1
        is CharSequence -> value.length
        is Collection<*> -> value.size
        is Map<*, *> -> value.size
        is Array<*> -> value.size
        else -> -1
    }

    /**
     * True for null, an unsupported type or size 0; a primitive array such as IntArray is not an
     * Array<*>, so it reads as empty even when it has elements.
     */
    @JvmStatic fun isEmpty(value: Any?): Boolean = sizeOf(value) <= 0
    @JvmStatic fun isNotEmpty(value: Any?): Boolean = sizeOf(value) > 0
    /**
     * This group and the collection group below are aliases of isEmpty or isNotEmpty; the
     * CharSequence overloads only narrow the accepted argument type.
     */
    @JvmStatic fun isNullOrEmpty(value: Any?): Boolean = isEmpty(value)
    @JvmStatic fun isEmptyString(value: CharSequence?): Boolean = isEmpty(value)
    @JvmStatic fun isNotEmptyString(value: CharSequence?): Boolean = isNotEmpty(value)
    @JvmStatic fun isTextEmpty(value: CharSequence?): Boolean = isEmpty(value)
    @JvmStatic fun hasText(value: CharSequence?): Boolean = isNotEmpty(value)
    @JvmStatic fun hasValue(value: Any?): Boolean = isNotEmpty(value)
    @JvmStatic fun isValid(value: CharSequence?): Boolean = isNotEmpty(value)
    @JvmStatic fun populated(value: Any?): Boolean = isNotEmpty(value)
    /**
     * With no arguments all() gives true; any null or "" argument makes it false.
     */
    @JvmStatic fun areAllNotEmpty(vararg values: CharSequence?): Boolean = values.all { isNotEmpty(it) }
    /**
     * Unlike isEmpty, whitespace-only text counts here, so "  " is blank but not empty.
     */
    @JvmStatic fun isBlank(value: CharSequence?): Boolean = value.isNullOrBlank()
    @JvmStatic fun isNotBlank(value: CharSequence?): Boolean = !value.isNullOrBlank()
    /**
     * Same test as isBlank: a null, empty or whitespace-only id is invalid.
     */
    @JvmStatic fun isInvalidId(value: CharSequence?): Boolean = value.isNullOrBlank()
    /**
     * The isNotEmpty check rules out null first, so the !! cannot throw; Char.isDigit also accepts
     * non-ASCII Unicode digits, while a sign or decimal point makes the result false, e.g. "-1".
     */
    @JvmStatic fun isNumeric(value: CharSequence?): Boolean = isNotEmpty(value) && value!!.all { it.isDigit() }
    /**
     * The empty check runs first so the matcher never gets null; matches() requires the whole
     * text, not just part of it, to fit Patterns.WEB_URL.
     */
    @JvmStatic fun isValidUrl(value: CharSequence?): Boolean = isNotEmpty(value) && Patterns.WEB_URL.matcher(value!!).matches()

    @JvmStatic fun hasItems(value: Any?): Boolean = isNotEmpty(value)
    @JvmStatic fun hasNoItems(value: Any?): Boolean = isEmpty(value)
    @JvmStatic fun hasElements(value: Any?): Boolean = isNotEmpty(value)
    @JvmStatic fun hasEntries(value: Any?): Boolean = isNotEmpty(value)
    @JvmStatic fun hasImages(value: Any?): Boolean = isNotEmpty(value)
    @JvmStatic fun isEmptyList(value: Any?): Boolean = isEmpty(value)
    @JvmStatic fun isNotEmptyList(value: Any?): Boolean = isNotEmpty(value)
    @JvmStatic fun isEmptyCollection(value: Any?): Boolean = isEmpty(value)
    @JvmStatic fun isNotEmptyCollection(value: Any?): Boolean = isNotEmpty(value)
    /**
     * f behaves as isEmpty and d as isNotEmpty, with the same -1 rule for null and unsupported
     * types.
     */
    @JvmStatic fun f(value: Any?): Boolean = isEmpty(value)
    @JvmStatic fun d(value: Any?): Boolean = isNotEmpty(value)

    /**
     * These only compare with null, so unlike hasValue an empty string passes.
     */
    @JvmStatic fun isNotNull(value: Any?): Boolean = value != null
    @JvmStatic fun containsValid(value: Any?): Boolean = value != null
    @JvmStatic fun hasAnyNonNull(value: Any?): Boolean = value != null
    @JvmStatic fun allNotNull(vararg values: Any?): Boolean = values.all { it != null }
    /**
     * False for a null array, an empty array, or one whose elements are all null.
     */
    @JvmStatic fun hasAny(values: Array<*>?): Boolean = values?.any { it != null } == true

    /**
     * Null becomes "", while asString below keeps it null.
     */
    @JvmStatic fun valueOf(value: Any?): String = value?.toString() ?: ""
    @JvmStatic fun asString(value: Any?): String? = value?.toString()

    /** Joins the non-empty parts with the separator. */
    private fun joinParts(parts: Iterable<*>?, separator: String): String =
        parts?.filter { isNotEmpty(it?.toString()) }?.joinToString(separator) ?: ""

    /**
     * Comma join with no spaces, skipping null and empty-text items; ["a", null, "", "b"] gives
     * "a,b" and a null collection gives "".
     */
    @JvmStatic fun join(values: Collection<*>?): String = joinParts(values, CSV)
    @JvmStatic fun join(values: Collection<*>?, separator: String): String = joinParts(values, separator)
    /**
     * Vararg texts are joined with a single space instead of a comma, so ("Mr", null, "Smith")
     * gives "Mr Smith".
     */
    @JvmStatic fun join(vararg parts: CharSequence?): String = joinParts(parts.asList(), " ")
    /**
     * These names all produce the same comma join as join(values).
     */
    @JvmStatic fun joinList(values: Collection<*>?): String = join(values)
    @JvmStatic fun listToString(values: Collection<*>?, separator: String): String = join(values, separator)
    @JvmStatic fun listToCSV(values: Collection<*>?): String = join(values)
    @JvmStatic fun toCsv(values: Collection<*>?): String = join(values)
    @JvmStatic fun csv(values: Collection<*>?): String = join(values)
    @JvmStatic fun joinToCsv(values: Collection<*>?): String = join(values)
    @JvmStatic fun toCommaSeparated(values: Collection<*>?): String = join(values)
    @JvmStatic fun toDelimitedString(values: Collection<*>?): String = join(values)
    @JvmStatic fun toCategory(values: Collection<*>?): String = join(values)
    /**
     * Items are trimmed before the empty filter, so whitespace-only items are dropped as well: ["
     * a ", " "] gives "a".
     */
    @JvmStatic fun trimOrEmpty(values: Collection<*>?): String = joinParts(values?.map { it?.toString()?.trim() }, CSV)
    /**
     * Items are sorted as strings before joining, so uppercase letters come before lowercase:
     * ["b", "a", "B"] gives "B,a,b". Null items are then dropped by joinParts.
     */
    @JvmStatic fun listToSortedCSV(values: Collection<*>?): String = joinParts(values?.map { it?.toString() }?.sortedBy { it }, CSV)
    @JvmStatic fun toSortedCommaSeparated(values: Collection<*>?): String = listToSortedCSV(values)

    /** Splits comma-separated text into its trimmed, non-empty items. */
    @JvmStatic fun split(value: String?): MutableList<String> =
        value?.split(CSV)?.map { it.trim() }?.filter { it.isNotEmpty() }?.toMutableList() ?: ArrayList()
    /**
     * Each alias returns a new mutable list from split; null or "" gives an empty ArrayList.
     */
    @JvmStatic fun csvToList(value: String?): MutableList<String> = split(value)
    @JvmStatic fun splitToList(value: String?): MutableList<String> = split(value)
    @JvmStatic fun splitList(value: String?): MutableList<String> = split(value)
    @JvmStatic fun splitCommaSeparated(value: String?): MutableList<String> = split(value)
    @JvmStatic fun splitValues(value: String?): MutableList<String> = split(value)
    @JvmStatic fun parseList(value: String?): MutableList<String> = split(value)
    @JvmStatic fun fromDelimitedString(value: String?): MutableList<String> = split(value)

    /**
     * Returns the given list itself when it is non-null, whereas copyList builds a new ArrayList.
     */
    @JvmStatic fun <T> safeList(values: List<T>?): List<T> = values ?: emptyList()
    @JvmStatic fun <T> emptyIfNull(values: List<T>?): List<T> = values ?: emptyList()
    @JvmStatic fun <T> copyList(values: List<T>?): MutableList<T> = if (values == null) ArrayList() else ArrayList(values)
    /**
     * Nulls are removed, the rest are trimmed, and whitespace-only segments are dropped.
     */
    @JvmStatic fun cleanSegments(segments: List<String?>?): List<String> =
        segments?.mapNotNull { it?.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    /**
     * Unlike the join helpers, this adds no separator and skips only nulls, so ("a", null, "b")
     * gives "ab".
     */
    @JvmStatic fun concat(vararg parts: CharSequence?): String = parts.filterNotNull().joinToString("")
    /**
     * If either part is null or empty, the other part is returned alone with no separator.
     */
    @JvmStatic fun concatenate(first: String?, second: String?): String = joinParts(listOf(first, second), " ")
    /**
     * Joins with ", ", so ("Movie", "HD") gives "Movie, HD", and a missing suffix leaves just the
     * text.
     */
    @JvmStatic fun combine(text: CharSequence?, suffix: CharSequence?): String = joinParts(listOf(text, suffix), ", ")
    @JvmStatic fun joinDescription(vararg parts: CharSequence?): String = joinParts(parts.asList(), ", ")
    @JvmStatic fun buildDescription(vararg parts: CharSequence?): String = joinParts(parts.asList(), ", ")
    @JvmStatic fun buildContentDescription(vararg parts: CharSequence?): String = joinParts(parts.asList(), ", ")
    @JvmStatic fun listToSpacedString(vararg parts: CharSequence?): String = joinParts(parts.asList(), " ")
    /** Puts each value into the template's "{}" and joins the results with spaces. */
    @JvmStatic fun formatEach(template: String, vararg values: CharSequence?): String =
        joinParts(values.filter { isNotEmpty(it) }.map { template.replace("{}", it.toString()) }, " ")

    /**
     * Null encodes as ""; URLEncoder uses form encoding, so a space becomes "+" and "a,b" becomes
     * "a%2Cb".
     */
    @JvmStatic fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
    /** URL-encodes the values as one comma-separated list. */
    @JvmStatic fun encode(values: Collection<*>?): String = encode(listToCSV(values))
    /**
     * Null decodes as "" and "+" becomes a space; URLDecoder throws IllegalArgumentException on a
     * malformed percent sequence.
     */
    @JvmStatic fun urlDecode(value: String?): String = URLDecoder.decode(value ?: "", "UTF-8")
    /** Uppercase hex of the bytes. */
    @JvmStatic fun encodeBytes(bytes: ByteArray): String {
        // Each byte yields exactly two characters.
        val out = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // toInt() sign-extends negative bytes, so shifting and then masking with 0xF isolates
            // the high nibble; byte 0xAB (-85) gives indexes 10 and 11 into HexDigits.CHARS.
            out.append(HexDigits.CHARS[(b.toInt() shr 4) and 0xF]).append(HexDigits.CHARS[b.toInt() and 0xF])
        }
        return out.toString()
    }
}
