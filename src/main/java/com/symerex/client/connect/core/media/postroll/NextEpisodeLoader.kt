package com.symerex.client.connect.core.media.postroll

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.UserExperienceModel
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.models.ModelTask
import com.symerex.client.connect.core.models.SeasonDataSource
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.util.StringUtils
import app.captions.MediaSessionHolder
import app.connect.component.ConnectComponentImpl
import app.purchase.ContentPurchaseChecker
import rx.Observable
import rx.Single
import rx.schedulers.Schedulers

/**
 * NextEpisodeLoader takes care of fetching the next episode (if available) for the show
 * that is currently playing on the app
 */
class NextEpisodeLoader {
    /**
     * Gets the next episode program(recording/ vod) for the show contained in the passed arguments.
     *
     * @param currentPlayingItem             - Reference to current playing item
     * @return - a single containing the requested program (recording/ vod), or null
     */
    fun fetchPostRollEpisode(currentPlayingItem: ContentData): Single<ContentData> {
        // These values are read again by isEligibleForPostRoll; only the later uses inside the
        // eligible branch rely on them being present.
        val episode: String? = ContentDataUtils.getEpisodeNumber(currentPlayingItem)
        val season: String? = ContentDataUtils.getSeasonNumber(currentPlayingItem)
        val cid: String? = currentPlayingItem.groupKey
        if (isEligibleForPostRoll(currentPlayingItem)) {
            EventHub.getInstance().debug("c", "Playing valid non-Live content! Initiate post roll episode content fetch")
            // increment episode by 1
            val nextEpisodeNumber: String = ((episode!!.toIntOrNull() ?: return Single.just(null)) + 1).toString()
            EventHub.getInstance().debug("c", "Next Expected EpisodeNo is $nextEpisodeNumber for SeasonNo: $season")
            // fetch next episode program
            EventHub.getInstance().debug("c", "Getting program for next expected episode")

            // The season data source is keyed by the show's group key and the user's sorted
            // region, so candidate episodes come from the same show.
            val seasonDataSource = SeasonDataSource(
                cid!!,
                (AppManager.component as ConnectComponentImpl).profileManager.sortedUserRegion
            )
            // The fourth argument, 0, is passed as is to ModelTask.
            val modelTask = ModelTask(
                seasonDataSource,
                season!!,
                seasonDataSource.seasonFilter,
                0
            )

            // The VOD lookup runs on the io scheduler and emits at most one episode, the first
            // program in season order that matches.
            val episodeFromVODProvider: Observable<ContentData> =
                Single.fromCallable(modelTask)
                    .subscribeOn(Schedulers.io())
                    .toObservable()
                    .flatMap { programsForSeason ->
                        Observable.from(
                            programsForSeason as List<ContentData>
                        )
                    }
                    .filter { contentData ->
                        isNextExpectedEpisode(
                            this,
                            contentData,
                            nextEpisodeNumber
                        )
                    }
                    .take(1)
                    // a failed VOD lookup falls back to the recordings
                    .onErrorResumeNext(Observable.empty())


            // Deferred so that the recordings lookup, and its debug log, happen only when the VOD
            // lookup finishes empty or fails.
            val episodeFromRecordingsProvider: Observable<ContentData> = Observable.defer(
                NextRecordingFetcher(
                    this,
                    cid,
                    season,
                    nextEpisodeNumber
                )
            )
            // VOD wins over recordings. toSingle fails when both sources are empty, and
            // onErrorReturn turns that failure, or any other, into a null result.
            return episodeFromVODProvider
                .switchIfEmpty(episodeFromRecordingsProvider)
                .toSingle()
                .onErrorReturn { null }
        }
        // Not playing VOD content, no need for post roll
        EventHub.getInstance().info("c", "Not eligible for post-roll! Skipping Post-roll episode fetch")
        // Callers get a null value, not an error, when post-roll does not apply.
        return Single.just(null)
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Checks if the passed program is the next expected episode and may be offered for playback.
         *
         * @param contentData             - The program to test
         * @param nextExpectedEpisodeNo - The next episode number for the current playing show
         * @return - Does the program have the next expected episode no and may it be offered.
         */
        fun isNextExpectedEpisode(
            loader: NextEpisodeLoader,
            contentData: ContentData,
            nextExpectedEpisodeNo: String
        ): Boolean {
            val episode: String? =
                ContentDataUtils.getEpisodeNumber(contentData)
            // The episode numbers are compared as strings, so "08" does not match "8".
            if (nextExpectedEpisodeNo.equals(episode, ignoreCase = true)) {
                var contains_program_or_vod = false
                // A shared reference qualifies only if at least one child is an ended program or a
                // VOD entry.
                if (contentData.dataType == ContentData.Type.SHARED_REF) {
                    val children = ArrayList(contentData.children)
                    val filteredChildren =
                        ArrayList<ContentData>()
                    for (child in children) {
                        if ("program".equals(child.refType, ignoreCase = true)
                            && child.hasEnded()
                        ) {
                            filteredChildren.add(child)
                        } else if ("vod".equals(child.refType, ignoreCase = true)) {
                            filteredChildren.add(child)
                        }
                    }
                    contains_program_or_vod = !filteredChildren.isEmpty()
                }
                // The item must be available as ended content or as VOD before purchase and
                // playback checks run.
                return if ((contains_program_or_vod
                            || contentData.hasEnded()
                            || contentData.isVod())
                ) {
                    // An item that cannot be purchased is never offered, even when the user is at
                    // home.
                    if (!ContentPurchaseChecker.isPurchasable(contentData)) {
                        false
                    } else {
                        (AppManager.component as ConnectComponentImpl).profileManager.isUserInHome
                                || PlaybackEligibility.isPlayableNow(contentData)
                                || StringUtils.hasItems(
                            if (PlaybackEligibility.isUserInHome()) PlaybackEligibility.inHomeWithRecordings.getSharedRefItems(
                                contentData,
                                false
                            ) else
                                PlaybackEligibility.outOfHomeWithRecordings.getSharedRefItems(contentData, false)
                        )
                    }
                } else {
                    false
                }
            }
            return false
        }

        // Only non-live recordings and VOD with episode, season and group key qualify for post roll
        fun isEligibleForPostRoll(currentPlayingItem: ContentData): Boolean {
            val episode: String? =
                ContentDataUtils.getEpisodeNumber(currentPlayingItem)
            val season: String? =
                ContentDataUtils.getSeasonNumber(currentPlayingItem)
            val cid: String? = currentPlayingItem.groupKey
            // Missing or empty episode and season values return false. Live mode is checked first
            // and short-circuits before those checks.
            if (MediaSessionHolder.getInstance().experienceModel.mode != UserExperienceModel.Mode.LIVE_MODE && !episode.isNullOrEmpty() &&
                !season.isNullOrEmpty() &&
                StringUtils.isNotEmpty(cid)
            ) {//Recording or VOD content
                // Because && binds tighter than ||, this means a completed recording or any VOD
                // item.
                return currentPlayingItem.isRecording() && RecordingUtils.isContentCompleted(
                    currentPlayingItem
                ) || currentPlayingItem.isVod()
            }
            return false
        }
    }
}
