/*
 * Downloads the remote localization dictionary at startup, after parsing the bundled
 * dictionary.json into the strings holder as a fallback. The remote file name comes from client
 * config or, if that is empty, is built from the preferred language. The request becomes a
 * Completable with success, finally and error hooks. DictionaryLoadObserver records language info,
 * and on both success and failure it sends the same download-completed broadcast and completes the
 * task rather than erroring it.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.util.StringUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import app.localization.ActionRunnable
import app.localization.LanguageSupport
import app.localization.LocalizedStrings
import app.localization.RemoteDictionaryListener
import app.session.ErrorConsumer
import java.util.Locale

/**
 * This Task is responsible for downloading the localization app string resource.
 *
 *
 * Note: a local dictionary is loaded first and used as a fallback.
 *
 */
class LoadDictionaryTask(
    val dictionary: LocalizedStrings,
    val broadcastManager: LocalBroadcastManager,
    context: Context
) : SequencerTask(context) {

    override fun execute() {

        val languageSupport = LanguageSupport()
        val serviceAccessor = ServiceAccessor.getClientConfig()
        var dictionaryUrl: String = serviceAccessor.getString("dictionary_filename")

        // When the configured name is empty, the name is built from the preferred language; for
        // example, a preferred language of fr yields dictionary_fr.json.
        val emptyUrl = !StringUtils.isNotEmpty(dictionaryUrl)

        if (emptyUrl) {
            dictionaryUrl = "dictionary_" + languageSupport.getPreferredLanguage() + ".json"
        }

        // load local dictionary as fallback string resource
        val localDict = dictionary.appConfig.loader.loadFileAsString("dictionary.json")
        dictionary.localDictionary = Gson().fromJson(localDict, JsonObject::class.java)

        val loadDictionary: Completable

        if (StringUtils.isEmpty(dictionaryUrl)) {
            dictionary.logger.warn("No dictionary resource name provided.")
            loadDictionary = Completable.complete()
        } else {
            // Bridges the dictionary request into an RxJava 3 Single so it can be chained below.
            val restUrl = RxJavaInterop.toV3Single(
                AppManager.component.mobiRestConnector.coreServices.getStaticDictionary(
                    dictionaryUrl
                ).toSingle()
            )

            // Success hands the result to RemoteDictionaryListener, doFinally runs ActionRunnable
            // after either outcome, and doOnError passes failures to ErrorConsumer. ignoreElement
            // drops the value so only completion or error reaches the observer.
            loadDictionary = restUrl
                .doOnSuccess(
                    RemoteDictionaryListener(
                        dictionary,
                        context,
                        languageSupport,
                        dictionaryUrl
                    )
                )
                .doFinally(ActionRunnable(0, dictionary, languageSupport))
                .doOnError(ErrorConsumer(dictionary, dictionaryUrl, languageSupport, context, 1))
                .ignoreElement()
        }

        loadDictionary.subscribe(DictionaryLoadObserver(languageSupport, this))
    }

    /**
     * Treated as already completed when offline, since the remote dictionary cannot be fetched.
     */
    override fun isCompleted() = !AppManager.component.networkManager.isNetworkAvailable()

    class DictionaryLoadObserver(
        val languageSupport: LanguageSupport,
        val task: LoadDictionaryTask
    ) : CompletableObserver {

        // Records the device languages in the event context as soon as the load starts, before any
        // outcome is known.
        override fun onSubscribe(d: Disposable) {
            val languages = LanguageSupport.getDeviceLanguages()
            EventHub.getInstance().eventContext.deviceInfo.DeviceLanguage = languages
        }

        // Turns the preferred language code into its English display name for the app info; for
        // example, Locale("de") gives German.
        override fun onComplete() {
            EventHub.getInstance().info("Startup Sequence", "Loaded Client Dictionary")
            val preferredLanguage = languageSupport.getPreferredLanguage()
            val languageLocale = Locale(preferredLanguage)
            EventHub.getInstance().eventContext.appInfo.AppLanguage =
                languageLocale.getDisplayLanguage(Locale.ENGLISH)

            val intent = Intent("action-download-task-completed")
            task.broadcastManager.sendBroadcast(intent)
            task.taskComplete()
        }

        // A failure is logged but handled like success for the sequence: the same broadcast is
        // sent and the task completes.
        override fun onError(error: Throwable) {
            EventHub.getInstance().error("Startup Sequence", "Failed to load Client Dictionary: $error")
            val intent = Intent("action-download-task-completed")
            task.broadcastManager.sendBroadcast(intent)
            task.taskComplete()
        }

    }
}
