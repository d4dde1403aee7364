package com.symerex.client.connect.core.media

import android.net.Uri
import app.captions.MediaSessionHolder
import app.connect.component.ConnectComponentImpl
import app.deeplink.DeepLinkUrls
import app.flags.FeatureOverrides
import app.player2.PlaybackTimingState
import app.purchase.ContentPurchaseChecker
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.ott.hasLinearMedia
import com.symerex.client.connect.core.ott.isBte2Provider
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils

/**
 * Contains rules and business logic to determine if content is eligible for playback.
 */
object PlaybackEligibility {

    // --- Rule Configurations ---

    @JvmField
    val outOfHomeWithRecordings = PlaybackRules(inHome = false, includeRecordings = true)
    @JvmField
    val inHomeWithRecordings = PlaybackRules(inHome = true, includeRecordings = true)

    @JvmField
    val outOfHomeBasic = PlaybackRules(inHome = false, includeRecordings = false)
    @JvmField
    val inHomeBasic = PlaybackRules(inHome = true, includeRecordings = false)

    /**
     * Returns the channel ID of the live content in the active playback session.
     *
     * Priority:
     * 1. Check for "Live Mode" to distinguish live broadcast from VOD.
     * 2. Check 'liveContent' channel ID.
     * 3. Fallback: Check 'fallbackContent' channel ID.
     *
     * @return The channel ID or null if no active live session is found.
     */
    @JvmStatic
    fun getLiveContentTitle(): String? {
        val sessionInfo = MediaSessionHolder.getInstance().getCurrentSessionInfo()
        val mode = MediaSessionHolder.getInstance().experienceModel

        // Guard: Ensure we have a valid session and are actually in Live mode.
        if (sessionInfo == null || mode == null || mode.mode != UserExperienceModel.Mode.LIVE_MODE) return null

        val liveSlate = sessionInfo.liveContent
        return when {
            liveSlate != null -> liveSlate.channelId
            // The fallback is used only when there is no live content.
            sessionInfo.fallbackContent != null -> sessionInfo.fallbackContent?.channelId
            else -> null
        }
    }

    /**
     * Orchestrates the creation of a Playback URI based on the content type.
     * Handles distinct logic for Live Channels, EPG Programs (Live/Catchup), VODs, and Recordings.
     *
     * @throws IllegalArgumentException if content type is unsupported or data is missing.
     */
    @JvmStatic
    fun createPlaybackUri(timing: PlaybackTimingState): Uri {
        val data = timing.contentData
        val resumeMs = timing.resumePosition

        // Priority 1: Handle VOD and Container Tiles
        if (data.isVod()) {
            // VOD content with neither VOD data nor a tile reaches the final throw.
            if (data.vodData != null) {
                return Uri.parse(DeepLinkUrls.playbackPath(MEDIA_TYPE.VOD, data.contentId, resumeMs, false))
            }
            if (data.tile != null) {
                return Uri.parse(DeepLinkUrls.playbackPath(MEDIA_TYPE.VOD, data.contentId, resumeMs, false))
            }
        } else {
            // Priority 2: Handle Individual Content Types
            when (data.dataType) {
                ContentData.Type.CHANNEL -> {
                    val channelData = data.channelData
                    // Live links use -1 for the resume position, since there is nothing to resume.
                    return Uri.parse(DeepLinkUrls.playbackPath(MEDIA_TYPE.LIVE, channelData.channelId, -1, false))
                }

                ContentData.Type.PROGRAM -> {
                    val programData = data.programData
                    val now = TimeUtils.currentTime()

                    // Is this program currently airing?
                    if (data.isAiringNow) {
                        // An airing program that is already prepared skips the live link and falls
                        // through to the catchup check; if that also fails, the method throws
                        // below.
                        val isPlayingLiveEvent = timing.prepared
                        if (!isPlayingLiveEvent) {
                            val channelId = data.getChannelId()
                            val channel = AppManager.getMainController().getEpgRepository().getChannelById(channelId)
                                ?: throw IllegalArgumentException("Could not find channel id ${programData.channel_id}")
                            return Uri.parse(DeepLinkUrls.playbackPath(MEDIA_TYPE.LIVE, channel.channelId, -1, false))
                        }
                    }

                    // Catchup / Startover logic
                    if ((data.isCatchupEnabled() || data.isStartoverEnabled) && data.getStartTime() <= now) {
                        // Catchup and startover links pass no media type and set the last flag,
                        // unlike the other links.
                        return Uri.parse(DeepLinkUrls.playbackPath(null, data.contentId, resumeMs, true))
                    }
                }

                ContentData.Type.INDIVIDUAL_RECORDING -> {
                    val contentId = data.contentId
                    return Uri.parse(DeepLinkUrls.playbackPath(MEDIA_TYPE.RECORDING, contentId, resumeMs, false))
                }

                ContentData.Type.SERIES -> {
                    // Series must be resolved to a single item before calling; they always throw.
                    throw IllegalArgumentException("UNSUPPORTED. Cannot play a Series")
                }

                else -> {
                    // Falls through to throw exception
                }
            }
        }

        throw IllegalArgumentException("Playback URI creation failed for content: $data")
    }

