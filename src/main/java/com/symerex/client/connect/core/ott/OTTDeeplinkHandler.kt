/*
 * Launches a streaming app for a media item from per-provider launch instructions, then reports
 * and records what was launched. callPlaybackInstructionAPI fetches remote instructions and runs
 * them through PlaybackInstructionMapper, which fills mediaClasses and intents on this handler and
 * may set instructionsReady. launchOtt and getMediaClass only read those maps, which start empty,
 * so until the mapper has run they find nothing and fall back or log. launchOtt turns the
 * provider's OTTIntent into an Android Intent and starts it; if no app handles it, the Play Store
 * is opened instead.
 */
package com.symerex.client.connect.core.ott

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DispatchingListener
import com.symerex.client.connect.core.RecentsManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.ott.OTTClickedEvent
import com.symerex.client.connect.core.models.SeriesInfoModel
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.OTTIntent
import com.symerex.client.rest.data.OTTPlaybackInstructions
import com.symerex.client.util.TimeUtils
import com.symerex.client.util.executeCall
import com.symerex.client.util.hasItems
import com.symerex.client.util.hasMedia
import com.symerex.client.util.hasText
import com.symerex.client.util.isBlank
import com.symerex.client.util.singleFromApiCall

import app.flags.FeatureOverrides

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.InputStream
import java.io.InputStreamReader
import java.util.LinkedHashMap

class OTTDeeplinkHandler(private val appProvider: OttAppProvider) {
    /**
     * Computed once per handler on first use. When both super-aggregation overrides are on, the
     * value is the literal "ANDROID_TV"; otherwise it is the app's device type as a string.
     * PlaybackInstructionMapper keeps only instructions whose deviceType contains this value.
     */
    val currentDeviceType: String by lazy {
        if (FeatureOverrides.SuperAggregation.isSuperAggregationOverridesEnabled && FeatureOverrides.SuperAggregation.isSuperAggregationEnabled()) {
            DeviceType.MOBILE
            "ANDROID_TV"
        } else {
            AppManager.getDeviceType().toString()
        }
    }
    /**
     * Media class per provider key, plus an optional "default" entry. PlaybackInstructionMapper
     * replaces the whole map, so readers always see a complete set.
     */
    var mediaClasses: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * Launch instructions per provider key, plus an optional "default" entry used for providers
     * without their own entry. Like mediaClasses, this is replaced wholesale by
     * PlaybackInstructionMapper.
     */
    var intents: LinkedHashMap<String, OTTIntent> = LinkedHashMap()
    /**
     * Set to true by PlaybackInstructionMapper only when both maps end up non-empty. The shown
     * code never sets it back to false.
     */
    var instructionsReady: Boolean = false

    /**
     * Nothing runs until the returned Completable is subscribed. The request runs on the io
     * scheduler. Any error becomes an empty map, so the mapper still loads the bundled asset
     * instructions. ignoreElement drops the result: the caller only learns that the run has
     * finished, and the useful output is the handler's maps being filled as a side effect.
     */
    fun callPlaybackInstructionAPI(): Completable {
        return singleFromApiCall {
            executeCall(
                AppManager.mainController.restConnector.coreServices.getPlaybackInstructions(
                    AppManager.getDeviceModel(), AppManager.appInfo.getVersionName(), "android", Build.MODEL, Build.MODEL
                )
            )
        }.subscribeOn(
            Schedulers.io()).onErrorReturn { emptyMap() }.map(PlaybackInstructionMapper(this)).ignoreElement()
    }

