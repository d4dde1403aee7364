/*
 * CHARS maps each value from 0 to 15 to its uppercase hexadecimal digit character.
 */
package com.symerex.client.util

object HexDigits {
    const val ZERO = 0x0
    val CHARS = "0123456789ABCDEF".toCharArray()
}
