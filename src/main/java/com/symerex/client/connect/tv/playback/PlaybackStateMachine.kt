package com.symerex.client.connect.tv.playback

import android.view.ViewGroup

/** A details row holder that can play the airing program inline inside its image container. */
interface PlaybackStateMachine {
    val imageContainer: ViewGroup
    val playbackHolder: InlinePlayerController
}
