/*
 * Turns played content, live programs and channels into RecentsListItem records and posts them to
 * the profile repository's recents store. Each add method builds a list, which may hold several
 * entries for one viewing (content, series, shared reference, channel), and passes it to
 * submitRecents, which counts the submission and subscribes to the save. getMediaForRecent works
 * the other way, picking the media to play for a recents entry by its ref type. Debug messages go
 * to EventHub under logTag.
 */
package com.symerex.client.connect.core

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.ott.findLinearMedia
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.RecentsListItem
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

object RecentsManager {

    private val logTag = "b0"
    var syncLatch: CountDownLatch? = null

    /**
     * Adds the content data to the recents list.
     */
    @JvmStatic
    fun addCatchupRecent(programKey: ProgramKey, recording: Recording, streamPosition: Long, includeChannel: Boolean) {
        logRecents("Add recents for catchup")
        val program = programKey.program
        val data = ContentDataFactory.fromRecordingWithProgram(recording, program, true)
        // The data is re-marked as a program keyed by the program id, so the content entry built
        // below refers to the program rather than the recording.
        data.dataType = ContentData.Type.PROGRAM
        data.refType = "program"
        data.contentId = program.id
        val rli = buildRecentItems(data, streamPosition, false)
        // When includeChannel is set, the channel entry is added after the content, series and
        // shared entries, in one submission.
        if (includeChannel) {
            rli.add(createChannelRecent(programKey))
        }
        submitRecents(rli)
    }

    /**
     * Adds the live program and its channel to the recents list.
     */
    fun addLiveProgramRecent(programKey: ProgramKey?, streamPosition: Long) {
        // A null key, or a key without a program, adds nothing.
        if (programKey?.program != null) {
            logRecents("Add Recents for live program. streamPosition = $streamPosition")
            val rli = buildRecentItems(ContentDataFactory.fromProgram(programKey.program), streamPosition, true)
            rli.add(createChannelRecent(programKey))
            submitRecents(rli)
        }
    }

    /**
     * build the content, series and/or shared recents items based on the ContentData and the position in the stream
     */
    @JvmStatic
    fun buildRecentItems(cd: ContentData, streamPosition: Long, isLive: Boolean): ArrayList<RecentsListItem> {
        val rli = ArrayList<RecentsListItem>()
        // Live viewing gets no content entry of its own. For example, a live non-movie with a
        // shared ref id yields series and shared_ref entries, and addLiveProgramRecent then adds
        // the channel, making three.
        if (!isLive) {
            rli.add(ClientUtils.toRecentsItem(cd, streamPosition))
        }
        // Null genres count as empty, so such content gets a series entry; only a "movies" genre,
        // matched in any case, skips it.
        if (!ClientUtils.containsIgnoreCase("movies", cd.getGenres() ?: emptyList())) {
            logRecents("Recents Add Series")
            ClientUtils.toRecentsItem(cd, streamPosition).apply {
                ref_type = "series"
                ref_id = cd.groupKey
                creation_time = TimeUtils.nowSeconds()
                // The series entry already carries the group key as its ref id, so its series_id
                // is blanked.
                series_id = ""
                rli.add(this)
            }
        }
        val sharedContentId = cd.getSharedRefId()
        if (StringUtils.isNotEmpty(sharedContentId)) {
            logRecents("Recents Add Shared")
            ClientUtils.toRecentsItem(cd, streamPosition).apply {
                ref_type = "shared_ref"
                ref_id = cd.getSharedRefId()
                creation_time = TimeUtils.nowSeconds()
                // series_id is set only when a group key exists; otherwise it keeps whatever
                // toRecentsItem set.
                if (StringUtils.isNotEmpty(cd.groupKey))
                    series_id = cd.groupKey
                shared_ref_id = cd.getSharedRefId()
                rli.add(this)
            }
        }
        return rli
    }


