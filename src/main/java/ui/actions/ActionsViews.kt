package ui.actions

import android.widget.ImageView
import android.widget.ProgressBar

/**
 * Views of a details page's actions area; [header] holds its images and progress bar.
 */
class ActionsViews(@JvmField val header: Header) {

    class Header(
        @JvmField val primaryImageView: ImageView,
        @JvmField val secondaryImageView: ImageView,
        @JvmField val progressBar: ProgressBar
    )
}