    /**
     * Entry point for determining if content should be playable based on user location.
     */
    @JvmStatic
    fun canPlay(data: ContentData): Boolean {
        // Recordings are always included; only the in-home or out-of-home rules change with
        // location.
        return if (isUserInHome()) {
            inHomeWithRecordings.canPlayContent(data)
        } else {
            outOfHomeWithRecordings.canPlayContent(data)
        }
    }

    /** Content the current location's rules don't let play; no content is not restricted. */
    @JvmStatic
    fun isRestricted(data: ContentData?): Boolean = data != null && !canPlay(data)

    /**
     * Checks if NDVR playback is allowed for a given channel ID based on specific out-of-home metadata attributes.
     *
     * @param channelId The ID of the channel to check.
     * @return true if playback is allowed (metadata missing or says "enabled"), false otherwise.
     */
    @JvmStatic
    fun isNdvrPlaybackAllowed(channelId: String): Boolean {
        val channel = AppManager.getMainController().epgRepository.getChannelById(channelId)
        return if (channel != null) {
            val attribute = ContentDataUtils.getMetaDataValue(
                "em_out_of_home_ndvr_playback_ssmi",
                channel.channelData.extended_metadata_attribute
            )
            // A missing attribute allows playback; otherwise only "enabled" passes, compared
            // ignoring case, so "ENABLED" is accepted and any other value blocks.
            attribute == null || "enabled".equals(attribute, ignoreCase = true)
        } else {
            true
        }
    }

    /**
     * Checks if playback is allowed for the given content.
     *
     * Logic:
     * 1. Channels are always allowed.
     * 2. Programs are allowed while they are airing.
     * 3. VOD applies the VOD-specific rules for in-home playback.
     */
    @JvmStatic
    @Deprecated("Deprecated.")
    fun isPlayAllowed(data: ContentData?): Boolean {
        // Null content is never allowed.
        if (data == null) return false

        val component = AppManager.getAppDependencies() as ConnectComponentImpl?
        val locationProvider = component!!.locationProvider

        when (data.dataType) {
            ContentData.Type.CHANNEL -> {
                FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
                return true
            }

            ContentData.Type.PROGRAM -> {
                val channelId = data.getChannelId()

                if (StringUtils.isNotEmpty(channelId)) {
                    val controller = AppManager.getMainController()
                    controller.epgRepository.getChannelById(channelId)
                }
                FeatureOverrides.LocationConfig.checkLocationDetectionOverride()
                // Programs are allowed only while airing; catchup is not considered here.
                return data.isAiringNow
            }

            // This path judges VOD by the in-home rules, unlike isPlayableNow.
            ContentData.Type.VOD -> return isVodPlayable(true)
            else -> return true
        }
    }

    /**
     * Returns true if the content is a program whose recording can be played out of home,
     * or a shared reference with at least one such child item.
     */
    @JvmStatic
    fun hasPlayableContent(content: ContentData?): Boolean {
        // Content missing from the hinted refs is rejected before its ref type is looked at, and
        // this applies to each child too.
        if (content == null || !content.isAvailableInHintedRefs) {
            return false
        }

        when (content.refType) {
            "shared_ref" -> {
                // If we can play at least one of the child items, return true.
                // Otherwise, return false.
                // iterate over child items
                val children = ArrayList(content.getChildren())
                for (child in children) {
                    if (hasPlayableContent(child)) {
                        return true
                    }
                }
            }

            "program" -> {
                val program = content.programData
                return isRecordingPlayableOutOfHome(program)
            }

            else -> {
                return false
            }
        }

        // Reached only by a shared reference with no playable child.
        return false
    }

