/*
 * Picks which live channel to tune to: the last watched or first playable one at startup, and the
 * next playable one when surfing. Every choice passes through isChannelPlayable, which checks the
 * channel's media class against the client config's linear_ott_media_class list, then purchase and
 * out-of-home rules. Surfing works on the EPG repository's visible channels, narrowed to favorites
 * when that filter is on and rotated to start just past the current channel. With parental
 * controls on, the next channel comes from an asynchronous batch search that also fetches the
 * programs airing now.
 */
package com.symerex.client.connect.tv.playback

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.LiveFilterManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.postroll.PostrollResultMapper
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import epg.EpgSelector
import app.flags.FeatureOverrides
import rx.Scheduler
import rx.Single
import rx.internal.util.ScalarSynchronousSingle
import rx.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay.ChannelChangeDirection

object ChannelSelector {

    const val DEFAULT_VALUE = 0

    @JvmStatic
    fun getCurrentContent(): Single<ContentData> {
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(AppManager.mainController.epgRepository.programSource, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
            .toSingle()
            .subscribeOn(Schedulers.io())
            .flatMap(PostrollResultMapper(2) as rx.functions.Func1<List<EpgChannel>, Single<ContentData>>)
    }

    @JvmStatic
    fun getPreviousOrFirstPlayableChannel(): EpgChannel? {
        val previousChannelId = ClientUtils.lastChannelId

        var playableChannel: EpgChannel? = null
        // The last-watched id is reused only outside lite UX mode, and only if it still resolves
        // in the repository and passes isChannelPlayable; every other case falls back to the first
        // playable visible channel, which may be null.
        if (previousChannelId.isEmpty() ||
            (AppManager.appDependencies as ConnectComponentImpl).profileManager.isLiteUXMode) {
            // No previous channel, or lite UX mode - get first playable
            playableChannel = findFirstPlayableChannel()
        } else {
            EventHub.getInstance().debug(
                "h",
                "previousChannelID is not empty id {}",
                previousChannelId
            )
            val channel: EpgChannel? = AppManager.mainController.epgRepository.getChannelById(previousChannelId)
            val isPlayable = isChannelPlayable(channel)
            EventHub.getInstance().debug("h", "channel Playable = {}", isPlayable)
            if (channel != null && isPlayable) {
                playableChannel = channel
            } else {
                EventHub.getInstance().debug("h", "getting first channel we have rights for")
                playableChannel = findFirstPlayableChannel()
                EventHub.getInstance().debug(
                    "h",
                    "first channel we have rights for: {}",
                    playableChannel?.channelId
                )
            }
        }
        return playableChannel
    }

    @JvmStatic
    fun checkPlayableChannels(channels: ArrayList<EpgChannel>): Single<*> {
        val channelIds = mutableListOf<String?>()
        for (channel in channels) {
            channelIds.add(channel.channelId)
        }
        val epgRepository = AppManager.mainController.epgRepository
        // Fetches the programs airing now on all given channels in one call, then bridges that
        // RxJava 3 result to RxJava 1 for EpgSelector(channels, 2).
        val program = epgRepository.getCurrentPrograms(channelIds, TimeUtils.currentTimeMillis())
        return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(program)
            .flatMap(EpgSelector(channels, 2) as rx.functions.Func1<Any?, Single<EpgChannel?>>)
    }

    @JvmStatic
    fun findFirstPlayableChannel(): EpgChannel? {
        // Visible-channel order decides the winner; null when none is playable or the list is
        // empty.
        val channels = AppManager.mainController.epgRepository.visibleChannels
        for (channel in channels) {
            if (isChannelPlayable(channel)) {
                return channel
            }
        }
        return null
    }

    @JvmStatic
    fun findNextPlayableChannels(index: Int, channels: List<EpgChannel>, scheduler: Scheduler): Single<EpgChannel?> {
        // Empty input yields a Single of null, so callers must handle a null channel.
        if (StringUtils.isEmpty(channels)) {
            return ScalarSynchronousSingle.create(null)
        }
        val firstNChannels = ArrayList<EpgChannel>()
        // Collects up to two playable channels and stops one past the second. Example: [A
        // unplayable, B, C, D] collects B and C, stops at 3 and leaves [D] as the rest for
        // ChannelBatchFunc.
        var firstProblemIndex = 0
        // collect up to 2 playable channels from the start of channels
        while (firstNChannels.size < 2 && firstProblemIndex < channels.size) {
            val channel = channels[firstProblemIndex]
            if (isChannelPlayable(channel)) {
                firstNChannels.add(channel)
            }
            ++firstProblemIndex
        }

        val remainingChannels: List<EpgChannel> = if (firstProblemIndex < channels.size) {
            channels.subList(firstProblemIndex, channels.size)
        } else {
            Collections.emptyList()
        }

        return checkPlayableChannels(firstNChannels)
            .subscribeOn(scheduler)
            .flatMap(ChannelBatchFunc(index, remainingChannels, scheduler))
    }

    @JvmStatic
    fun getNextPlayableChannel(
        channel: EpgChannel,
        scheduler: Scheduler,
        direction: ChannelChangeDirection
    ): Single<EpgChannel?> {
        // A copy, so the favorites filter and the reverse below never touch the repository's own
        // list.
        var channels = ArrayList<EpgChannel>(
            AppManager.mainController.epgRepository.visibleChannels
        )
        if (LiveFilterManager.getInstance().isFavoritesOnly) {
            val myChannels = ArrayList<EpgChannel>()
            val favorites = (AppManager.appDependencies as ConnectComponentImpl).favoritesManager.getFavoriteChannelIds()
            for (c in channels) {
                if (favorites.contains(c.channelId)) {
                    myChannels.add(c)
                }
            }
            channels = myChannels
        }
        // Surfing down reverses the list, so searching forward from the current channel walks back
        // through the guide.
        if (direction == ChannelChangeDirection.DIRECTION_DOWN) {
            channels.reverse()
        }
        val startingChannelIndex = channels.indexOf(channel)
        EventHub.getInstance().debug("h", "Filtered channel size: {}", channels.size)
        // Rotates so the search starts after the current channel and wraps, leaving it out.
        // Example: five channels with the current at 2 become [3, 4, 0, 1]. If the current is
        // last, the list stays as is and is searched from 0, current included; if it is missing,
        // indexOf gives -1 and the whole list is kept in order.
        if (startingChannelIndex != channels.size - 1) {
            val shuffledChannels = ArrayList<EpgChannel>(channels.size)
            shuffledChannels.addAll(channels.subList(startingChannelIndex + 1, channels.size))
            shuffledChannels.addAll(channels.subList(0, Math.max(startingChannelIndex, 0)))
            channels = shuffledChannels
        }
        // Without parental controls, the first playable channel in rotated order is returned
        // synchronously, or null.
        if ((AppManager.appDependencies as ConnectComponentImpl).profileManager.isParentalControlsEnabled) {
            return findNextPlayableChannels(0, channels, scheduler)
        } else {
            for (nextChannel in channels) {
                if (isChannelPlayable(nextChannel)) {
                    return ScalarSynchronousSingle.create(nextChannel)
                }
            }
            return ScalarSynchronousSingle.create(null)
        }
    }

    @JvmStatic
    fun isChannelPlayable(channel: EpgChannel?): Boolean {
        // Playable means non-null, media class not in linear_ott_media_class, purchased, and
        // either out-of-home playback allowed or the user at home. Example: purchased, user away,
        // out-of-home disabled gives false.
        var includeChannel = false
        if (channel != null) {
            var shouldNotFilter = false
            val mediaClass = channel.mediaClass
            if (StringUtils.isNotEmpty(mediaClass)) {
                val config = (AppManager.appDependencies as ConnectComponentImpl).clientConfig
                val jsonArray = config.getJsonArray("linear_ott_media_class")
                for (i in 0 until jsonArray.length()) {
                    if (jsonArray.optString(i) == mediaClass) {
                        // Exclude this channel, don't put in next
                        shouldNotFilter = true
                        break
                    }
                }
            }
            if (shouldNotFilter) {
                return includeChannel
            }
            val havePackage = ClientUtils.isPurchased(channel)
            val outOfHomeChannel = ClientUtils.isUserOutOfHome
            (AppManager.appDependencies as ConnectComponentImpl).locationProvider
            FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
            // DMA playability is only logged, always as false
            val isChannelPlayableInCurrentDMA = false
            EventHub.getInstance().debug(
                "h",
                "channel number {} we have rights == {}, outOfHome == {} " +
                "OOHEnabled == {} isChannelPlayableInCurrentDMA == {}",
                channel.channelNumber,
                havePackage,
                outOfHomeChannel,
                channel.outOfHomePlaybackEnabled,
                isChannelPlayableInCurrentDMA
            )
            if (havePackage && (channel.outOfHomePlaybackEnabled || !outOfHomeChannel)) {
                includeChannel = true
            }
        }
        return includeChannel
    }
}
