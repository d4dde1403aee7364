package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.AppManager
import okio.buffer
import okio.source
import java.util.HashMap

/**
 * Exposes the key-value entries of the build_config.txt asset at runtime.
 */
object BuildKonfig {

  /**
   * Parsed once, on first access, from lines of the form key:value.
   */
  private val entries : Map<String, String> by lazy {
    // Read a build_config.txt asset
    val inputStream = AppManager.appContext.assets.open("build_config.txt")
    val src = inputStream.source().buffer()
    val map = HashMap<String, String>()
    src.use {
      while (true) {
        val line = src.readUtf8Line() ?: break
        // Split only at the first colon, so a value that contains a colon is kept whole.
        val details = line.split(":", limit = 2)
        // A line without a colon has no value and is skipped.
        if (details.size < 2) continue
        map.put(details[0], details[1])
      }
    }
    src.close()
    map
  }

  val config: Map<String, String>
    get() = entries

  // Returns the build_user entry, or an empty string if it is missing
  fun getBuildUser(): String {
    return entries["build_user"] ?: ""
  }
}
