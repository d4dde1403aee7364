package app.listeners2

import android.view.View
import com.symerex.client.connect.tv.live.TransitionOverlayLayout

/**
 * Shows/hides a hint text for a TransitionOverlayLayout when the corresponding button is focused
 */
class OverlayFocusListener(val overlayLayout: TransitionOverlayLayout,val buttonIndex:Int) : View.OnFocusChangeListener {

  override fun onFocusChange(view: View?, hasFocus: Boolean) {
    when (buttonIndex) {
      // Index 0 toggles the filter hint, and any other index toggles the replay hint. INVISIBLE
      // keeps the hint's layout space, so toggling it never shifts the buttons.
      0 -> overlayLayout.filterButtonHint!!.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
      else -> overlayLayout.replayButtonHint!!.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
    }
  }

}
