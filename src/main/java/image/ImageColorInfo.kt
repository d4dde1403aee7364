/*
 * Keeps an image's color space and size. A width or height of -1 leaves size null.
 */
package image

import android.graphics.ColorSpace

class ImageColorInfo(
  width: Int,
  height: Int,
  val colorSpace: ColorSpace?
) {
  val size: Pair<Int, Int>? = if (width == -1 || height == -1)
    null else Pair(width, height)
}
