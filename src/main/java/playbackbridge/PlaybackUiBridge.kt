package playbackbridge

import com.symerex.client.connect.tv.playback.PlaybackUiHandler

/** Holds the UI handler of the TV controller that is alive, for playback code outside the UI. */
object PlaybackUiBridge {
    @JvmField
    var uiHandler: PlaybackUiHandler? = null
}
