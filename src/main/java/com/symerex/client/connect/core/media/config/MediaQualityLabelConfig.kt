/*
 * Mutable holder of a BI label, a display flag and two text keys.
 */
package com.symerex.client.connect.core.media.config

data class MediaQualityLabelConfig (
    var biLabel: String = "",
    var shouldDisplay: Boolean = false,
    var displayTextKey: String = "",
    var accessibilityTextKey: String = ""
) {
}
