package app.callbacks

import androidx.media3.common.Format

/** Receives playback-controls events and media attribute changes. */
interface ControlsListener {
    /** The kind of controls event raised. */
    class Event

    /** Details of the moment an event was raised. */
    class EventInfo

    fun onPrimaryEvent()

    fun onSecondaryEvent()

    fun onMediaAttribute(attribute: Format)

    fun onMediaReset()
}
