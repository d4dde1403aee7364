package alert

import java.io.File

/**
 * An emergency alert ready to show: its message, its id and the downloaded audio file, if any.
 */
class AlertInfo(val message: String?, val alertId: String?, val audioFile: File?)