    /**
     * Checks if playback is allowed for the given channel.
     */
    @JvmStatic
    fun isChannelPlayable(channel: EpgChannel?): Boolean {
        if (channel == null) return false

        val component = AppManager.getAppDependencies() as ConnectComponentImpl?
        val locationProvider = component!!.locationProvider
        FeatureOverrides.LocationConfig.checkLocationDetectionOverride()

        // In home any channel passes; out of home the channel's own flag decides.
        return isUserInHome() || channel.outOfHomePlaybackEnabled
    }

    /**
     * Checks if the content can be played now from the user's current location.
     */
    @JvmStatic
    fun isPlayableNow(data: ContentData?): Boolean {
        if (data == null) return false

        // check for content availability
        // CHANNEL
        if (data.dataType == ContentData.Type.CHANNEL) {
            return isChannelPlayable(data.channelData)
        }

        // Program
        if (data.dataType == ContentData.Type.PROGRAM) {
            val channelId = data.getChannelId()
            val channel = if (StringUtils.isNotEmpty(channelId))
                AppManager.getMainController().getEpgRepository().getChannelById(channelId)
            else
                null
            // A program without a channel id gets a null channel and so is never playable here; it
            // must also be airing.
            return isChannelPlayable(channel) && data.isAiringNow
        }

        // RECORDING
        if (data.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
            // check if is a hidden recording.
            // If recording is hidden check if channel is out of home enabled.
            if (data.hidden) {
                // Hidden recordings depend only on the channel: it must be found and allow
                // out-of-home playback; the recording feature flag below is not consulted.
                val channelId = data.recording.channel_id
                val channel = if (StringUtils.isNotEmpty(channelId))
                    AppManager.getMainController().getEpgRepository().getChannelById(channelId)
                else
                    null

                return channel != null && channel.outOfHomePlaybackEnabled
            }

            val recording = data.recording
            val program = data.programData

            if (FeatureOverrides.Overrides2.isRecordingOohOverride == true) {
                FeatureOverrides.checkKey(R.string.pref_enable_play_recordings_ooh)
            }
            val featureEnabled = ServiceAccessor.getClientConfig().getBoolean("enable_play_recordings_ooh")
            // This flag is checked whatever the user's location, so with it off no visible
            // recording plays from here, even in home.
            if (!featureEnabled) return false

            // Program metadata decides when the program is present; otherwise the recording's
            // channel decides.
            return if (program != null) {
                isRecordingPlayableOutOfHome(program)
            } else {
                isNdvrPlaybackAllowed(recording.channel_id)
            }
        }

        // VOD content - logic depends on in home status
        if (data.dataType == ContentData.Type.VOD) {
            // VOD here is always judged by the out-of-home rules, regardless of the actual
            // location.
            return isVodPlayable(false)
        }

        return false
    }

    /**
     * Checks the channel's id list: an empty list allows everything, otherwise [id] must be listed,
     * and restricted channels also require [restrictedId] to be listed.
     */
    @JvmStatic
    fun isChannelAllowed(channel: EpgChannel, restrictedId: String?, id: String?): Boolean {
        var allowedIds: List<String> = channel.regions ?: emptyList()
        // A null id list is treated as empty, which allows every id.
        if (!StringUtils.isNotNull(allowedIds)) {
            allowedIds = emptyList()
        }
        if (StringUtils.isEmpty(allowedIds)) {
            return true
        }
        // A restricted channel needs both ids listed; an unrestricted one needs only [id].
        return allowedIds.contains(id) && (channel.channelData.is_location_chk_reqd != true || allowedIds.contains(restrictedId))
    }

