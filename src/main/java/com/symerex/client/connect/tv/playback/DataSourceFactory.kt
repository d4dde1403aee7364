package com.symerex.client.connect.tv.playback

/**
 * Marks the fragment that presents background playback, so the standby screen can keep a
 * reference to it.
 */
interface DataSourceFactory
