/*
 * Reacts to recording state changes on a movie info row. When animate is set, it rebinds the movie
 * through the presenter, shows the inline player if playback is subscribed, and reports Action 3
 * to the row listener. On every call it then focuses the first visible button among recording,
 * play and more-info.
 */
package app.seasons

import android.view.View
import androidx.leanback.widget.Action
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.recording.RecordingListener

class MovieRecordingCallback(val movieInfoPresenter: MovieInfoPresenter, val holder: MovieInfoPresenter.MovieViewHolder, val content: MovieInfoModel, val content2: ContentData) : RecordingListener {

    override fun onRecordingStateChanged(newState: Int, animate: Boolean) {
        if (animate) {
            movieInfoPresenter.bindMovieLog(content, holder)
            movieInfoPresenter.bindMovieDetails(content, holder)

            val subscription = holder.playbackHolder.subscription
            // The images are swapped for the player only while the subscription exists and is
            // still active.
            if (subscription != null && !subscription.isUnsubscribed) {
                holder.landscapeImage.visibility = View.GONE
                holder.posterImage.visibility = View.GONE
                holder.inlinePlayer.visibility = View.VISIBLE
            }

            val row = Action(3L)
            // content2 is passed as the item and the model's notifiable flag as the requested
            // argument.
            movieInfoPresenter.rowItemListener.onItemAction(row, content2, content.notifiable)
        }
        val recordButton: View = holder.recordingButton
        val isVisible = recordButton.visibility == View.VISIBLE
        val btnPlay: View = holder.playButton
        if (isVisible) {
            // The play button's animation is cleared before focus moves to the recording button.
            btnPlay.clearAnimation()
            recordButton.requestFocus()
        } else if (btnPlay.visibility == View.VISIBLE) {
            btnPlay.requestFocus()
        } else {
            val btnMoreInfo: View = holder.moreInfoButton
            if (btnMoreInfo.visibility == View.VISIBLE) {
                btnMoreInfo.requestFocus()
            }
        }
    }
}
