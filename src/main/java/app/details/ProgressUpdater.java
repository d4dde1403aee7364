/*
 * Runs after inline playback ends to restore the details screen. It shows the artwork, hides the
 * player container and shows the final position on the info bar. It then drops the controller
 * reference and finishes the activity under the same rule as onBackPressed. Position and duration
 * are narrowed to int.
 */
package app.details;

import android.view.View;

public final class ProgressUpdater implements Runnable {

    public final DetailsActivity owner;
    public final long position;
    public final long duration;

    public ProgressUpdater(final DetailsActivity owner, final long position, final long duration) {
        this.owner = owner;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public final void run() {
        if (this.owner.primaryImage != null) {
            this.owner.primaryImage.setVisibility(View.VISIBLE);
        }
        if (this.owner.playbackContainer != null) {
            this.owner.playbackContainer.setVisibility(View.GONE);
        }

        owner.updateProgress((int) position, (int) duration);
        owner.playbackController = null;

        final PlaybackDetailsViewModel config = owner.configState;
        boolean finishDetailsOnPlaybackEnd = config.closeOnPlaybackEnded && !config.shouldStartPlayback;
        if (finishDetailsOnPlaybackEnd) {
            owner.finish();
        }
    }

}