    /**
     * Core logic class for defining playback rules based on context (In-Home vs Out-of-Home).
     */
    class PlaybackRules(
        val inHome: Boolean,
        val includeRecordings: Boolean
    ) {

        /**
         * Get shared reference items playable with this policy.
         */
        fun getSharedRefItems(content: ContentData?, strict: Boolean): List<ContentData> {
            if (content == null || ContentData.Type.SHARED_REF != content.dataType) {
                throw IllegalArgumentException("Content is not of type SHARED_REF.$content")
            }

            // Copied so that adding recordings does not change the content's own child list.
            val playableItems = ArrayList<ContentData>(content.getChildren())

            if (includeRecordings) {
                // Recordings are added only for policies that include them, after the children.
                val recordings = RecordingUtils.getAvailableRecordingsForRef(content.getSharedRefId())
                playableItems.addAll(recordings)
            }

            if (StringUtils.isEmpty(playableItems)) {
                return emptyList()
            }

            val filtered = ArrayList<ContentData>()
            for (item in playableItems) {
                // Check DMA availability.

                if (!EpgDmaManager.isInDma(
                        (AppManager.getAppDependencies() as ConnectComponentImpl?)!!.epgDmaManager,
                        item
                    ) ||
                    (strict && !ContentPurchaseChecker.isPurchasable(item)) ||
                    isBte2Provider(item.key) ||
                    hasLinearMedia(item)
                ) {
                    continue
                }

                // Items with any other ref type are dropped.
                if ("program".equals(item.refType, ignoreCase = true)) {
                    // Check time and recording eligibility.
                    if (isProgramAvailable(item)) {
                        filtered.add(item)
                    }
                } else if ("recording".equals(item.refType, ignoreCase = true)) {
                    // Uses the item's own recording, whereas isPlayable looks the recording up by
                    // content id.
                    if (isRecordingAvailable(item.recording, item.programData)) {
                        filtered.add(item)
                    }
                } else if ("vod".equals(item.refType, ignoreCase = true)) {
                    // Check the VOD item with this policy.
                    if (isPlayable(item)) {
                        filtered.add(item)
                    }
                }
            }
            return filtered
        }

        /**
         * Checks if the content can be played with this policy, including shared references.
         */
        fun canPlayContent(data: ContentData): Boolean {
            return if ("shared_ref".equals(data.refType, ignoreCase = true)) {
                // Not strict: purchasability is not required.
                hasSharedRefItems(data, false)
            } else {
                isPlayable(data)
            }
        }

        /**
         * Like [canPlayContent], but also requires the content to be purchasable.
         */
        fun isSearchPlayable(data: ContentData): Boolean {
            return if ("shared_ref".equals(data.refType, ignoreCase = true)) {
                // Strict: shared reference items must also be purchasable.
                hasSharedRefItems(data, true)
            } else {
                isPlayable(data) && ContentPurchaseChecker.isPurchasable(data)
            }
        }

        fun hasSharedRefItems(content: ContentData, strict: Boolean): Boolean {
            // Matched by the ordinal of the content type.
            return when (content.dataType.ordinal) {
                // Only ordinal 8 yields a result, true when at least one shared reference item
                // passes this policy; ordinal 9 and every other ordinal throw, so callers must
                // pass shared_ref content.
                9 -> {
                    throw IllegalArgumentException(
                        "NOT IMPLEMENTED. Shared Ref Search hits are not properly supported."
                    )
                }

                8 -> {
                    StringUtils.hasElements(getSharedRefItems(content, strict))
                }

                else -> {
                    throw IllegalArgumentException("Content is not of ref_type = shared_ref")
                }
            }
        }

        /**
         * Final check: determines if the content can be played based on this policy.
         */
        fun isPlayable(content: ContentData?): Boolean {
            if (content == null) return false

            when (content.refType) {
                "program" -> {
                    if (includeRecordings) {
                        val program = content.programData
                        if (program == null && content.tile == null) return false

                        // With recordings included, a program that is not available still passes
                        // when a usable recording for it is found.
                        if (!isProgramAvailable(content) &&
                            (program == null || findRecordingForProgram(program) == null)
                        ) {
                            return false
                        }
                    } else if (!isProgramAvailable(content)) {
                        return false
                    }
                    // Provider exclusion applies even after availability or a recording has
                    // passed.
                    return !isBte2Provider(content.key)
                }

                "vod" -> {
                    return isVodPlayable(inHome) && !isBte2Provider(content.key)
                }

                "channel" -> {
                    val channel = content.channelData
                    return channel != null && isChannelPlayable(channel)
                }

                "recording" -> {
                    // A recording not known to the recording manager is not playable.
                    val recording = RecordingManager.getRecording(content.contentId)
                    return recording != null &&
                            isRecordingAvailable(recording, content.programData)
                }

                else -> {
                    // Matched by the ordinal of the content type.
                    val ordinal = content.dataType.ordinal
                    // Ref types other than program, vod, channel and recording fall back to the
                    // data type's ordinal: only ordinals 2, 3, 4 and 6 pass, and they get no
                    // location, DMA or provider check.
                    return ordinal == 2 ||
                            ordinal == 3 ||
                            ordinal == 4 ||
                            ordinal == 6
                }
            }
        }

        /**
         * Checks airing status and, out of home, current playability of a program.
         */
        fun isProgramAvailable(program: ContentData): Boolean {
            // Catchup-playable programs count as available; in home nothing more is checked.
            if (program.isAiringNow || program.isCatchupPlayable) {
                if (inHome) return true

                // Out of home check
                return isPlayableNow(program)
            }
            return false
        }

        /**
         * Strict match for recording existence and permission.
         */
        fun findRecordingForProgram(program: ProgramData): Recording? {
            val recording = RecordingUtils.getRecordingForProgram(program.id)

            // The recording must exist and be generally available before the policy's location
            // rules are applied.
            if (recording != null && RecordingUtils.isRecordingAvailable(recording)) {
                if (isRecordingAvailable(recording, program)) {
                    return recording
                }
            }
            return null
        }

        /**
         * Checks if a recording is permitted by business rules based on context.
         */
        fun isRecordingAvailable(recording: Recording, program: ProgramData?): Boolean {
            // Context 1: Out of Home
            if (!inHome) {
                if (FeatureOverrides.Overrides2.isRecordingOohOverride == true) {
                    FeatureOverrides.checkKey(R.string.pref_enable_play_recordings_ooh)
                }
                if (!ServiceAccessor.getClientConfig().getBoolean("enable_play_recordings_ooh")) {
                    return false
                }
                // Granular OOH Check
                if (program != null) {
                    // Program metadata takes precedence; only without a program is the channel's
                    // NDVR attribute used.
                    if (!isRecordingPlayableOutOfHome(program)) return false
                } else if (!isNdvrPlaybackAllowed(recording.channel_id)) {
                    return false
                }
            }

            // Context 2: Validity (Common for both)
            return RecordingUtils.isRecordingAvailable(recording)
        }
    }

