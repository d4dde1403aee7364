/*
 * Shows the post-roll screen: onCreateView creates a PostRollPresenter if none is set and inflates
 * its view holder, onViewCreated binds the holder to viewModel, adapter and recordingsHelper,
 * focuses the buttons and installs a touch interceptor, and onDestroy cancels the countdown.
 * viewModel and adapter must be assigned before the view is created.
 */
package postroll

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.media.playback.ui.InterceptableFrameLayout
import com.symerex.client.connect.core.postroll.PostRollActions
import com.symerex.client.connect.core.postroll.PostRollPresenter
import com.symerex.client.connect.core.postroll.PostrollEpisodes
import com.symerex.client.connect.mobile.recordings.RecordingPresenterFactory

class PostrollFragment : Fragment()
{
    var controller: PostRollPresenter? = null
    var viewHolder: PostRollPresenter.PostRollViewHolder? = null
    lateinit var viewModel: PostrollEpisodes
    var recordingsHelper: RecordingPresenterFactory? = null
    var adapter: PostRollActions? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        if (controller == null)
            controller = PostRollPresenter()

        // The fragment must be added with a container; a headless add throws here.
        viewHolder = PostRollPresenter.inflate(inflater, container!!)

        return viewHolder!!.root
    }

    override fun onDestroy()
    {
        controller?.run {
            // Inside these blocks viewHolder is the fragment's field, so the countdown stops and
            // the holder is dropped only when a controller exists.
            viewHolder?.run { countdownView.cancelCountdown() }
            viewHolder = null
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        controller?.bind(viewHolder!!, viewModel, adapter!!, recordingsHelper)

        viewHolder?.run { buttonsLayout.requestFocus() }
        viewModel.viewCreated = true
        viewHolder?.root?.findViewById<InterceptableFrameLayout?>(R.id.post_roll_root)?.setTouchInterceptor(PostrollViewListener(this))
    }
}
