/*
 * Holds the state of a background colour fade; ColorSettleListener sets currentColor here when its
 * animation ends.
 */
package com.symerex.client.connect.tv.hpt.ui

import android.animation.ValueAnimator
import java.util.concurrent.CopyOnWriteArrayList

class ColorFader {
  /**
   * A copy-on-write list lets listeners be added or removed while it is being iterated.
   */
  val listeners = CopyOnWriteArrayList<ColorListener>()
  var animator: ValueAnimator? = null

  var currentColor: Int = android.graphics.Color.BLACK
  var targetColor: Int = android.graphics.Color.BLACK

  interface ColorListener {
    fun onColorChanged(newColor: Int)
  }
}
