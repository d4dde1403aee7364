/*
 * Binds a FrameLayout through RecordOptionsBinder and adds no behavior.
 */
package app.player.tracks

import android.widget.FrameLayout
import app.binders.RecordOptionsBinder

class FrameViewHolder(frameLayout: FrameLayout) : RecordOptionsBinder(frameLayout) {}
