/*
 * Pairs an integer index with a nullable string value.
 */
package com.symerex.client.connect.core.datasources

class IndexedValue(@JvmField val index: Int, @JvmField val value: String?)
