package alerts

import ui.alert.ErrorAlert

/**
 * The alert shown when the media URL templates could not be fetched at startup: it carries the
 * error code, and its only button cancels, which runs [cancelListener].
 */
class MediaUrlAlertBuilder(error: Throwable) : ErrorAlert.Builder("Media url templates failed: $error") {
    var cancelListener: (() -> Unit)? = null

    fun setErrorCode(errorCode: String?) {
        code = errorCode
    }

    fun show() {
        // No retry is offered: startup cannot go on without templates.
        negativeButtonTextId = -1
        setCancelCallback { cancelListener?.invoke() }
        showWithoutActivity()
    }
}
