/*
 * Hosts a post-roll screen. onCreateView inflates the view holder, and onViewCreated has
 * PostRollPresenter bind it to the PostrollEpisodes model, the recording entry point and the
 * PostRollActions callbacks. Playback keys stop the presenter's countdown, and with autoplay on,
 * play or play/pause starts the next content. viewModel must be assigned before the view is
 * created or any key arrives. The presenter survives view recreation, while onDestroy cancels its
 * countdown and clears its view holder.
 */
package postroll2

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mainmenu.TvBaseFragment
import app.zaldafen.PlaybackLauncher
import app.zaldafen.PlaybackRequest
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.postroll.PostrollEpisodes
import com.symerex.client.connect.core.postroll.PostRollPresenter
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint

class PostRollFragment : TvBaseFragment() {
    /**
     * getScreenName, handleKeyUp and onViewCreated all read this, so reading it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: PostrollEpisodes
    private var postRollPresenter: PostRollPresenter? = null
    private var binding: PostRollPresenter.PostRollViewHolder? = null
    private var settingsHelper: TVRecordingEntryPoint? = null
    private val callbacks: PostRollActions = PostRollActions()

    override fun handlePlaybackKeyDown(keyEvent: KeyEvent?): Boolean {
        if (postRollPresenter != null && postRollPresenter!!.viewHolder != null) {
            // Any playback key stops the autoplay countdown. Returning false leaves the event
            // unconsumed even though the base handler has already seen it.
            postRollPresenter!!.viewHolder!!.countdownView.cancelCountdown()
        }
        super.handlePlaybackKeyDown(keyEvent)
        return false
    }

    override fun handleKeyUp(args: KeyEvent?): Boolean {
        if (isAdded && (args?.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || args?.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)) {
            if (viewModel.isAutoplayEnabled()) {
                // With autoplay on, nextContent must be non-null or the !! throws here.
                val data: ContentData = viewModel.nextContent!!
                callbacks.onPlayNext(data)
                return true
            }
        }
        return super.handleKeyUp(args)
    }

    override fun getScreenName(): String {
        return if (viewModel.isAutoplayEnabled()) "Post roll/Autoplay" else "Post roll/No Autoplay"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        args: Bundle?
    ): View {
        if (postRollPresenter == null) {
            postRollPresenter = PostRollPresenter()
        }
        settingsHelper = TVRecordingEntryPoint(tvController, uiFragmentInterface)
        // A null container throws here, so the fragment must be placed in a parent view.
        binding = PostRollPresenter.inflate(inflater, container!!)
        return binding!!.root
    }

    override fun onDestroy() {
        if (postRollPresenter != null) {
            if (postRollPresenter!!.viewHolder != null) postRollPresenter!!.viewHolder!!.countdownView.cancelCountdown()
            postRollPresenter!!.viewHolder = null
        }

        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This relies on binding and settingsHelper having been set in onCreateView;
        // settingsHelper!! throws if that has not run.
        if (postRollPresenter != null) postRollPresenter!!.bind(
            binding!!,
            viewModel,
            callbacks,
            settingsHelper!!
        )
        if (binding != null) binding!!.buttonsLayout.requestFocus()
        viewModel.shown = true
    }

    companion object {
        const val NO_POSITION = 0
    }

    private inner class PostRollActions : com.symerex.client.connect.core.postroll.PostRollActions {
        /**
         * uiFragmentInterface is cast to FragmentNavigator, so the host must implement it or a
         * ClassCastException follows.
         */
        override fun showSeries(series: ContentData) {
            (uiFragmentInterface as FragmentNavigator).pushContent(series, null)
        }

        override fun onPlayNext(data: ContentData) {
            val request: PlaybackRequest = PlaybackRequest(data)
            request.autoPlay = true
            PlaybackLauncher.checkLoginAndPlay(tvController, uiFragmentInterface, request)
        }
    }
}
