package com.symerex.client.connect.core.recording

/**
 * Simple data object to hold post roll settings
 */
public data class PostRollSettingsModel(public var selectedPostRoll: Int, public val defaultPostRoll: Int)
