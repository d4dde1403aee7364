/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.symerex.client.reta.exception

class RetaException(message: String) : RuntimeException(message)
