/*
 * Logging contract in which trace takes no tag and error tags may be null.
 */
package reta.logging

interface RetaLogger {
    fun trace(msg: String)
    fun error(tag: String?, msg: String, e: Exception?)
    fun debug(tag: String, msg: String)
    fun errorMessage(tag: String?, msg: String)
}
