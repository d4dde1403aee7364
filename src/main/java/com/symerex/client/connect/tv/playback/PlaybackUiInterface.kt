package com.symerex.client.connect.tv.playback

/** Marks the TV screen that stands over playback (the main menu); its users call no members on it. */
interface PlaybackUiInterface
