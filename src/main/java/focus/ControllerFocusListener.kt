package focus

import android.view.View
import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController

/**
 * Focus change of a tile; kind 2 passes it to a multiview tile's controller.
 */
class ControllerFocusListener(private val target: Any, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            2 -> (target as MultiviewChannelViewController).onFocusChanged(hasFocus)
        }
    }
}
