package app.catchup

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.mainmenu.TvBaseFragment
import com.symerex.client.connect.core.AppManager

/**
 * The TV catch-up screen (category "catch_up"): it shows [CatchupFragment] full screen over the
 * guide's visible channels, with this screen's controller and navigator.
 */
class CatchupScreenFragment : TvBaseFragment() {

    @JvmField
    val catchupFragment = CatchupFragment()
    /** The frame's id stays the same when the view is made again (back from a details page), as CatchupFragment stays in it. */
    private val frameId = View.generateViewId()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        frame.id = frameId
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channels = AppManager.mainController.epgRepository.getVisibleChannels()
        catchupFragment.channels = channels
        catchupFragment.controller = tvController
        catchupFragment.recordingsRepo = uiFragmentInterface
        // The rows open at the first channel.
        catchupFragment.selectedProgram = channels.firstOrNull()
        childFragmentManager.beginTransaction().replace(view.id, catchupFragment).commit()
    }

    override fun handleKeyUp(event: KeyEvent): Boolean {
        // BACK first closes a program's panel, the focus back on its card; with no panel open it leaves the screen.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && catchupFragment.previewController?.isInlineVisible == true) {
            catchupFragment.stopPreview()
            return true
        }
        return super.handleKeyUp(event)
    }
}
