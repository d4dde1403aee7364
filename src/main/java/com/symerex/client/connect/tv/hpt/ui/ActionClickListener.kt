/*
 * Handles clicks on two kinds of buttons, picking the path by `kind`. Kind 0 is an ad tile's
 * call-to-action button. On the first click it reports click tracking, then maps the ad's
 * call-to-action text to one of four actions: more info, none, watch now or direct tune. Each
 * action either opens a details screen, launches an external OTT app or its store page, or logs an
 * ad error. A toast appears whenever the chosen action reports that nothing happened. Any other
 * kind forwards the click to the movie-info presenter's row item listener.
 */
package com.symerex.client.connect.tv.hpt.ui

import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.leanback.widget.Action
import app.connect.component.ConnectComponentImpl
import app.errors.ErrorCodeBuilder
import app.purchase.ContentPurchaseChecker
import app.seasons.MovieInfoPresenter
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.RecentsManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.models.SeriesInfoModel
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.ott.getMediaForContent
import com.symerex.client.connect.core.ott.isOttLinearChannel
import com.symerex.client.connect.core.ott.isLinearMediaClass
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ContentRefResolver
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.hpt.event.AdEventExecutor
import com.symerex.client.connect.tv.hpt.model.HPTCallToAction
import com.symerex.client.connect.tv.hpt.util.CTAButtonHandler
import com.symerex.client.connect.tv.hpt.util.ContentAdConsumer
import com.symerex.client.connect.tv.hpt.util.SeriesMetadataErrorConsumer
import com.symerex.client.connect.tv.hpt.util.SharedRefErrorConsumer
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The meaning of `owner`, `data` and `extra` depends on `kind`. For kind 0 they must be an
 * AdCarouselAdapter, an AdItem and an AdItemController. Otherwise they must be a
 * MovieInfoPresenter, a ContentData and a MovieInfoModel. The casts in onClick throw
 * ClassCastException if they are not.
 */