    /**
     * creates a RecentsItem object from a ContentData object.  Sets lineup as "bte2".
     */
    fun createRecentItem(cd: ContentData, ottProvider: String?): RecentsListItem {
        return RecentsListItem().apply {
            ref_id = cd.contentId
            ref_type = cd.refType
            current_stream_position = "0"
            category = StringUtils.toCategory(cd.getGenres())
            creation_time = TimeUtils.nowSeconds()
            em_format = cd.description
            // The duration is taken from sortOrder and the stream position starts at "0", so the
            // item reads as unwatched.
            duration = cd.sortOrder.toString()
            completed = false
            this.ottProvider = ottProvider
            lineup = "bte2"
            if (StringUtils.isNotEmpty(cd.groupKey)) {
                series_id = cd.groupKey
            }
            if (StringUtils.isNotEmpty(cd.getSharedRefId())) {
                shared_ref_id = cd.getSharedRefId()
            }
        }
    }

    /**
     * The channel entry takes its id, duration and category from the program, with its position at
     * "0".
     */
    fun createChannelRecent(programKey: ProgramKey): RecentsListItem {
        logRecents("Recents Add Channel")
        return RecentsListItem().apply {
            ref_type = "channel"
            ref_id = programKey.program.channel_id
            creation_time = TimeUtils.nowSeconds()
            current_stream_position = "0"
            val program = programKey.program
            duration = program.duration.toString()
            category = StringUtils.toCategory(program.category)
        }
    }


    /**
     * returns the "Media" object to play for a recents item
     *
     * @return  Media
     */
    fun getMediaForRecent(cd: ContentData): MediaData? {
        // Series entries use their first media item. VOD entries use the first media item whose
        // class matches the deep-link handler's class for that provider. Program and channel
        // entries go to findLinearMedia. Any other ref type gives null.
        return when (cd.refType) {
            "series" -> {
                val seriesData = cd.seriesData
                // The first item is returned only when the media list has an entry; otherwise the
                // result is null.
                if (StringUtils.allNotNull(seriesData) && StringUtils.hasItems(seriesData.media)
                    && !seriesData.media.isEmpty()) seriesData.media[0] else null
            }
            "vod" -> {
                val vodData = cd.vodData
                val deepLinkHandler = (AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler
                var found: MediaData? = null
                if (StringUtils.allNotNull(vodData) && StringUtils.hasItems(vodData.media)) {
                    for (media in vodData.media) {
                        if (media.media_class == deepLinkHandler.getMediaClass(vodData.provider_id)) {
                            // The provider id is written onto the matched media object itself, so
                            // the caller gets the VOD's provider with it.
                            media.providerId = vodData.provider_id
                            found = media
                            break
                        }
                    }
                }
                found
            }
            "program", "channel" -> findLinearMedia(cd)
            else -> null
        }
    }

    @JvmStatic
    fun logRecents(msg: String) {
        EventHub.getInstance().debug(logTag, msg)
    }

    /**
     * add channel/program object to recents list
     */
    @JvmStatic
    fun addChannelRecent(cd: ContentData, ec: EpgChannel, pd: ProgramData?) {
        // Without program data nothing is posted, because the entry's duration comes from it.
        if (pd == null) return
        val rli = ArrayList<RecentsListItem>()
        val re = RecentsListItem().apply {
            ref_type = "channel"
            ref_id = ec.channelId
            creation_time = TimeUtils.nowSeconds()
            current_stream_position = "0"
            duration = pd.duration.toString()
            category = StringUtils.toCategory(cd.getGenres())
            // The lineup list must be non-null and non-empty, since !! and [0] throw otherwise;
            // only its first entry is used.
            lineup = ec.lineup!![0]
            ottProvider = ec.providerId
        }
        rli.add(re)
        submitRecents(rli)
    }

    /**
     * posts the items to the recents service
     */
    @JvmStatic
    fun submitRecents(rli: ArrayList<RecentsListItem>) {
        // submitCount rises before the save is subscribed to with a new AnalyticsTracker, so it
        // counts attempts whatever their outcome.
        val obs = (AppManager.appDependencies as ConnectComponentImpl).getProfileRepository().saveRecents(rli)
        submitCount++
        obs.subscribe(AnalyticsTracker())
    }

    /**
     * Only submitRecents changes this count, and nothing here resets it.
     */
    var submitCount = 0
}
