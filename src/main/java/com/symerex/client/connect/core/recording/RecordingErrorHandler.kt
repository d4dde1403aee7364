/*
 * Turns a failed recording operation's Throwable into log entries and an alert dialog. handleError
 * first takes an error code from a MobiErrorException or HttpException and logs a mapped
 * description. It then takes one of two alert paths. MobiErrorException, RecordingException and
 * HTTP 304 get a titled alert whose text is chosen case by case. Anything else is logged at debug
 * level and shown as a generic alert whose button runs uiScheduler. Both paths attach a NET
 * diagnostic code when RestUtil supplies one.
 */
package com.symerex.client.connect.core.recording

import ui.alert.ErrorAlert
import app.callback.CallbackDispatcher2
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.errors.ErrorCodeBuilder
import app.localization.LocalizedStrings
import retrofit2.HttpException
import java.net.HttpURLConnection

class RecordingErrorHandler(val throwable: Throwable,
                            private val uiScheduler: io.reactivex.rxjava3.functions.Action?,
                            val workScheduler: io.reactivex.rxjava3.functions.Action?,
                            private val dictionary: LocalizedStrings) {
    private val tag = RecordingErrorHandler::class.java.simpleName
    /**
     * Resolved once at construction and put in front of every log message from mapErrorCode and
     * mapHttpErrorCode.
     */
    private val errorPrefix = dictionary.getResolvedString(R.string.recording_manager_error_prefix)

    private var alertTitle = ""
    private var alertMessage = ""
    /**
     * Stays empty unless handleError sees a MobiErrorException or HttpException.
     */
    var errorCode: String = ""

    /**
     * Returns null for an unknown channel, which makes the callers below drop that id.
     */
    private fun tryGetChannelName(epgManager: EpgRepository, channelId: String): String? {
        return epgManager.getChannelById(channelId)?.name
    }
    /**
     * Builds the partial message, listing the failed names joined by ", ", only when both name
     * lists are non-empty. Otherwise it uses the full message with {SERIES_TITLE} replaced.
     * Example: successes resolving to [A] and failures to [B, C] give the partial text with "B,
     * C". If no successful id resolves to a name, the full message is shown.
     */
    private fun getSeriesErrorMessage(error: RecordingException,
                                    epgManager: EpgRepository): String {
        val successChannelNames = ArrayList<String>()
        error.successfulChannelIds.forEach { successfulChannelId ->
            tryGetChannelName(epgManager, successfulChannelId)?.let {
                successChannelNames.add(it)
            }
        }
        val failedChannelNames = ArrayList<String>()
        error.failedChannelIds.forEach { failedChannelId ->
            tryGetChannelName(epgManager, failedChannelId)?.let {
                failedChannelNames.add(it)
            }
        }
        val seriesErrorMessage = when {
            StringUtils.isNotEmpty(successChannelNames) && StringUtils.isNotEmpty(failedChannelNames) -> dictionary.getFormattedString(
                R.string.recording_series_partial_error,
                StringUtils.join(failedChannelNames, ", "))
            else -> dictionary.getStringWithReplacements(
                R.string.recording_series_full_error, ImmutableMap.ofOne(
                    "{SERIES_TITLE}", error.seriesName))
        }
        return seriesErrorMessage
    }
    /**
     * Only logs. The messages read the errorCode field rather than the argument, so errorCode must
     * be set first, as handleError does.
     */
    private fun mapErrorCode(code: String) {
        when (code) {
            "400" -> EventHub.getInstance().error(tag, "${errorPrefix}Invalid action argument : $errorCode")
            "403" -> EventHub.getInstance().error(tag, "${errorPrefix}No access to create recording: $errorCode")
            "404" -> EventHub.getInstance().error(tag, "${errorPrefix}Series ID Not Present : $errorCode")
            "REC-117" -> EventHub.getInstance().error(tag, "${errorPrefix}Unlimited nDVR not available.$errorCode")
            "EW0002" -> EventHub.getInstance().error(tag, "${errorPrefix}Jersey Parsing Error : $errorCode")
            else -> EventHub.getInstance().error(tag, "${errorPrefix}Unknown : $errorCode")
        }
    }

    private fun mapHttpErrorCode(responseCode: Int) {
        when (responseCode) {
            304 -> EventHub.getInstance().error(tag, "${errorPrefix}HTTP Error Recording Not Found : $errorCode")
            else -> EventHub.getInstance().error(tag, "${errorPrefix}HTTP Error - Unknown : $errorCode")
        }
    }

    fun handleError() {
        val e = throwable
        val isMobiException = e is MobiErrorException
        val isRecordingException = e is RecordingException

        when (e) {
            is MobiErrorException -> {
                errorCode = e.errorCode
                mapErrorCode(errorCode)
            }
            is HttpException -> {
                errorCode = e.code().toString()
                mapHttpErrorCode(responseCode = errorCode.toInt())
            }
        }

        // HTTP 304 is the only HttpException that reaches the titled alert. Every other HTTP
        // status falls to the generic branch after being logged.
        if (isMobiException || isRecordingException ||
            (e is HttpException && e.code() == HttpURLConnection.HTTP_NOT_MODIFIED)) {

            // Tested first, so REC-117 takes precedence over the RecordingException and generic
            // cases.
            val isDvrRequiredException = "REC-117" == errorCode

            when {
                isDvrRequiredException -> {
                    alertTitle = dictionary.getResolvedString(R.string.need_dvr_to_record_alert_title)
                    alertMessage = dictionary.getResolvedString(R.string.add_dvr_to_account_alert_message)
                }
                e is RecordingException -> {
                    // The RecordingException will hold the channelId, we need to convert this into a readable name.
                    // Avoid showing channel ID to the user
                    alertTitle = ""
                    alertMessage = ""
                    // Types 0 to 2 build a message from channel names, and 3 uses the primary
                    // device text. Any other type leaves both title and message empty.
                    when (e.mErrorType) {
                        0, 1, 2 -> {
                            // The app dependencies must be a ConnectComponentImpl, or this cast
                            // throws.
                            val epgManager =
                                (AppManager.getAppDependencies() as ConnectComponentImpl).epgManager
                            alertMessage = getSeriesErrorMessage(e, epgManager)
                        }
                        3 -> {
                            alertMessage = dictionary.getResolvedString(R.string.primary_device_id_error)
                        }
                    }
                }
                else -> {
                    // Example: a MobiErrorException with code "400" is logged as an invalid
                    // argument and ends here, with the generic title and a message formatted with
                    // "400".
                    alertTitle = dictionary.getResolvedString(R.string.rec_error_alert_title)
                    alertMessage = dictionary.getFormattedString(R.string.rec_error_alert_message,
                        errorCode)
                }
            }

            // Fetch health and diagnostic support code
            var code: String? = null
            // A non-null diagnostic code must parse as an Int, or toInt throws. Without one, the
            // alert's code stays null.
            val diagnosticCode = RestUtil.diagnosticCode(e)
            if (diagnosticCode != null) {
                val errorInfo = ErrorCodeBuilder("NET")
                errorInfo.subcode = diagnosticCode.toInt()
                errorInfo.recordError(e)
                code = errorInfo.describe()
            }
            val alert = ErrorAlert.Builder(e.toString())
            alert.setCode(code)
            alert.titleId = -1
            alert.title = alertTitle
            alert.messageId = -1
            alert.message = alertMessage
            alert.hasTitle = true
            alert.dismissListener = RecordingDismissListener(this, 0)
            alert.showWithoutActivity()
        } else {
            EventHub.getInstance().debug("NET003DEBUG", "RecordingActionPresenter.handleError: {}", e)
            var code: String? = null
            val diagnosticCode2 = RestUtil.diagnosticCode(e)
            if (diagnosticCode2 != null) {
                val errorInfo = ErrorCodeBuilder("NET")
                errorInfo.subcode = diagnosticCode2.toInt()
                errorInfo.recordError(e)
                code = errorInfo.describe()
            }
            val alert = ErrorAlert.Builder("Recording Action Presenter error: $e")
            alert.setCode(code)
            // Pressing the button runs uiScheduler only if one was given.
            alert.buttonListener = app.dialog.BaseAlertDialog.ButtonClickListener { uiScheduler?.run() }
            alert.showWithoutActivity()
        }
    }
}