class ActionClickListener(
    val kind: Int,
    val owner: Any,
    val data: Any,
    val extra: Any
) : View.OnClickListener {

    /**
     * All work happens on the calling thread except the series fetch and shared-ref resolution,
     * which run on the io scheduler and report back on the main thread.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // These three casts fix the kind-0 contract; the adapter is only used for its ad
                // logger.
                val adapter = owner as AdCarouselAdapter
                val viewModel = data as AdItem
                val controller = extra as AdItemController
                AdCarouselAdapter.logEvent("CTA button onClick()")
                val logger = adapter.adLogger
                // The flag is read before it is set, so only a click that finds it false sends the
                // tracking URLs.
                val islaunch = viewModel.isPlaying
                val ad = viewModel.adData
                // Click tracking is reported only on the first click
                if (!islaunch) {
                    // The flag is set before tracking is sent, so a second click skips tracking
                    // even if the first tracking call is still running.
                    viewModel.isPlaying = true
                    val macroValues = logger.macroValues
                    // The tile position fills the "[TILE_POSITION]" macro in the click URLs; for
                    // example, position 3 turns "...pos=[TILE_POSITION]" into "...pos=3".
                    macroValues.putReplacement("[TILE_POSITION]", viewModel.position.toString())
                    val clickUrls = macroValues.replaceMacrosAll(ad.trackingInfo?.clickEventsUrls)
                    // Every click URL is paired with -1 in a fresh mutable map, which is passed
                    // along with the URL list and the CLICK_EVENT type.
                    logger.executor.trackEvents(
                        viewModel,
                        clickUrls,
                        clickUrls.associateWith { -1 }.toMutableMap(),
                        true,
                        AdEventExecutor.HPTEventType.CLICK_EVENT
                    )
                }
                // A missing call-to-action is passed as an empty string. If fromString returns
                // null, the whole block is skipped, so no action and no toast follow.
                val callToAction = HPTCallToAction.fromString(ad.callToAction ?: "")
                if (callToAction != null) {
                    // Each branch evaluates to whether the click was handled; false leads to the
                    // non-actionable toast below.
                    val launchApp: Boolean = when (callToAction) {
                        HPTCallToAction.MORE_INFO -> {
                            // The controller's host is cast to a nullable handler, so a missing
                            // host makes this branch return false and show the toast.
                            val ctaHandler = controller.host as CTAButtonHandler?
                            if (ctaHandler != null) {
                                // More info tries the series root id first and falls back to the
                                // shared ref id; only when both are null or empty does it log a
                                // failure.
                                val seriesId = ad.seriesMetadataRootId

                                if (!seriesId.isNullOrEmpty()) {
                                    val externalProviderId: String
                                    // This if/else is the same as `ad.externalProviderId ?: ""`.
                                    // An empty provider id picks the local path below.
                                    if (ad.externalProviderId != null) {
                                        externalProviderId = ad.externalProviderId!!
                                    } else {
                                        externalProviderId = ""
                                    }

                                    if (externalProviderId.isEmpty()) {
                                        // Without a provider id the series content is built locally instead of fetched
                                        val contentData = ContentData()
                                        // The series root id is stored as the content id, and
                                        // the handler receives an empty provider id on this path.
                                        contentData.contentId = ad.seriesMetadataRootId
                                        // The ref type and the data type are both set from the
                                        // string "series", so the handler treats the ad as a
                                        // series.
                                        contentData.refType = "series"
                                        contentData.dataType = ContentDataFactory.typeFromString("series")
                                        ctaHandler.openDetailsWithChannels(contentData, externalProviderId, ad.adChannelsData)
                                    } else {
                                        // With a provider id, full series details are fetched on
                                        // the io scheduler. ContentAdConsumer opens the details on
                                        // success, and SeriesMetadataErrorConsumer handles a
                                        // failure.
                                        SeriesInfoModel.fetchSeriesDetailsV2(ad.seriesMetadataRootId, true)
                                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                                ConsumerSingleObserver(
                                                    ContentAdConsumer(externalProviderId, ctaHandler, viewModel, ad.adChannelsData),
                                                    SeriesMetadataErrorConsumer(ctaHandler, viewModel)
                                                )
                                            )
                                    }
                                    // True is returned as soon as the work is started or the
                                    // handler is called. A fetch that fails later never triggers
                                    // the toast here; its error consumer deals with it.
                                    true
                                } else {
                                    // The shared ref path only runs when the series root id is
                                    // null or empty.
                                    val sharedRefId = ad.sharedRefId
                                    if (!sharedRefId.isNullOrEmpty()) {
                                        val externalProviderId = ad.externalProviderId ?: ""
                                        val adChannelsDataList = ad.adChannelsData
                                        // The shared ref is resolved with ref type "shared_ref".
                                        // The result goes to the same ContentAdConsumer as the
                                        // series path, but errors go to SharedRefErrorConsumer.
                                        ContentRefResolver.resolveContentRef(
                                            ad.sharedRefId,
                                            "shared_ref", null, true, true
                                        ).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                                ConsumerSingleObserver(
                                                    ContentAdConsumer(
                                                        externalProviderId,
                                                        ctaHandler, viewModel, adChannelsDataList
                                                    ),
                                                    SharedRefErrorConsumer(ctaHandler, viewModel)
                                                )
                                            )
                                        // As on the series path, success is reported before the
                                        // asynchronous resolve finishes.
                                        true
                                    } else {
                                        // Each failure path in this listener builds an "HPT" error
                                        // code with its own subcode and passes the described
                                        // string to the logger.
                                        val subCode = ErrorCodeBuilder("HPT")
                                        subCode.subcode = 61
                                        val errMsg = subCode.describe()
                                        // The message text keeps the "[TILE_POSITION]" and
                                        // "[LINE_ITEM_ID]" placeholders as written.
                                        ctaHandler.logMoreInfoFailure(
                                            viewModel,
                                            "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: asset id is empty lineItemId:[LINE_ITEM_ID]",
                                            "No action on CTA due to asset id not available", errMsg
                                        )
                                        // Returning false shows the non-actionable toast after the
                                        // failure is logged.
                                        false
                                    }
                                }
                            } else {
                                // No handler means nothing can be opened, so the click is reported
                                // as not handled.
                                false
                            }
                        }

                        // Nothing to launch; counts as handled when a handler is attached
                        HPTCallToAction.NONE -> controller.host != null

                        // Watch now requires a handler and an external provider id that the
                        // deep-link handler has launch intents for. It then either launches the
                        // ad's content in that app or opens the app or its store page.
                        HPTCallToAction.WATCH_NOW -> {
                            val ctaHandler = controller.host as CTAButtonHandler?
                            if (ctaHandler == null) {
                                false
                            } else {
                                // The error message is declared once and filled separately on each
                                // failure path.
                                var errorMessage: String
                                val externalProviderId = ad.externalProviderId
                                // Both null and empty count as missing, giving the first watch-now
                                // failure before any app lookup.
                                if (externalProviderId.isNullOrEmpty()) {
                                    val subCode = ErrorCodeBuilder("HPT")
                                    subCode.subcode = 82
                                    errorMessage = subCode.describe()
                                    // Watch-now failures go through the handler's ad logger with
                                    // the event name "WATCH_NOW_FAIL", unlike the more-info path,
                                    // which calls logMoreInfoFailure.
                                    ctaHandler.adLogger.reportAdError(
                                        viewModel,
                                        "WATCH_NOW_FAIL",
                                        "Ad_tile_[TILE_POSITION]_Watch_Now_no_action_on_CTA_Click: external provider id missing lineItemId:[LINE_ITEM_ID]",
                                        "No action on CTA due to external_provider_id not available",
                                        errorMessage
                                    )
                                    // This false leads to the toast after the error report.
                                    false

                                } else {
                                    // App dependencies are assumed to be a ConnectComponentImpl;
                                    // each use here repeats the cast instead of sharing one.
                                    val connectComponent = AppManager.getAppDependencies() as ConnectComponentImpl
                                    val ottDeeplinkHandler = connectComponent.ottDeeplinkHandler
                                    // The intents map is keyed by external provider id; a provider
                                    // with no entry goes to the launch-info failure at the end of
                                    // this branch.
                                    if (ottDeeplinkHandler.intents.keys.contains(externalProviderId)) {
                                        // Series data takes precedence over VOD data. When neither
                                        // is present, adContent is null and the app itself is
                                        // opened without specific content.
                                        val adContent = when {
                                            ad.adSeriesData != null -> ContentDataFactory.fromSeries(ad.adSeriesData)
                                            ad.adVodData != null -> ContentDataFactory.fromVod(ad.adVodData)
                                            else -> null
                                        }

                                        // The UI host is read here but is only cast to
                                        // FragmentNavigator at the point of launch, so a host of
                                        // another type throws only on a launch path.
                                        val host = ctaHandler.uiFragmentInterface
                                        if (adContent != null) {
                                            // The flag stays false on both failure paths below,
                                            // which lets the toast appear after the error is
                                            // logged.
                                            var launched = false
                                            // An empty media list means the content has no
                                            // playable asset, which gives the empty-media failure.
                                            val mediaAssets = getMediaForContent(adContent)
                                            if (mediaAssets.isEmpty()) {
                                                val subCode = ErrorCodeBuilder("HPT")
                                                subCode.subcode = 84
                                                errorMessage = subCode.describe()
                                                ctaHandler.adLogger.reportAdError(
                                                    viewModel,
                                                    "WATCH_NOW_FAIL",
                                                    "Ad_tile_[TILE_POSITION]_Watch_Now_no_action_on_CTA_Click: provider id missing in content provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                                                    "No action on CTA due to empty media list for content",
                                                    errorMessage
                                                )

                                            } else {
                                                val connectComponent1 =
                                                    AppManager.getAppDependencies() as ConnectComponentImpl
                                                val ottAppProvider = connectComponent1.ottAppProvider
                                                // Only the first media asset is checked. Its
                                                // provider id is mapped to an external provider id,
                                                // which must equal the ad's.
                                                val assetProviderId = mediaAssets[0].providerId
                                                val supportedExternalProviderId =
                                                    ottAppProvider.getExternalProviderId(assetProviderId)
                                                // For example, if the ad names provider "A" but the
                                                // first asset maps to "B", the mismatch error is
                                                // logged and nothing is launched.
                                                if (externalProviderId != supportedExternalProviderId) {
                                                    val subCode = ErrorCodeBuilder("HPT")
                                                    subCode.subcode = 83
                                                    errorMessage = subCode.describe()
                                                    ctaHandler.adLogger.reportAdError(
                                                        viewModel,
                                                        "WATCH_NOW_FAIL",
                                                        "Ad_tile_[TILE_POSITION]_Watch_Now_no_action_on_CTA_Click: external provider id doesnot match with content, provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                                                        "No action on CTA due to external_provider_id not matching with content",
                                                        errorMessage
                                                    )
                                                } else {
                                                    // The same first asset that passed the provider
                                                    // check is the one handed to launchOtt.
                                                    val asset = mediaAssets[0]
                                                    val connectComponent2 =
                                                        AppManager.getAppDependencies() as ConnectComponentImpl
                                                    val ottDeeplinkHandler1 =
                                                        connectComponent2.ottDeeplinkHandler
                                                    val activity = (host as FragmentNavigator).activity
                                                    // launchOtt receives the activity, the content built
                                                    // from the ad and the matched asset; its result is
                                                    // not checked, and launched is set to true
                                                    // afterwards.
                                                    ottDeeplinkHandler1.launchOtt(
                                                        activity,
                                                        adContent,
                                                        asset
                                                    )
                                                    launched = true
                                                }
                                            }
                                            // The launched flag is the value of this branch, so
                                            // only a completed launchOtt call counts as handled.
                                            launched
                                        } else {
                                            // Without series or VOD content, the provider's app is
                                            // opened directly, or its store page when the app
                                            // cannot be found or started.
                                            val connectComponent3 =
                                                AppManager.getAppDependencies() as ConnectComponentImpl
                                            val ottDeeplinkHandler2 = connectComponent3.ottDeeplinkHandler
                                            val activity1 = (host as FragmentNavigator).activity
                                            // The lookup uses the same provider key that passed
                                            // the contains check; its value can still be null,
                                            // which is tested next.
                                            val deeplinkIntent = ottDeeplinkHandler2.intents[externalProviderId]
                                            // With no intent or no package name, there is no app
                                            // to look for. A plain view intent limited to the
                                            // store package is started instead.
                                            if (deeplinkIntent == null || StringUtils.isNullOrEmpty(deeplinkIntent.packageName)) {
                                                val intent_AppStore =
                                                    Intent(Intent.ACTION_VIEW)
                                                        .apply {
                                                            setPackage("com.android.vending")
                                                        }
                                                OTTDeeplinkHandler.startActivitySafely(
                                                    activity1,
                                                    intent_AppStore
                                                )
                                            } else {
                                                val packageName = deeplinkIntent.packageName
                                                // This lists activities that answer a main intent in
                                                // the leanback launcher category, meaning apps shown
                                                // in the TV launcher, with no extra flags.
                                                val installedApps = activity1.getApplicationContext()
                                                    .getPackageManager()
                                                    .queryIntentActivities(
                                                        Intent("android.intent.action.MAIN")
                                                            .addCategory("android.intent.category.LEANBACK_LAUNCHER"), 0
                                                    )
                                                // The first launcher activity whose package matches
                                                // the intent's package is used; if none matches, the
                                                // store page is opened instead.
                                                val appInfo = installedApps.firstOrNull { ri ->
                                                    ri.activityInfo.packageName == packageName
                                                }

                                                if (appInfo != null) {
                                                    val ai = appInfo.activityInfo
                                                    // The launch intent targets that exact activity by
                                                    // package and class name.
                                                    val intent_LaunchActivity = Intent.makeMainActivity(
                                                        ComponentName(ai.packageName, ai.name)
                                                    )
                                                    // startActivitySafely returns false when the start
                                                    // fails; only then is the store intent built from
                                                    // the deep-link intent and started.
                                                    if (!OTTDeeplinkHandler.startActivitySafely(
                                                            activity1,
                                                            intent_LaunchActivity
                                                        )
                                                    ) {
                                                        val intent_AppStore1 =
                                                            OTTDeeplinkHandler.buildPlayStoreIntent(
                                                                deeplinkIntent
                                                            )
                                                        OTTDeeplinkHandler.startActivitySafely(
                                                            activity1,
                                                            intent_AppStore1
                                                        )
                                                    }
                                                } else {
                                                    // A package missing from the launcher list is
                                                    // treated as not installed, so the store page is
                                                    // opened.
                                                    val intent_AppStore1 =
                                                        OTTDeeplinkHandler.buildPlayStoreIntent(
                                                            deeplinkIntent
                                                        )
                                                    OTTDeeplinkHandler.startActivitySafely(
                                                        activity1,
                                                        intent_AppStore1
                                                    )
                                                }

                                            }
                                            // This path always counts as handled, even when only
                                            // the store page was opened or the start failed.
                                            true
                                        }
                                    } else {
                                        // The provider has no launch intents registered, so
                                        // nothing can be started.
                                        val subCode = ErrorCodeBuilder("HPT")
                                        subCode.subcode = 81
                                        errorMessage = subCode.describe()
                                        ctaHandler.adLogger.reportAdError(
                                            viewModel,
                                            "WATCH_NOW_FAIL",
                                            "Ad_tile_[TILE_POSITION]_Watch_Now_no_action_on_CTA_Click: launch info not available provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                                            "No action on CTA due to playback instructions not available for external_provider_id",
                                            errorMessage
                                        )
                                        false
                                    }
                                }
                            }
                        }


                        // Direct tune picks a channel in three tiers. The first is channels
                        // tunable in-app, preferring 16x9. Next comes the first OTT linear
                        // channel, launched through its OTT app. Last is the first non-linear
                        // channel, whose details are opened. keepGoing records whether any tier
                        // acted.
                        HPTCallToAction.DIRECT_TUNE -> {
                            val ctaHandler = controller.host as CTAButtonHandler?
                            if (ctaHandler == null) {
                                false
                            } else {
                                var errorMessage: String
                                // keepGoing starts false and is set true only where a tier acts,
                                // so each failure path leaves it false and the toast appears.
                                var keepGoing = false

                                // Only a non-null empty list reaches the "no channels received"
                                // error. A null list enters this block, finds no candidates in any
                                // tier, and ends with the launch-info error.
                                if (ad.adChannelsData == null || !ad.adChannelsData!!.isEmpty()) {
                                    var validChannelsWithImage: MutableList<ChannelData>? = null
                                    var validChannels: ChannelData? = null

                                    if (ad.adChannelsData != null) {
                                        validChannelsWithImage = ArrayList()

                                        // Channels tunable in-app: not linear OTT, known to the EPG and with an active offer
                                        for (channelData in ad.adChannelsData!!) {
                                            if (!isLinearMediaClass(channelData.media_class)
                                                && (AppManager.getAppDependencies() as ConnectComponentImpl).epgManager
                                                    .getChannelById(channelData.id) != null
                                                && ContentPurchaseChecker.hasActiveOffer(channelData.offers)
                                            ) {
                                                validChannelsWithImage.add(channelData)
                                            }
                                        }
                                    }

                                    // The OTT linear fallback is searched only when no in-app
                                    // tunable channel was found.
                                    if (validChannelsWithImage == null || validChannelsWithImage.isEmpty()) {
                                        validChannels = ad.adChannelsData?.firstOrNull { isOttLinearChannel(it) }
                                    }

                                    // For example, given channels B (4x3) and C (16x9), both
                                    // tunable with active offers, C is opened; if neither were
                                    // 16x9, B would be opened.
                                    if (validChannelsWithImage != null && validChannelsWithImage.isNotEmpty()) {
                                        keepGoing = true

                                        // Prefer a channel with a 16x9 image
                                        val validChannel =
                                            validChannelsWithImage.firstOrNull { StringUtils.hasText(it.media_aspect_ratio) && it.media_aspect_ratio == "16x9" }
                                        if (validChannel == null) {
                                            ctaHandler.openChannelDetails(validChannelsWithImage.first())
                                        } else
                                            ctaHandler.openChannelDetails(validChannel)
                                    } else if (validChannels != null) {
                                        // The OTT channel is wrapped as an EpgChannel and turned
                                        // into content data, so the recents media lookup can find
                                        // its asset.
                                        val adContent = ContentDataFactory.fromChannel(EpgChannel(validChannels))
                                        val adMediaAsset = RecentsManager.getMediaForRecent(adContent)

                                        // A media asset that fails the validity check is treated
                                        // as missing launch info.
                                        if (!StringUtils.containsValid(adMediaAsset)) {
                                            val subCode = ErrorCodeBuilder("HPT")
                                            subCode.subcode = 72
                                            errorMessage = subCode.describe()
                                            ctaHandler.adLogger.reportAdError(
                                                viewModel,
                                                "DIRECT_TUNE_FAIL",
                                                "Ad_tile_[TILE_POSITION]_Direct_Tune_no_action_on_CTA_Click: OTT Channel launch info not available lineItemId:[LINE_ITEM_ID]",
                                                "No action on CTA due to playback instructions not available for OTT Channel",
                                                errorMessage
                                            )
                                        } else {
                                            keepGoing = true
                                            val ottDeeplinkHandler = (AppManager.getAppDependencies() as ConnectComponentImpl)
                                                .ottDeeplinkHandler
                                            // The UI host must be a FragmentNavigator here; its
                                            // activity is what launchOtt starts from.
                                            val activity = (ctaHandler.uiFragmentInterface as FragmentNavigator).activity
                                            ottDeeplinkHandler.launchOtt(activity, adContent, adMediaAsset!!)
                                        }
                                    } else {

                                        // Last resort: the first channel that is not linear, with
                                        // no EPG or offer check, whose details are opened.
                                        val channelData =
                                            if (ad.adChannelsData != null) ad.adChannelsData!!.firstOrNull { it -> !isLinearMediaClass(it.media_class) } else null

                                        // No channel in any tier gives the same subcode and
                                        // message as the invalid OTT asset case.
                                        if (channelData == null) {
                                            val subCode = ErrorCodeBuilder("HPT")
                                            subCode.subcode = 72
                                            errorMessage = subCode.describe()
                                            ctaHandler.adLogger.reportAdError(
                                                viewModel,
                                                "DIRECT_TUNE_FAIL",
                                                "Ad_tile_[TILE_POSITION]_Direct_Tune_no_action_on_CTA_Click: OTT Channel launch info not available lineItemId:[LINE_ITEM_ID]",
                                                "No action on CTA due to playback instructions not available for OTT Channel",
                                                errorMessage
                                            )
                                        } else {
                                            keepGoing = true
                                            ctaHandler.openChannelDetails(channelData)
                                        }
                                    }
                                } else {
                                    // Only a channel list that is present but empty gets this
                                    // subcode.
                                    val subCode = ErrorCodeBuilder("HPT")
                                    subCode.subcode = 71
                                    errorMessage = subCode.describe()
                                    ctaHandler.adLogger.reportAdError(
                                        viewModel,
                                        "DIRECT_TUNE_FAIL",
                                        "Ad_tile_[TILE_POSITION]_Direct_Tune_no_action_on_CTA_Click: no channels received lineItemId:[LINE_ITEM_ID]",
                                        "No action on CTA due to no channels received", errorMessage

                                    )
                                }
                                // The value of keepGoing becomes the result of the direct-tune
                                // branch.
                                keepGoing
                            }
                        }

                        else -> false
                    }

                    // The toast text is resolved through the network config instead of read
                    // directly from resources.
                    if (!launchApp) {
                        ToastHelper.show(
                            AppManager.appContext,
                            (AppManager.getAppDependencies() as ConnectComponentImpl).networkConfig.getResolvedString(
                                R.string.cta_button_non_actionable_text
                            )
                        )

                    }
                }
                // Returning here keeps kind-0 clicks from running the default branch.
                return
            }


            else -> {
                (this.owner as MovieInfoPresenter).rowItemListener.onItemAction(Action(2), this.data as ContentData, (this.extra as MovieInfoModel).notifiable)
                // Any kind other than 0 sends an Action with id 2, the clicked content and the
                // movie model's notifiable flag to the presenter's row item listener.
                return
            }
        }
    }
}
