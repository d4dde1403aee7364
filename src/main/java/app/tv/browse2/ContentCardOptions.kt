package app.tv.browse2

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint

/**
 * ContentCardPresenter's options.
 */
class ContentCardOptions internal constructor(internal val layoutType: Int) {

    // Card style passed to the card view. Defaults to R.style.MainImageCardView.
    @JvmField
    internal var cardStyle = R.style.MainImageCardView

    // Subscribes cards to badge updates. Defaults to true.
    internal var showBadge = true

    // Passed on to the badge updates together with the playback status progress bar.
    // Defaults to false.
    internal var showPlaybackProgress = false

    // Hides the content and air time texts and shrinks the info area. Defaults to false.
    @JvmField
    internal var compactLayout = false

    // A TVRecordingEntryPoint that intercepts key events on cards bound with this presenter.
    // Setting this value to null (the default value) will make the cards NOT intercept them.
    internal var recordingListener: TVRecordingEntryPoint? = null
}
