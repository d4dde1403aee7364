package com.symerex.client.connect.tv.hpt.ui

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.Advertisement
import java.net.URL

/**
 * Represents a single advertisement item in the HPT UI ad carousel.
 *
 * Contains the advertisement data and display metadata, along with runtime state flags.
 *
 * @constructor Primary constructor with advertisement data and timestamp.
 * @property adData Raw advertisement metadata from REST API.
 * @property timestamp Timestamp associated with this ad item.
 */
class AdItem(val adData: Advertisement, val timestamp: Long) {

  /**
   * Starts false for every new item; nothing in this class sets it, so tracking state lives with
   * whoever holds the item.
   */
  var hasTracked: Boolean = false

  var wasClicked = false

  /**
   * Volatile so a preload finished off the main thread is seen by UI reads without extra locking.
   */
  @Volatile var isPreloaded = false

  /** Calculated background color based on ad RGB metadata. */
  val backgroundColor: Int

  /** Position of the item, -1 until assigned. */
  var position: Int = -1

  var isPlaying = false

  init {
    /**
     * Parse RGB background color from ad metadata.
     *
     * Converts comma-separated RGB string into Color int value. Uses fallback to BLACK if metadata
     * missing or malformed.
     */
    val rgbBgColorCode = adData.rgb
    // Any missing, short or non-numeric rgb string ends as BLACK; for example "255, 0, 10" gives
    // Color.rgb(255, 0, 10), while "255,0" fails on index 2 and falls to BLACK.
    this.backgroundColor =
        try {
          /** Process only non-empty RGB strings for valid parsing. */
          if (rgbBgColorCode.isNullOrEmpty()) {
            null
          } else if (rgbBgColorCode.isNotEmpty()) {
            /**
             * Convert comma-separated RGB components to Color int.
             *
             * Expected format: "R, G, B" with spaces removed before parsing.
             */
            val colourArr = rgbBgColorCode.replace(" ", "").split(",")
            android.graphics.Color.rgb(
                colourArr[0].toInt(),
                colourArr[1].toInt(),
                colourArr[2].toInt(),
            )
          } else {
            throw IllegalStateException("RGB color Should not be Empty!!")
          }
        } catch (e: Exception) {
          /** Ignore color parsing errors and use default BLACK. */
          e.printStackTrace()
          null
        }
        /** Fall back to BLACK when no color was parsed. */
        ?: android.graphics.Color.BLACK
  }

  /**
   * Ad display duration in milliseconds.
   *
   * Uses displayDwellTime from API, with 1-second minimum. Defaults to 2 seconds if no display dwell
   * time specified.
   */
  val displayDuration: Long
    get() {
      // Zero or negative dwell time means unset and gives 2000 ms.
      return if (adData.displayDwellTime <= 0) {
        // Fallback when no display time is provided
        2000L
      } else {
        // Dwell time is in seconds; 3 becomes 3000 ms.
        val desiredDuration = adData.displayDwellTime * 1_000L
        // With a positive dwell time the product is already at least 1000 ms, so this floor only
        // guards the multiplication result.
        Math.max(desiredDuration, 1_000L) // At least 1 second in ms
      }
    }

  /** URL of the ad's custom creative image, requested as a 1920x1080 JPEG thumbnail. */
  val thumbnailUrl: URL
    get() {
      val urlEncoding = AppManager.mainController.getRestUrl()
      // A null creative image is passed as an empty string, so a URL is always built even without
      // an image.
      return urlEncoding.getThumbnailURL(adData.customCreativeImage ?: "", 1920, 1080, true, "JPEG")
    }

  /** Identifier of the related line item. */
  val lineItemId
    get() = adData.lineItemId

  /** Display title for ad carousel item. */
  val title
    get() = adData.titleText ?: ""

  /** Returns human-readable ad identifier for logging. */
  override fun toString(): String {
    // Falls back to "No_Title" so log lines never print "null".
    return adData.titleText ?: "No_Title"
  }
}
