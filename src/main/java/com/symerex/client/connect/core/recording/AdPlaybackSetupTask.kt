/*
 * Runs one of three jobs chosen by the integer kind, casting target, first and second to the types
 * that job needs. Kind 0 asks a RecordingActionManager to load series options, passing a callback
 * adapter built from all four values. Kind 1 asks it to show the series record dialog. Any other
 * kind rebuilds IMA ad playback for an AdItemController: it replaces the helper's ads loader,
 * builds an ExoPlayer, swaps the player listener and prepares an AdsMediaSource that uses the URI
 * string in second as the ad tag. The controller's playbackHelper keeps the loader, player,
 * listener and view between one setup and the next.
 */
package com.symerex.client.connect.core.recording

import app.adlisteners.TrailerAdErrorListener
import app.adlisteners.TrailerAdEventListener
import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.google.common.base.Preconditions
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.tv.hpt.playback.PlayerEventListener
import com.symerex.client.connect.tv.hpt.playback.SimpleAdListener
import com.symerex.client.connect.tv.hpt.playback.TivoAdPlayerView
import com.symerex.client.connect.tv.hpt.ui.AdItemController
import functions.AdTask

class AdPlaybackSetupTask(kind: Int, target: Any?, first: Any?, second: Any?) : AdTask {
    @JvmField
    val kind: Int = kind
    @JvmField
    val target: Any? = target
    @JvmField
    val first: Any? = first
    @JvmField
    val second: Any? = second
    override fun run() {
        val kind: Int = this.kind
        val target: Any? = this.target
        val first: Any? = this.first
        val second: Any? = this.second
        @Suppress("RedundantExplicitType")
        when (kind) {
            // Kind 0 needs a RecordingActionManager, a ContentData and a RecordingListener, and
            // any other types throw ClassCastException. The adapter receives the kind, target and
            // content as well as the listener.
            0 -> {
                (target as RecordingActionManager).loadSeriesOptions(
                    (first as ContentData),
                    RecordingCallbackAdapter(
                        kind,
                        target,
                        first,
                        (second as RecordingListener)
                    )
                )
            }
            1 -> {
                (target as RecordingActionManager).showSeriesRecordDialog(
                    (first as ContentData),
                    (second as RecordingListener)
                )
            }
            else -> {
                // These statement casts smart-cast the three values for the rest of the branch. A
                // wrong type throws before any helper state is changed.
                target as AdItemController
                first as TivoAdPlayerView
                second as String
                val adItem = target.currentAd
                val helper = target.playbackHelper
                // The ad being set up is stored on the helper before the listeners that take the
                // helper are built.
                helper.currentAdItem = adItem
                val listener: SimpleAdListener = SimpleAdListener(helper)
                val context: Context = first.context
                helper.logMessage("Build Ad Loader.")
                helper.logMessage("Release Ads Loader")
                // The previous loader is detached from its player and released before the
                // reference is cleared, so its resources are freed before a new loader replaces
                // it.
                helper.adsLoader?.setPlayer(null)
                helper.adsLoader?.release()
                helper.adsLoader = null
                // The loader is given the application context rather than the view's own context.
                val appContext: Context = context.applicationContext.applicationContext
                // A timeout of -1 means the SDK default is used.
                val loaderBuilder = ImaAdsLoader.Builder(appContext)
                    .setAdErrorListener(TrailerAdErrorListener(helper))
                    .setAdEventListener(TrailerAdEventListener(helper, listener))
                (helper.imaSdkConfig?.vastLoadTimeoutMs ?: -1).let {
                        if (it != -1) {
                            // A configured value other than -1 must be positive. For example, 0 or
                            // -5 makes checkArgument throw IllegalArgumentException, and by then
                            // the old loader has already been released.
                            Preconditions.checkArgument(it > 0)
                            loaderBuilder.setVastLoadTimeoutMs(it)
                        }
                    }
                (helper.imaSdkConfig?.mediaLoadTimeoutMs ?: -1).let {
                        if (it != -1) {
                            Preconditions.checkArgument(it > 0)
                            loaderBuilder.setMediaLoadTimeoutMs(it)
                        }
                    }
                // The new loader is stored on the helper before any player exists, and it is bound
                // to one later in this branch.
                val loader = loaderBuilder.build()
                helper.adsLoader = loader
                helper.logMessage("Initialize ad playback...")
                val playerContext: Context = first.context.applicationContext
                // The same factory builds the player's sources and is also passed to the
                // AdsMediaSource for its content and ad media.
                val mediaSourceFactory = DefaultMediaSourceFactory(
                    DefaultDataSource.Factory(
                        playerContext
                    )
                )
                val builder = ExoPlayer.Builder(playerContext)
                builder.setMediaSourceFactory(mediaSourceFactory)
                val player = builder.build()
                helper.playerView = first
                first.setPlayer(player)
                // ImaAdsLoader must be given its player before that player is prepared, which
                // happens further down.
                loader.setPlayer(player)
                // The listener left by a previous setup is removed from the previous player before a
                // fresh one is added.
                helper.playerListener?.let {
                    // At this point helper.player still refers to the previous player, because it
                    // is replaced only at the end of this branch, so the old listener is removed
                    // from the player it was added to.
                    helper.player?.removeListener(
                        it
                    )
                }
                val playerListener: PlayerEventListener =
                    PlayerEventListener(helper, player, listener, first)
                helper.playerListener = playerListener
                player.addListener(playerListener)
                // Uri.parse does not validate the string, so a malformed ad tag fails only later,
                // when it is loaded.
                val vastUri: Uri = Uri.parse(second)
                // The content is MediaItem.EMPTY, so only ads are played. The ads id is the list
                // of "", Uri.EMPTY and the tag URI, and first serves as the ad view provider.
                player.setMediaSource(
                    AdsMediaSource(
                        mediaSourceFactory.createMediaSource(MediaItem.EMPTY),
                        DataSpec(vastUri),
                        listOf(*arrayOf<Comparable<*>>("", Uri.EMPTY, vastUri)),
                        mediaSourceFactory,
                        loader,
                        first
                    )
                )
                player.prepare()
                // The player is prepared but not started, so playback waits until something else
                // sets playWhenReady.
                player.setPlayWhenReady(false)
                // Storing the player last is what keeps the listener removal above pointed at the
                // old player.
                helper.player = player
            }
        }
    }
}
