package com.symerex.client.connect.tv.playback

/**
 * Standby listener of the background playback fragment: when the standby timer fires, the standby
 * screen is pushed on that fragment's host.
 */
class PlaybackStandbyListener(val fragment: BackgroundPlaybackFragment) : StandbyTimer.StandbyListener
