package com.symerex.client.connect.core.recording

/** Records a series through [actionHandler] once the blackout check has answered. */
class RecordSeriesAction(@JvmField val actionHandler: RecordingActionHandler)
