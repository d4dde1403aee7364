package app.player.tracks

import android.view.accessibility.CaptioningManager

/**
 * The caption style and text scale chosen in the system captioning settings.
 */
class CaptionOverride(var style: CaptioningManager.CaptionStyle, var fontScale: Float)
