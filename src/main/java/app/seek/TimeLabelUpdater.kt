package app.seek

import android.text.format.DateUtils
import android.widget.TextView

/**
 * Shows a seek position, given in milliseconds, as elapsed time (for example 1:02:05).
 */
class TimeLabelUpdater(private val label: TextView, private val positionMs: Int) : Runnable {
    override fun run() {
        label.text = DateUtils.formatElapsedTime(positionMs / 1000L)
    }
}
