package focus

import android.view.View
import com.symerex.client.connect.tv.presenters.DraweeCardView

/**
 * Focus change of a card; kind 4 shows a card's info area while it is focused and hides it again
 * once focus leaves.
 */
class FocusChangeListener(private val target: Any, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            4 -> {
                val card = target as DraweeCardView
                if (hasFocus) card.infoField?.visibility = View.VISIBLE else card.hideInfoArea()
            }
        }
    }
}
