/*
 * Binds a VideoView through RecordOptionsBinder and adds no behavior.
 */
package app.player.tracks

import app.binders.RecordOptionsBinder
import com.symerex.client.mediaengine.VideoView

class VideoViewHolder(view: VideoView) : RecordOptionsBinder(view) {}
