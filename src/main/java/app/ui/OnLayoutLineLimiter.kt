package app.ui

import android.graphics.Rect
import android.os.Build
import android.view.ViewTreeObserver
import android.widget.TextView

/**
 * Limits the TextView's max lines to the number of lines that fit its height.
 */
class OnLayoutLineLimiter(private val textView: TextView) : ViewTreeObserver.OnGlobalLayoutListener {
  override fun onGlobalLayout() {
    val observer = textView.viewTreeObserver
    // Unregisters first so the limit is applied once and changing the text does not trigger it
    // again.
    observer.removeOnGlobalLayoutListener(this)

    val lineHeight: Int = when {
      // On P and later, line bounds give the actual height of the first line.
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
        val bounds = Rect()
        textView.getLineBounds(0, bounds)
        bounds.bottom - bounds.top
      }
      else -> textView.lineHeight
    }

    // A zero line height would cause a division by zero.
    if (lineHeight <= 0) {
      return
    }
    // For example, a height of 100 with lines of 30 gives 3 lines.
    textView.maxLines = textView.height / lineHeight

    val text = textView.text

    // Re-set the text so the new line limit is applied
    textView.text = ""
    // Setting the text again makes the view apply the new maxLines.
    textView.text = text
  }
}
