/*
 * A single operation with no arguments and no result, run through execute.
 */
package com.symerex.client.connect.core.util

interface Action {
    fun execute();
}
