package com.symerex.client.util

object CollectionUtils {
    @JvmStatic fun isEmpty(value: Any?): Boolean = StringUtils.isEmpty(value)
    @JvmStatic fun isNotEmpty(value: Any?): Boolean = StringUtils.isNotEmpty(value)
    @JvmStatic fun csv(values: Collection<*>?): String = StringUtils.join(values)
    /** A one-item list, or an empty list for null. */
    @JvmStatic fun <T> wrapInList(item: T?): MutableList<T> = if (item == null) ArrayList() else mutableListOf(item)
}
