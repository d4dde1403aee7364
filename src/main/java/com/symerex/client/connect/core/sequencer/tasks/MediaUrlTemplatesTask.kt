/*
 * Startup step that loads media URL templates, skipped while the MediaUrlBuilder cache is valid.
 * execute first fills in the builder's API config, session id and transports, then loads a media
 * session for each supported class concurrently and runs follow-up actions once they finish. In
 * parallel it runs the removeExpiredUrls source, whose errors are ignored. Success completes the
 * task; a failure completes it only when the builder is already initialized, and otherwise an
 * error alert is shown.
 */
package com.symerex.client.connect.core.sequencer.tasks

import alerts.MediaUrlAlertBuilder
import android.content.Context
import app.http.ApiConfig
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.rest.RestUtil
import app.errors.ErrorCodeBuilder
import io.reactivex.rxjava3.core.Completable
import app.captions.MediaUrlBuilder

class MediaUrlTemplatesTask(context: Context, val mediaUrlManager: MediaUrlBuilder) : SequencerTask(context) {

    override fun isCompleted(): Boolean {
        return mediaUrlManager.isCacheValid()
    }

    override fun execute() {
        val apiConfig = ApiConfig(AppManager.component.getMobiRestConnector().coreServices, AppManager.getAppInfo())
        val urlManager = mediaUrlManager
        // These fields are filled in before the per-class loads below are created.
        urlManager.sessionInfo = apiConfig
        urlManager.sessionId = SessionManager.getInstance().getSessionId()
        urlManager.mediaTransports = MediaAlertHelper.getMediaClassTransports()
        MediaUrlBuilder.logDebug("Initialize Media Url Templates...Session ID: " + urlManager.sessionId)

        val templateRequests = ArrayList<Completable>()
        for (mediaClass in urlManager.supportedMediaClasses) {
            // If loadMediaSession returns null for a class, the !! throws inside execute before
            // anything is subscribed; errors from a returned source go to the onErrorResumeNext
            // handler instead.
            templateRequests.add(Completable.wrap(urlManager.loadMediaSession(mediaClass.toString())!!)
                    .onErrorResumeNext(eas.alerts.ActionFunction(1, urlManager, mediaClass) as io.reactivex.rxjava3.functions.Function<Throwable, Completable>)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()))
        }

        // The doOnComplete action runs only after every per-class request has completed, because
        // merge completes only when all its sources do.
        val ob1 = Completable.merge(templateRequests).doOnComplete(app.deferred.ActionRunnable(urlManager, 1))
        // andThen starts the channel subscription after that, and the resulting disposable is kept
        // in transportHelper.
        val ob2 = ob1.andThen(io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction { urlManager.transportHelper = urlManager.epgProvider.channelsPublisher.subscribe(androidx.media3.exoplayer.m0_2(urlManager, 1), app.callbacks.ActionDispatcher(3)) })
        val removeExpiredUrls: Completable = io.reactivex.rxjava3.internal.operators.completable.CompletableDefer(app.deferred.RecordingLoaderSupplier(urlManager, 1) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.CompletableSource>)
        val ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()

        // removeExpiredUrls runs alongside ob2 rather than after it. Its own errors are swallowed,
        // so only failures from ob2 reach the error handler below.
        ob2.mergeWith(removeExpiredUrls.subscribeOn(ioScheduler).onErrorComplete())
                .subscribeOn(ioScheduler)
                .subscribe({
                    taskComplete()
                }, {
                    EventHub.getInstance().error("Startup Sequence", "Error while fetching url templates ${it.message}")
                    // An already initialized builder lets startup go on despite the failure.
                    if (mediaUrlManager.initialized) {
                        taskComplete()
                    } else {
                        val diagnosticCode = RestUtil.diagnosticCode(it)
                        // An error that carries a diagnostic code produces a NET error code with
                        // that code as its subcode; without one, the alert gets a null code.
                        val errorCode = if (diagnosticCode != null) {
                            val codeBuilder = ErrorCodeBuilder("NET")
                            codeBuilder.subcode = diagnosticCode.toInt()
                            codeBuilder.recordError(it)
                            codeBuilder.describe()
                        } else {
                            null
                        }
                        val alertBuilder = MediaUrlAlertBuilder(it)
                        alertBuilder.setErrorCode(errorCode)
                        // Cancelling the alert finishes the current activity, if there is one; the
                        // task is never completed on this path.
                        alertBuilder.cancelListener = { AppManager.getCurrentActivity()?.finish() }
                        alertBuilder.show()
                    }
                })
    }
}
