/*
 * Implements a two-argument RxJava combiner whose `type` chooses one of two jobs, and `owner` and
 * `extra` are cast to whatever that job needs. Type 0 merges channels fetched from the API
 * (`first`) with channels already stored (`second`) for the region named by `extra`. It writes any
 * differences to the repository's database, prunes channels outside the region ids, and returns
 * `EpgChannel` wrappers. Every other type builds a `PlaybackSessionModel` from a channel and a
 * program, using the fetcher's requested media type and recording timing splits.
 */
package com.symerex.client.connect.core.epg

import android.util.TimingLogger
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.BiFunction
import playback3.PlaybackSessionModel
import playback3.PlaybackSessionModelFetcher

class EpgFunction(val type: Int, val owner: Any?, val extra: Any?) : BiFunction<Any, Any, Any> {
    /** {@inheritDoc} */
    override fun apply(first: Any, second: Any): Any {
        return when (type) {
            0 -> {
                val ownerRepository = owner as EpgRepository
                val extraRegion = extra as String
                // Both lists are mutated further down when a reset happens, so the caller's lists
                // may not keep their contents.
                val result = first as MutableList<ChannelData>?
                val stored = second as MutableList<ChannelData>?

                val newfilteredChannels = ArrayList<EpgChannel>()
                // Snapshot of the API list taken before `result` is trimmed, so the returned
                // channels are always the full API set.
                val updatedFilteredChannels = ArrayList<ChannelData>()

                // With an empty API result nothing is written to the database, and the stored
                // channels are returned as they are.
                if (StringUtils.isEmpty(result)) {
                    if (StringUtils.isNotEmpty(stored)) {
                        // the API returned no channels, use the stored ones
                        for (item in stored!!) {
                            newfilteredChannels.add(EpgChannel(item))
                        }
                    }
                } else {
                    // copy of the API channels, returned at the end
                    updatedFilteredChannels.addAll(result!!)

                    // Stays true when nothing is stored yet, so a first load stores every API
                    // channel and revalidates the batches.
                    var requireUpdate = true

                    if (StringUtils.isNotEmpty(stored)) {
                        // Lists of different sizes can never match, so they go straight to a
                        // reset.
                        if (stored!!.size == result.size) {
                            val size = result.size

                            // Indexes the API channels by id, so each stored channel is looked up
                            // in constant time.
                            val channelMap = HashMap<String, ChannelData>(size)
                            for (item in result) {
                                channelMap[item.id] = item
                            }

                            var identical = true
                            for (item in stored) {
                                val channel = channelMap[item.id]
                                // A stored channel that is missing from the API, or differs in any
                                // field that equality checks, marks the lists as not identical.
                                if (channel == null || channel != item) {
                                    identical = false
                                    break
                                }
                            }

                            if (identical) {
                                requireUpdate = false
                            }
                        }

                        EventHub.getInstance().debug("EpgDataLoader",
                                "The channel counts are API: {} and DB: {} for region {}",
                                result.size, stored.size, extraRegion)

                        if (requireUpdate) {
                            EventHub.getInstance().warn(TAG, "EPG RESET: Some channel" +
                                    " data changed, need to pause EPG and reset everything!")

                            EventHub.getInstance().warn(TAG, "EPG RESET: Step #1:" +
                                    " Pausing EpgBatchDataLoader to prevent new requests")

                            EventHub.getInstance().warn(TAG, "EPG RESET: Step #2: Cancelling" +
                                    " scheduled and waiting for existing requests to end")

                            // Loading is paused before any channel row is deleted, so that no
                            // batch request runs against channels being removed.
                            ownerRepository.pauseLoading()

                            EventHub.getInstance().warn(TAG, "EPG RESET: Step #3: Removing obsolete channels")

                            // The copy keeps the original stored list. `stored` is reduced to
                            // channels absent from the API, whose ids are deleted, and `result`
                            // drops every unchanged stored channel. For example, stored {A,B} and
                            // API {A,B',C} delete B and leave {B',C} to be stored.
                            ArrayList(stored).also { deferredList ->
                                stored.removeAll(result)
                                ownerRepository.database!!.removeChannelData(stored.map { it.id })
                                result.removeAll(deferredList)
                            }

                            EventHub.getInstance().warn(TAG, "EPG RESET: Step #4:" +
                                    " Re-initializing Batches list")

                            requireUpdate = true
                        }
                    }

                    if (requireUpdate) {
                        ownerRepository.database!!.storeChannels(result)
                    }


                    // Region pruning runs on every non-empty API result, even when the channels
                    // were identical.
                    ownerRepository.database!!.let { database ->
                        val channelIDs = ownerRepository.regionIds
                        val removed = database.removeChannelsNotInRegions(channelIDs)

                        // Batches are revalidated only when the channel set actually changed,
                        // either by region pruning or by the update above.
                        if (removed > 0 || requireUpdate) {
                            ownerRepository.validateBatches(true)
                        }
                    }

                    // return the channels as received from the API
                    for (item in updatedFilteredChannels) {
                        newfilteredChannels.add(EpgChannel(item))
                    }
                }
                newfilteredChannels
            }
            else -> {
                val fetcher = owner as PlaybackSessionModelFetcher
                val logger = extra as TimingLogger
                val channel = first as ContentData
                val program = second as ContentData
                // Splits are recorded before and after building the model, so the logger measures
                // the model's construction time.
                logger.addSplit("get channel and program details")
                val model = PlaybackSessionModel()
                model.mediaType = fetcher.repository.requestedMediaType
                model.primaryContent = channel
                model.liveContent = program
                val channelData = channel.channelData
                val programData = program.programData
                // The shared current-content record is updated only when both the channel and the
                // program carry their data objects.
                if (channelData != null && programData != null) {
                    EventHub.getInstance().currentContent.update(channelData, programData)
                }
                logger.addSplit("create session model object")
                model
            }
        }
    }


    companion object {
        private const val TAG = "f0"
    }
}