    /**
     * The provider id is normalized before lookup, and the "default" instructions are used when
     * that provider has none. If neither exists, only a debug line is logged and nothing is
     * launched.
     */
    fun launchOtt(activity: Activity, contentData: ContentData?, mediaData: MediaData) {
        (intents[appProvider.normalizeProviderId(mediaData.providerId)] ?: intents["default"])?.let { intent ->
            val modIntent =
                if (intent.data.hasText()) {
                    val uri = intent.data.replace("{{media_id}}", mediaData.media_id)
                    // A configured URI starting with "intent:" is parsed as an intent: URI, which
                    // can set its own action, package and extras. A plain URI only sets the data.
                    if (intent.data.startsWith("intent:")) Intent.parseUri(uri, Intent.URI_INTENT_SCHEME) else Intent().apply {
                        data = Uri.parse(uri)
                    }
                } else {
                    // With no configured data, the intent carries only the action, package,
                    // categories, flags and extras set below.
                    Intent()
                }
            // The configured action is applied only when the intent has no action yet, so an
            // action from an intent: URI takes precedence. The package is handled the same way
            // below.
            if (modIntent.action.isBlank() && intent.action.hasText()) {
                modIntent.action = intent.action
            }
            if (modIntent.`package`.isBlank() && intent.packageName.hasText()) {
                modIntent.setPackage(intent.packageName)
            }
            // Each non-blank category is added; blank entries are skipped.
            if (intent.category.hasItems()) {
                for (category in intent.category) {
                    if (category.hasText()) {
                        modIntent.addCategory(category)
                    }
                }
            }
            if (intent.flags.hasItems()) {
                for (flag in intent.flags) {
                    if (flag.hasText()) {
                        // Integer.decode accepts decimal, hex ("0x10" gives 16) and octal
                        // notation. A malformed value throws NumberFormatException, which is not
                        // caught here and ends launchOtt before any launch.
                        modIntent.addFlags(Integer.decode(flag))
                    }
                }
            }
            if (intent.extras.hasItems()) {
                for (extra in intent.extras) {
                    // valueType chooses the conversion. Any unknown type is stored as a string.
                    // toBoolean yields true only for "true" in any letter case, while toInt,
                    // toLong and toFloat throw on text that is not a number.
                    when (extra.valueType) {
                        "boolean" -> modIntent.putExtra(extra.key, extra.value.toBoolean())
                        "int" -> modIntent.putExtra(extra.key, extra.value.toInt())
                        "long" -> modIntent.putExtra(extra.key, extra.value.toLong())
                        "float" -> modIntent.putExtra(extra.key, extra.value.toFloat())
                        else -> modIntent.putExtra(extra.key, extra.value)
                    }
                }
            }
            EventHub.getInstance().debug(
                TAG, "OTT Intent Instructions are $intent"
            )
            EventHub.getInstance()
                .debug(
                    TAG, "Intent data is ${modIntent.data}"
                )
            EventHub.getInstance().debug(
                TAG, modIntent.toString()
            )
            // On a successful launch, the content is reported and a recents entry is added. If the
            // launch fails, the Play Store fallback is used instead.
            if (startActivitySafely(activity, modIntent)) {
                // The block evaluates to true only when the current content was updated. A null
                // contentData, an unmatched type or missing VOD data yields null or false, so no
                // OTTClickedEvent is published.
                if (contentData?.let { data ->
                        when (data.dataType) {
                            // Provider-specific content is looked up for the launched provider. If
                            // none is found, the block returns false and no click is reported.
                            ContentData.Type.SHARED_REF -> {
                                // Report the provider-specific content that matches this item
                                val content = getMatchingContent(data, mediaData.providerId) ?: return@let false
                                when (content.dataType) {
                                    // VOD is reported only when the item is marked as VOD and
                                    // actually carries vodData.
                                    ContentData.Type.VOD -> if (content.isVod && content.vodData !== null) {
                                        EventHub.getInstance().currentContent
                                            .updateOttVODData(content.vodData, data.subtype)
                                        true
                                    } else {
                                        false
                                    }
                                    ContentData.Type.PROGRAM -> {
                                        EventHub.getInstance().currentContent
                                            .updateOttProgramData(content.programData)
                                        true
                                    }
                                    else -> false
                                }
                            }
                            // Series are reported with the provider id, so the report names the
                            // app that was launched.
                            ContentData.Type.SERIES -> {
                                EventHub.getInstance().currentContent
                                    .updateOttSeriesData(data.seriesData, mediaData.providerId)
                                true
                            }
                            ContentData.Type.VOD -> if (data.isVod && data.vodData !== null) {
                                EventHub.getInstance().currentContent
                                    .updateOttVODData(data.vodData, data.subtype)
                                true
                            } else {
                                false
                            }
                            ContentData.Type.PROGRAM -> {
                                EventHub.getInstance().currentContent
                                    .updateOttProgramData(data.programData)
                                true
                            }
                            else -> false
                        }
                    } == true) {
                    EventHub.getInstance().publish(OTTClickedEvent())
                }
                // Exclusive content never gets a recents entry. Content with linear media gets a
                // channel recent. Anything else gets a recent for its provider-matched content.
                if (contentData != null && contentData.isExclusive) {
                    EventHub.getInstance().debug(TAG, "Content is Exclusive!! Not Posting Recent")
                } else if (contentData != null && hasLinearMedia(contentData)) {
                    ContentDataUtils.getEpgEntry(contentData)?.let { channel ->
                        val program = contentData.programData
                        // Without program data, programs for the channel are loaded from the
                        // current time, and DispatchingListener receives the result. Load errors
                        // are swallowed by the empty error consumer. A null channelId throws
                        // before the load starts.
                        if (program == null) {
                            AppManager.getAppDependencies()!!.epgManager.loadPrograms(
                                TimeUtils.currentTime(), channel.channelId!!, false
                            ).subscribe(
                                DispatchingListener(
                                    0, contentData, channel
                                ), { }
                            )
                        } else {
                            // When the program is already known, the channel recent is added
                            // directly without a load.
                            RecentsManager.addChannelRecent(
                                contentData, channel, program
                            )
                        }
                    }
                } else if (contentData != null) {
                    getMatchingContent(
                        contentData, mediaData.providerId
                    )?.let { content ->
                        RecentsManager.logRecents("Add recents for OTT vod")
                        when (content.contentKind) {
                            // An episode is recorded as its series. That needs series data with
                            // media, so incomplete series data triggers a background fetch by
                            // groupKey instead.
                            ContentData.ContentType.EPISODE -> {
                                val series = content.seriesData
                                if (series == null || !series.media.hasMedia()) {
                                    SeriesInfoModel.fetchSeriesById(content.groupKey)
                                        .subscribeOn(Schedulers.io())
                                        .subscribe()
                                    // This returns from launchOtt itself, so no recent is added on
                                    // this launch. The fetch result is not used here.
                                    return
                                }
                                RecentsManager.submitRecents(
                                    arrayListOf(
                                        RecentsManager.createRecentItem(
                                            ContentDataFactory.fromSeries(content.seriesData), content.key
                                        )
                                    )
                                )
                            }
                            else -> {
                                // Any other content kind is recorded as the matched content
                                // itself, under its own key.
                                RecentsManager.submitRecents(
                                    arrayListOf(
                                        RecentsManager.createRecentItem(
                                            content, content.key
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            } else {
                // The result is ignored. If the Play Store cannot be opened either,
                // startActivitySafely only logs the failure.
                startActivitySafely(activity, buildPlayStoreIntent(intent))
            }
        } ?: EventHub.getInstance().debug(TAG, "No instructions found for $mediaData")
    }

    /** A changed provider list loads the playback instructions if they are not ready yet. */
    fun onProvidersUpdated() {
        // The subscription is not kept, and the flag is set only once the mapper finishes.
        // Repeated calls before then can each start a request. Failures are dropped by
        // onErrorComplete.
        if (!instructionsReady) callPlaybackInstructionAPI().onErrorComplete().subscribe()
    }

    /**
     * Lookup order is the normalized provider id, then "default", then an empty string, so the
     * result is never null.
     */
    fun getMediaClass(providerId: String): String {
        return mediaClasses[appProvider.normalizeProviderId(providerId)] ?: mediaClasses["default"] ?: ""
    }

    companion object {
        private val TAG = OTTDeeplinkHandler::class.java.simpleName

        /**
         * Reads the bundled instruction file. Any failure, including a missing file, bad JSON, or
         * JSON that parses to null and trips the !!, yields an empty map. The finally block closes
         * the stream in every case.
         */
        fun loadPlaybackInstructionsFromAssets(): Map<String, OTTPlaybackInstructions> {
            var fileStream: InputStream? = null
            return try {
                fileStream = AppManager.instance.assets.open("ott_playback_instructions_v2.json")
                // The anonymous TypeToken subclass keeps the generic Map type, so Gson builds
                // OTTPlaybackInstructions values rather than untyped maps.
                Gson().getAdapter(object : TypeToken<Map<String, OTTPlaybackInstructions>>() {})
                    .fromJson(InputStreamReader(fileStream))!!
            } catch (e: Exception) {
                LinkedHashMap()
            } finally {
                fileStream?.close()
            }
        }

        /**
         * Targets the Play Store package. Data is set only when the instructions give a download
         * URL; otherwise the intent has just the action and the package.
         */
        fun buildPlayStoreIntent(intent: OTTIntent): Intent {
            return Intent(Intent.ACTION_VIEW).apply {
                setPackage("com.android.vending")
                if (intent.playerDownloadUrl.hasText()) {
                    data = Uri.parse(intent.playerDownloadUrl)
                }
            }
        }

        /**
         * Only ActivityNotFoundException is caught and turned into false. Any other exception
         * thrown by startActivity propagates to the caller.
         */
        fun startActivitySafely(activity: Activity, intent: Intent): Boolean {
            return try {
                activity.startActivity(intent)
                true
            } catch (e: ActivityNotFoundException) {
                EventHub.getInstance().error(
                    TAG, e.message
                )
                EventHub.getInstance()
                    .error(
                        TAG, "Unable to launch app for $intent"
                    )
                false
            }
        }
    }
}
