/*
 * Decides what happens when the call-to-action of an ad tile is pressed, and reports each case
 * where nothing can be done. openDetailsPage checks three things in order: that the deeplink
 * handler knows the provider, that the content resolves to at least one media entry, and that the
 * first entry's provider maps back to the same external id. Only then does it launch the OTT app.
 * Otherwise it shows the non-actionable toast and logs a MORE_INFO_FAIL error with subcode 63, 65
 * or 64. The instance methods share the activity host, playback callbacks and ad logger passed in.
 */
package com.symerex.client.connect.tv.hpt.util

import android.os.Bundle
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ott.getMediaForContent
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.connect.tv.hpt.event.AdEventLogger
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRowPresenter
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.rest.data.ChannelData
import app.errors.ErrorCodeBuilder
import app.mainmenu.ActivityHost
import app.zaldafen.PlaybackLauncher

/**
 * subscriptionErrorHandler covers a failed asset lookup. It logs the throwable message under the
 * AdImagePrefetcher tag, reports subcode 62 through logMoreInfoFailure and then shows the toast,
 * so the user gets feedback even when the CTA cannot act.
 */
class CTAButtonHandler(
    val uiFragmentInterface: ActivityHost,
    val uiActionHandler: PlaybackCallbacks,
    val adLogger: AdEventLogger
) : AdCarouselRowPresenter.CarouselHost {

    // -- Error handling --------------------------------------------------------------------------

    val subscriptionErrorHandler: (Throwable, AdItem) -> Unit = { throwable: Throwable, viewModel: AdItem ->
        EventHub.getInstance().error(
            AdImagePrefetcher::class.java.simpleName,
            "Error Going to Details Page: " + throwable.message
        )
        val errorInfo = ErrorCodeBuilder("HPT")
        errorInfo.subcode = 62
        logMoreInfoFailure(
            viewModel,
            "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: failed to resolve asset lineItemId:[LINE_ITEM_ID]",
            "No action on CTA due to asset id not resolved",
            errorInfo.describe()
        )
        showNonActionableToast()
    }

    /**
     * The toast text is resolved through the network config rather than read straight from
     * resources.
     */
    fun showNonActionableToast() {
        val activity = uiFragmentInterface.activity
        ToastHelper.showToast(
            activity,
            AppManager.getDependencyProvider().getNetworkConfig()
                .getResolvedString(R.string.cta_button_non_actionable_text)
        )
    }

    /**
     * Every CTA failure in this class goes through here with the event type MORE_INFO_FAIL. The
     * bracketed tokens in the messages are passed on unchanged.
     */
    fun logMoreInfoFailure(item: AdItem, message: String, reason: String, errorCode: String) {
        adLogger.reportAdError(item, "MORE_INFO_FAIL", message, reason, errorCode)
    }

    /**
     * Pushes the details screen for the content. The host must be a FragmentNavigator, or the cast
     * throws ClassCastException.
     */
    fun openDetailsWithChannels(
        contentData: ContentData,
        externalProviderID: String,
        channels: List<ChannelData>?
    ) {
        val args = Bundle()
        args.putBoolean("isFromHPTScreen", true)
        args.putString("externalProviderId", externalProviderID)
        // The channel id list is added only when channels is non-null and non-empty, so readers of
        // the bundle must handle its absence.
        if (channels != null && channels.isNotEmpty()) {
            args.putStringArrayList("channelIdList", ArrayList(channels.map { it.id }))
        }
        (uiFragmentInterface as FragmentNavigator).pushContent(contentData, args)
    }

    /**
     * Wraps the channel as EPG content and hands it to the playback launcher, telling it whether
     * the content is airing now. Any exception is only printed, so a failure shows no toast and
     * logs no ad error.
     */
    fun openChannelDetails(channelData: ChannelData) {
        try {
            val contentData = ContentDataFactory.fromChannel(EpgChannel(channelData))
            PlaybackLauncher.playContent(contentData, uiFragmentInterface, uiActionHandler, contentData.isAiringNow)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        // -- Public API --------------------------------------------------------------------------

        /**
         * Launches the OTT app of [externalProviderID] for [contentData]. When that is not possible,
         * shows the "not actionable" toast and logs the reason.
         */
        @JvmStatic
        fun openDetailsPage(
            handler: CTAButtonHandler,
            externalProviderID: String,
            contentData: ContentData,
            adItem: AdItem
        ) {
            val ottLauncher = AppManager.getDependencyProvider().getOttDeeplinkHandler()

            // If no launch intent is registered for this provider, the method stops after
            // reporting subcode 63.
            if (!ottLauncher.intents.keys.contains(externalProviderID)) {
                handler.showNonActionableToast()
                val errorInfo = ErrorCodeBuilder("HPT")
                errorInfo.subcode = 63
                handler.logMoreInfoFailure(
                    adItem,
                    "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: launch info not available provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                    "No action on CTA due to playback instructions not available for exclusive content",
                    errorInfo.describe()
                )
                return
            }

            val mediaList = getMediaForContent(contentData)

            // An empty media list is reported as subcode 65.
            if (mediaList.isNotEmpty()) {
                // Only the first media entry is considered; later entries are ignored even if one
                // of them would match.
                val provider = mediaList[0].providerId

                // Example: with externalProviderID "x", the launch happens only when the first
                // entry's provider id maps to "x". A mapping to any other id is reported as
                // subcode 64.
                if (externalProviderID == AppManager.getDependencyProvider().getOttAppProvider()
                        .getExternalProviderId(provider)
                ) {
                    val mediaData = mediaList[0]

                    val activity = handler.uiFragmentInterface.activity
                    AppManager.getDependencyProvider().getOttDeeplinkHandler()
                        .launchOtt(activity, contentData, mediaData)
                } else {
                    handler.showNonActionableToast()
                    val errorInfo = ErrorCodeBuilder("HPT")
                    errorInfo.subcode = 64
                    handler.logMoreInfoFailure(
                        adItem,
                        "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: external provider id doesnot match with resolved content, provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                        "No action on CTA due to external_provider_id not matching with resolved content",
                        errorInfo.describe()
                    )
                }
            } else {
                handler.showNonActionableToast()
                val errorInfo = ErrorCodeBuilder("HPT")
                errorInfo.subcode = 65
                handler.logMoreInfoFailure(
                    adItem,
                    "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: provider id missing in resolved content provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                    "No action on CTA due to empty media list for resolved content",
                    errorInfo.describe()
                )
            }
        }
    }
}