    /** Channel ID of the live session playing now; null when nothing plays live. */
    @JvmStatic
    fun getPlayingLiveChannelId(): String? {
        val session = MediaSessionHolder.getInstance().getCurrentSessionInfo() ?: return null
        return if (session.mediaType == MEDIA_TYPE.LIVE) session.liveContent?.channelData?.channelId else null
    }

    @JvmStatic
    fun isUserInHome(): Boolean {
        val component = AppManager.getAppDependencies() as ConnectComponentImpl?
        val profileManager = component!!.profileManager
        return profileManager.isUserInHome
    }

    /**
     * VOD playback rule: out of home it depends on the VOD feature flag.
     */
    @JvmStatic
    fun isVodPlayable(inHome: Boolean): Boolean {
        // In home VOD is always playable; out of home only the VOD feature flag decides.
        if (!inHome) {
            if (FeatureOverrides.Overrides2.isVodOohOverride == true) {
                FeatureOverrides.checkKey(R.string.pref_enable_play_vod_ooh)
            }
            if (!ServiceAccessor.getClientConfig().getBoolean("enable_play_vod_ooh")) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun isVodPlayableAtCurrentLocation(): Boolean {
        return isVodPlayable(isUserInHome())
    }

    /**
     * True if the program has or can have a recording and its metadata (or, lacking that,
     * its channel) allows NDVR playback out of home.
     */
    @JvmStatic
    fun isRecordingPlayableOutOfHome(program: ProgramData): Boolean {
        // Counts a program that has a recording or can still be recorded; otherwise it is never
        // playable out of home.
        val isUserRecording = RecordingUtils.getRecordingForProgram(program.id) != null ||
                RecordingUtils.canRecordProgram(program)

        if (!isUserRecording) return false

        val attribute = ContentDataUtils.getMetaDataValue(
            "em_out_of_home_ndvr_playback_ssmi",
            program.extended_metadata_attribute
        )

        // A value in the program's own metadata decides; only when it is absent does the channel's
        // attribute decide, and a channel that can't be found allows playback.
        return attribute?.let {
            "enabled".equals(it, ignoreCase = true)
        } ?: isNdvrPlaybackAllowed(program.channel_id)
    }
}
