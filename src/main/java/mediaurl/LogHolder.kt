/*
 * Holds one SLF4J logger named after LogHolder, created on first access.
 */
package mediaurl

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object LogHolder {
    val logger: Logger = LoggerFactory.getLogger(LogHolder::class.java)!!
}
