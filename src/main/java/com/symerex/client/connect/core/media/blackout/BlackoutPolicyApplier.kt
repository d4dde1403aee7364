/*
 * Consumes each Blackout and applies it to the controller's current media session. IMAGE and TEXT
 * show an overlay view, MEDIA restarts live playback on a deep-link URI that carries an
 * alternate_media_id, and NONE, when a blackout was active, toggles the player and restarts the
 * original request URI with that parameter removed. The controller's blackoutActive flag is
 * updated before any branch runs. Afterwards the range checker's latest program is marked as
 * blacked out, and, if the media switched, the session's listener proxy is told about the channel.
 * ERROR blackouts throw here, so they must be filtered out upstream, and the overlay handler must
 * be a MediaSession.BlackoutOverlayCallback or the casts fail.
 */
package com.symerex.client.connect.core.media.blackout

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.BlackOutInfo
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.util.StringUtils
import app.deeplink.DeepLinkUrls
import app.connect.component.ConnectComponentImpl as AppDependencies
import io.reactivex.rxjava3.functions.Consumer
import app.player2.PlaybackToggleTask
import app.session.MediaSession
import android.net.Uri

internal class BlackoutPolicyApplier<T>(private val controller: BlackoutController) :
    Consumer<Blackout> {
    override fun accept(blackout: Blackout) {
        val context = controller.context
        val bo: Blackout = blackout
        val channel = controller.channel
        EventHub.getInstance().debug("BlackoutController", "Applying blackout policy: " + blackout + " for channel: " + channel?.name)
        val boInfo: BlackOutInfo = EventHub.getInstance().blackOutInfo
        boInfo.setBlackOutType(bo.type.name)
        val blackoutActive = controller.blackoutActive
        controller.blackoutActive = bo.type != Blackout.Type.NONE
        val mediaId = bo.value
        var mediaSwitched = false
        val cb = controller.overlayHandler
        when (bo.type) {
            Blackout.Type.IMAGE -> {
                check(bo.type == Blackout.Type.IMAGE) { "Calling getImageUrl() on non-image type!" }
                var imgUrl = mediaId
                // A null value throws here; an empty value falls back to the client config's
                // default blackout image.
                if (imgUrl!!.isEmpty()) {
                    imgUrl = ServiceAccessor.getClientConfig().getString("blackout_default_image")
                }
                val overlay2 =
                    BlackoutOverlayView(bo.type, imgUrl, context)
                (cb as MediaSession.BlackoutOverlayCallback).showOverlay(overlay2)
                // Overlay branches always count as a switch, so the channel listener is notified
                // at the end.
                mediaSwitched = true
            }

            Blackout.Type.MEDIA -> {
                check(bo.type == Blackout.Type.MEDIA) { "Calling getMedia() on non-media type!" }
                val mediaCallback = cb as MediaSession.BlackoutOverlayCallback
                // The end reason is recorded before the alternate playback starts.
                EventHub.getInstance().mediaStats
                    .setEndReason(MediaStats.EndReason.SYSTEM_INTERRUPT, "blackout_restrictions")
                val owner = mediaCallback.getOwner()
                //fall back to the requested media id when the current content has none
                val contentData: ContentData? = owner.session?.primaryContent
                // If there is no primary content, or its id is empty, the session's requested
                // media id is used instead, e.g. null content gives "" and then mediaRequest.id.
                val currentMediaId = if (contentData != null) contentData.contentId else ""
                val playMediaId =
                    if (!StringUtils.isNotEmpty(currentMediaId)) owner.mediaRequest!!.id else currentMediaId
                // The blackout's value is attached as alternate_media_id to the live playback path
                // of the current content id.
                val alternateUri = Uri.parse(DeepLinkUrls.playbackPath(MEDIA_TYPE.LIVE, playMediaId, -1L, false))
                    .buildUpon()
                    .appendQueryParameter("alternate_media_id", mediaId)
                    .build()
                // MAIN sessions reuse their own playback configuration; any other session type
                // gets a copy from copyConfiguration. mediaSwitched takes whatever
                // authorizeAndStartPlaybackForUri returns.
                if (owner.sessionType === MediaSessionType.MAIN) {
                    mediaSwitched = owner.authorizeAndStartPlaybackForUri(
                        alternateUri,
                        owner.playbackConfiguration
                    )
                } else {
                    mediaSwitched = owner.authorizeAndStartPlaybackForUri(
                        alternateUri,
                        MediaSession.copyConfiguration(owner)
                    )
                }
            }

            Blackout.Type.TEXT -> {
                // The overlay text is the alert_blackout_message string resolved by the network
                // config.
                val config = (AppManager.appDependencies as AppDependencies).getNetworkConfig()
                val text = config.getResolvedString(R.string.alert_blackout_message)
                val overlay = BlackoutOverlayView(bo.type, text, context)
                (cb as MediaSession.BlackoutOverlayCallback).showOverlay(overlay)
                mediaSwitched = true
            }

            // Reaching this line means the ERROR filter was not applied before this consumer.
            Blackout.Type.ERROR -> throw IllegalStateException("ERROR state is not allowed in applyPolicy, it is filtered out already")
            Blackout.Type.NONE -> if (blackoutActive) {
                val owner = (cb as MediaSession.BlackoutOverlayCallback).getOwner()
                val currentPlayer = owner.player!!
                EventHub.getInstance().debug("j", "stop black out in " + currentPlayer.sessionType)
                // A PlaybackToggleTask is posted onto the player's own handler, so it runs on that
                // handler's thread and not inline.
                currentPlayer.handler
                    .post(PlaybackToggleTask(currentPlayer, 1))

                //use original uri if alternate media id is not set, otherwise, keep alternate media id off of the query parameters
                val originalMediaId =
                    owner.mediaRequest!!.uri.getQueryParameter("alternate_media_id")
                var contentUri = owner.mediaRequest!!.uri
                // The URI is rebuilt only when alternate_media_id is present; otherwise the
                // request URI is replayed unchanged.
                if (StringUtils.isNotEmpty(originalMediaId)) {
                    val cBuild = contentUri.buildUpon()
                    // buildUpon copies the existing query, so it is cleared and every parameter
                    // except alternate_media_id is appended again. For example,
                    // ?a=1&alternate_media_id=X&a=2 becomes ?a=1&a=2, keeping repeated values.
                    cBuild.clearQuery()
                    val cQueryNames = contentUri.getQueryParameterNames()
                    val iterCNames = cQueryNames.iterator()
                    while (iterCNames.hasNext()) {
                        val name = iterCNames.next()
                        if (!name.equals(
                                "alternate_media_id"
                            )
                        ) {
                            val cVals: List<String> = contentUri.getQueryParameters(name)
                            for (value in cVals) {
                                cBuild.appendQueryParameter(name, value)
                            }
                        }
                    }
                    contentUri = cBuild.build()
                }
                // Same configuration choice as the MEDIA branch: MAIN reuses its own
                // configuration, other session types use a copy.
                if (owner.sessionType === MediaSessionType.MAIN) {
                    mediaSwitched = owner.authorizeAndStartPlaybackForUri(
                        contentUri,
                        owner.playbackConfiguration
                    )
                } else {
                    mediaSwitched = owner.authorizeAndStartPlaybackForUri(
                        contentUri,
                        MediaSession.copyConfiguration(owner)
                    )
                }
            }
        }
        //used by BlackoutRangeChecker to store info for the Blackout State of the Current Program
        val rangeChecker = controller.blackoutChecker
        if (rangeChecker != null) {
            val latestPgm = rangeChecker.latestRange
            // Marking happens only while a blackout is active and a range check has already
            // resolved a program.
            val latestPgmToBlackout =
                controller.blackoutActive && latestPgm != null
            if (latestPgmToBlackout) {
                //change isBlackedOut to true for latest pgm
                EventHub.getInstance().debug(
                    "BlackoutRangeChecker",
                    "Blackout started! Marking current program as blacked out until it ends! " + BlackoutRangeChecker.describeProgram(
                        latestPgm!!.first
                    )
                )
                // The program is kept and only its flag is forced to true, so later checks see it
                // as blacked out until it changes.
                val updPgm = Pair(latestPgm.first, true)
                rangeChecker.latestRange = updPgm
                //only need to update listener if latest pgm was not already Blacked out!
                if (!latestPgm.second) {
                    // The listener is called only on a false-to-true change, which avoids a
                    // repeated notification for a program that is already blacked out.
                    rangeChecker.listener.onRangeChecked(true)
                }
            }
        }
        val channelToUpdate = controller.channel
        // The channel is re-announced with the new blackoutActive flag only when an overlay was
        // shown or a playback start returned true.
        if (mediaSwitched) {
            EventHub.getInstance().debug("BlackoutController", "Media switched to $mediaId")
            if (channelToUpdate != null) {
                val sess = (cb as MediaSession.BlackoutOverlayCallback).getOwner()
                sess.listenerProxy.onChannelSelected(
                    channelToUpdate,
                    sess.sessionType,
                    controller.blackoutActive
                )
            }
        }
    }
}
