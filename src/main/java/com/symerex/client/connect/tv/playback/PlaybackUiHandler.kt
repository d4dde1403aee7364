package com.symerex.client.connect.tv.playback

import com.symerex.client.connect.tv.FragmentNavigator

/** The TV screens as playback code reaches them: the navigator of the live TV controller. */
class PlaybackUiHandler(val navigator: FragmentNavigator)
