/*
 * Gathers the helpers that the client calls from both Kotlin and Java (each function and property
 * is @JvmStatic on one singleton object): feature switches, intent and content checks, resume and
 * duration arithmetic, file cleanup, and the assembly of search-details requests. Most switches
 * reach the client config through AppManager.appDependencies cast to ConnectComponentImpl or
 * through ServiceAccessor.getClientConfig(). Those must therefore be set up before any switch is
 * asked, and each switch queries the config anew on every call. The object keeps no mutable state
 * of its own. Where members call one another, isUserOutOfHome feeds hasExternalLocalChannels and
 * buildQueryParams, and isPcdScreenEnabled gates isHptEnabled. isCompleted and
 * getRecordingDuration feed toRecentsItem, getResumePosition feeds getResumeProgress, and
 * isChannelReference shapes searchDetailsObservable.
 */
package com.symerex.client.connect.core.util

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.connect.component.ConnectComponentImpl
import app.dialog.ErrorAlertDialog
import app.flags.FeatureOverrides
import app.localization.LanguageSupport
import app.recents.RecentsEntry
import analytics.AnalyticsTracker
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.ott.getBteProviderIds
import com.symerex.client.connect.core.ott.getLineup
import com.symerex.client.connect.core.ott.isBte1UxMode
import com.symerex.client.connect.core.ott.joinWithLocalLineup
import com.symerex.client.connect.core.profile.LocalProfiles
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.RecentsListItem
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.client.vending.VendingManager
import platform.AppConfig
import playback3.PlaybackSessionModel
import rx.Observable
import rx.Scheduler
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * A utility class for shared functionality.
 */
object ClientUtils {
    /**
     * Passed as the flags argument in hideKeyboard and used as the start and threshold value in
     * getResumeProgress, so changing it changes both.
     */
    const val ZERO = 0
    // Read into unused locals by a few Java callers; they carry no setting.
    const val state = 0
    const val mode = 0
    const val INIT_FLAG = 0

    /** Hide keyboard for this view. */
    @JvmStatic
    fun hideKeyboard(view: View?) {
        // A null view is ignored, and the keyboard is hidden only when the input method service
        // exists and reports itself active; the view's window token picks the window whose
        // keyboard is closed.
        if (view != null) {
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (inputMethodManager != null && inputMethodManager.isActive) {
                // ZERO passes no hide flags, so no restriction such as implicit-only hiding is
                // applied.
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, ZERO)
            }
        }
    }

    /**
     * Read from a boolean resource, so the answer is fixed by the build and its resource
     * qualifiers and needs only the application context, not the client config.
     */
    @JvmStatic
    val isChameleonOperator: Boolean
        get() = AppManager.appContext.resources.getBoolean(R.bool.is_chameleon_operator)

    @JvmStatic
    fun isBlackoutEnabled(channel: EpgChannel?): Boolean {
        // A null channel is never blackout-enabled.
        if (channel != null) {
            FeatureOverrides.getBooleanPref(R.string.pref_blackout_enable_on_all_channels)
            if (java.lang.Boolean.TRUE != null) {
                // The metadata value counts only when it is non-null and toBoolean() reads it as
                // true (case-insensitive "true"); a missing key or any other text makes the method
                // return false.
                val isBlackoutSupported =
                    ContentDataUtils.getMetaDataValue("em_blackout_supported_bsi", channel.extendedMetadata)
                if (!(isBlackoutSupported != null && isBlackoutSupported.toBoolean())) {
                    return false
                }
            }
            return true
        }

        return false
    }

    /**
     * A channel counts as purchased when VendingManager returns a purchased SKU for its skuIds; a
     * null channel or a null SKU gives false.
     */
    @JvmStatic
    fun isPurchased(channel: EpgChannel?): Boolean {
        return if (channel != null) {
            val purchasedSku = VendingManager.getInstance().getPurchasedSku(channel.skuIds)
            val purchased = VendingManager.PurchaseStatus.PURCHASED
            (if (purchasedSku != null) purchased else VendingManager.PurchaseStatus.NOT_PURCHASED) == purchased
        } else
            false
    }

    /**
     * Blocks only when the profile has parental controls on and the config lists blocked ratings;
     * the rating rendered from the metadata template must equal one parsed list entry, compared
     * case-sensitively by contains.
     */
    @JvmStatic
    fun isBlockedByParentalRating(config: ClientConfig, data: ContentData, manager: ProfileManager): Boolean {
        val parentalRating = MetadataTemplate.format(data, "{parental_guidance_rating}");
        val parentalControlsEnabled = manager.isParentalControlsEnabled;
        if (parentalControlsEnabled) {
            val blockedRatings = config.getString("blocked_child_protection_ratings");
            if (StringUtils.hasText(blockedRatings)) {
                val parseList = StringUtils.parseList(blockedRatings);
                if (parseList.contains(parentalRating)) {
                    return true;
                }
            }

        }
        return false;
    }

    @JvmStatic
    fun isDeviceSupported(): Boolean {
        return (AppManager.appDependencies as ConnectComponentImpl).disasterRecoveryManager.isInRecoveryMode;
    }

    @JvmStatic
    fun supportsEnhancedRecommendations(): Boolean {
        // A missing server_capabilities object counts as unsupported; otherwise its
        // enhanced_recommendations_support field decides.
        val capabilities = ServiceAccessor.getClientConfig().getObjectOfClass(ServerCapabilities::class.java, "server_capabilities") as ServerCapabilities?;
        return capabilities != null && capabilities.enhanced_recommendations_support;
    }

    @JvmStatic
    fun hasExternalLocalChannels(config: ClientConfig): Boolean {
        FeatureOverrides.getBooleanPref(R.string.pref_allow_external_local_channels)
        val allowExternalLocalChannels = java.lang.Boolean.TRUE

        var externalLocalChannelsFeatureFlag = false;
        if (allowExternalLocalChannels != null) {
            externalLocalChannelsFeatureFlag = FeatureFlags.enableExternalLocalChannels;
        } else {
            externalLocalChannelsFeatureFlag = true;
        }

        // When the in-home check is configured, an out-of-home user gets false before any offer is
        // looked up.
        if (externalLocalChannelsFeatureFlag) {
            val shouldCheckInHome =
            config.getBoolean("enable_in_home_check_for_external_local_channels");
            if (shouldCheckInHome && isUserOutOfHome) {
                return false;
            }
        }

        // Offer ids come from a config JSON array; the first id whose offer exists and is active
        // yields true, unknown ids are skipped, and an empty array gives false.
        if (externalLocalChannelsFeatureFlag) {
            val externalLocalChannelsOfferIdsJsonArray = config.getJsonArray("external_local_channels_offer_ids");
            for (i in 0 until externalLocalChannelsOfferIdsJsonArray.length()) {
                val externalLocalChannelsOfferId = externalLocalChannelsOfferIdsJsonArray.optString(i);
                val offer = VendingManager.getInstance().getOffer(externalLocalChannelsOfferId);
                if (offer != null) {
                    if (offer.isActive()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * All three must hold: a TV device, the favorites_mode_supported switch, and a profile that is
     * not in lite UX mode. The checks short-circuit left to right, so non-TV devices never read
     * the config.
     */
    @JvmStatic
    val isFavoritesModeSupported: Boolean
        get() = AppManager.isTv() && (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean(
            "favorites_mode_supported"
        ) && !(AppManager.appDependencies as ConnectComponentImpl).profileManager.isLiteUXMode

    /**
     * Evaluates isPcdScreenEnabled first, so turning off use_pcd_screen_api also turns this off
     * whatever enable_hpt says.
     */
    @JvmStatic
    val isHptEnabled: Boolean
        get() = isPcdScreenEnabled && (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean(
            "enable_hpt"
        )

    /** Whether shared-grouping searches go to the V2 endpoint ("use_shared_grouping_v2"). */
    @JvmStatic
    fun useSharedGroupingV2(): Boolean =
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean("use_shared_grouping_v2")

    /**
     * Returns whether the app should perform autologin for HSN.
     */
    @JvmStatic
    fun isHsnAutologinEnabled(): Boolean {


        // Needs a managed device setting as well as the config switch; on an unmanaged device the
        // config key is not read.
        return AppConfig.settings.isManaged && (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean(
            "hsn_autologin_enabled"
        )
    }

    /**
     * Returns whether the app should perform autologin.
     */
    @JvmStatic
    fun isAutologinEnabled(): Boolean {
        // Non-TV devices never autologin. On TV, a build override that is exactly true wins, while
        // a false or null override falls through to the autologin_enabled config key.
        if (AppManager.isTv()) {
            if (FeatureOverrides.AutoLogin.isAutoLoginEnabled == true) {
                return true
            }

            // only works on tv
            return (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean(
                "autologin_enabled"
            )

        } else {
            return false
        }
    }

    /** Whether playback starts by itself when the app is opened for it (client config "enable_autoplay"). */
    @JvmStatic
    fun isAutoPlayEnabled(): Boolean =
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean("enable_autoplay")

    /** Whether failed playback is never retried (client config "disable_playback_retry"). */
    @JvmStatic
    fun isRetryDisabled(): Boolean =
        (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean("disable_playback_retry")

    /** A view intent whose link opens live playback. */
    @JvmStatic
    fun isPlaybackIntent(intent: Intent?): Boolean {
        // A null intent, action or data gives false; otherwise the action must be ACTION_VIEW and
        // the first path segment parsed by FlowAction must equal the LIVE target.
        if (intent != null && intent.getAction() != null && intent.getData() != null) {
            return Intent.ACTION_VIEW == intent.getAction() && FlowAction.TARGET.LIVE.target == FlowAction(intent.getData()).getFirstSegment()
        }
        return false
    }

    @JvmStatic
    fun isLastChannelIntent(intent: Intent?): Boolean {
        // Same checks as isPlaybackIntent, but against the LAST_CHANNEL target.
        if (intent != null && intent.getAction() != null && intent.getData() != null) {
            val action = intent.getAction()
            val flowAction = FlowAction(intent.getData())
            return Intent.ACTION_VIEW == action && FlowAction.TARGET.LAST_CHANNEL.target == flowAction.getFirstSegment()
        }
        return false
    }

    /**
     * Whether this recording is now considered as being played over to the end.
     */
    @JvmStatic
    fun isCompleted(durationInSeconds: Long, positionInSeconds: Long): Boolean {
        // Completion means at least 95% watched. With a duration of 3600 the threshold is 3420.0,
        // so position 3420 counts and 3419 does not. A zero duration makes any non-negative
        // position complete.
        return positionInSeconds >= (durationInSeconds * 0.95)
    }

    @JvmStatic
    val isPcdScreenEnabled: Boolean
        /**
         * Check using service-side feature flags.
         */
        get() {
            FeatureOverrides.requireKey(R.string.pref_pcd_home_screen_overrides_enabled)

            // The returned value is only the use_pcd_screen_api config key.
            val value = (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean(
                "use_pcd_screen_api"
            )
            return value
        }

    @JvmStatic
    fun isChannelReference(referenceInfo: Map<String, String>): Boolean {
        // An empty map or a missing or textless ref_types gives false; otherwise a substring test
        // decides, so a value such as "program,channel" matches.
        return StringUtils.hasEntries(referenceInfo) &&
                StringUtils.hasText(referenceInfo.get("ref_types")) &&
                referenceInfo.get("ref_types")!!.contains("channel")
    }

    @JvmStatic
    fun isRetaReportingEnabled(): Boolean {
        return (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean("reta_reporting_enabled")
    }

    @JvmStatic
    fun isScheduledRecordingApiEnabled(): Boolean {
        val TRUE = java.lang.Boolean.TRUE;

        FeatureOverrides.getBooleanPref(R.string.pref_scheduled_recording_api_overrides_enabled)
        if (TRUE.equals(null)) {
            FeatureOverrides.getBooleanPref(R.string.pref_enable_scheduled_recording_api_support)
        }

        // read the flag's current state from the service
        return ServiceAccessor.getClientConfig()
            .getBoolean("enable_scheduled_recording_api_support")
    }

    @JvmStatic
    fun isSinglePassAuthEnabled(config: ClientConfig): Boolean {
        FeatureOverrides.getBooleanPref(R.string.pref_single_pass_auth_overrides_enabled)

        val TRUE = java.lang.Boolean.TRUE;
        if (TRUE == null) {
            FeatureOverrides.getBooleanPref(R.string.pref_enable_single_pass_auth)
            return TRUE == null;
        }

        return config.getBoolean("support_single_pass_auth")
    }

    /**
     * Status of timezone filter support
     * @return true/false enabled or not
     */
    @JvmStatic
    fun supportsTimezoneFilter(): Boolean {
        // A missing capabilities object is treated the same as timezone_filter_support being
        // false.
        val capabilities =
            ServiceAccessor.getClientConfig().getObjectOfClass(ServerCapabilities::class.java, "server_capabilities")
                    as ServerCapabilities?

        if (capabilities == null || !capabilities.timezone_filter_support) {
            FeatureOverrides.getBooleanPref(R.string.pref_config_timezone_param_value)
            if (java.lang.Boolean.TRUE != null) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    val isUserOutOfHome: Boolean
        get() {
            // The profile manager's in-home state is negated and logged at debug level on every
            // read, so each caller produces a log line.
            val outOfHome = !(AppManager.appDependencies as ConnectComponentImpl).profileManager.isUserInHome
            EventHub.getInstance().debug("e", "User out of home: {}", outOfHome)
            return outOfHome
        }

    /**
     * Builds a diagnostic report from login, lifecycle, profile, screen and session state, appends
     * it to the given message and logs it as an error. It then records the result with Crashlytics
     * as a non-fatal IllegalStateException; nothing is thrown to the caller.
     */
    @JvmStatic
    fun reportIllegalState(errorToRaise: String) {
        val dependencies = AppManager.appDependencies as ConnectComponentImpl
        val appState = dependencies.loginController.loginStatus
        val appLifecycle = AppManager.lifecycle
        val isAuthenticated = dependencies.loginController.authController.isValidToken()
        val profileId =
            dependencies.profileManager.activeProfileId
        val screenViewInfo = EventHub.getInstance().screenViewInfo
        val sessionStartTime = java.lang.String.valueOf(SessionManager.getInstance().sessionStartTime)
        val appSessionId =
            java.lang.String.valueOf(SessionManager.getInstance().sessionId)
        // Each formatLogLine result begins with a newline, so the message is followed by one
        // "label : value" line per field.
        val stringBuilder = StringBuilder()
        stringBuilder.append(formatLogLine("Startup sequence state", appLifecycle.startupSequence.state.name))
        stringBuilder.append(formatLogLine("Current app status", appState.name))
        stringBuilder.append(formatLogLine("Valid access token?", java.lang.String.valueOf(isAuthenticated)))
        stringBuilder.append(formatLogLine("Active profile ID", profileId))
        stringBuilder.append(formatLogLine("Previous screen", screenViewInfo.PreviousScreenName))
        stringBuilder.append(formatLogLine("Current screen", screenViewInfo.VisibleScreen))
        stringBuilder.append(formatLogLine("Current Session Save Time", sessionStartTime))
        stringBuilder.append(formatLogLine("Current Session ID", appSessionId))
        val description = stringBuilder.toString()
        val errorString = errorToRaise.plus(description)

        EventHub.getInstance().error("e", errorString)

        Crashlytics.logException(IllegalStateException(errorString))
    }

    /**
     * Compares only against DeviceType.ANDROID_TV, so every other device type reads true.
     */
    @JvmStatic
    val isNotAndroidTv: Boolean?
        get() = AppManager.getDeviceType() != DeviceType.ANDROID_TV;

    /**
     * Broadcasts an Intent to close the App.
     */
    @JvmStatic
    fun sendCloseAppBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // see it; their filters must use this exact action string.
        val i = Intent("com.symerex.mobiconnect.CLOSE_APP")
        LocalBroadcastManager.getInstance(AppManager.appContext).sendBroadcast(i)
    }

    @JvmStatic
    val isUsingV5Api: Boolean
        get() {
            // Missing capabilities count as false; otherwise the use_v5_2_api field decides.
            val capabilities =
                ServiceAccessor.getClientConfig().getObjectOfClass(ServerCapabilities::class.java, "server_capabilities")
                        as ServerCapabilities?
            return capabilities != null && capabilities.use_v5_2_api
        }

    /**
     * Generic authentication error dialog
     */
    @JvmStatic
    fun showAuthError(errorAlertGenerator: MobiAuthErrorAlertGenerator, errorCallback: ErrorAlertDialog.ErrorCallback?) {
        // Title and message are resource ids taken from the generator, cancel is disabled on the
        // builder, and showWithoutActivity raises the dialog without an activity being passed in.
        val errorAlertBuilder = ErrorAlertDialog.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR)
        errorAlertBuilder.titleId = errorAlertGenerator.title
        errorAlertBuilder.messageId = errorAlertGenerator.message
        errorAlertBuilder.setCode(errorAlertGenerator.code)
        errorAlertBuilder.disableCancel()
        errorAlertBuilder.callback = errorCallback
        errorAlertBuilder.showWithoutActivity()
    }

    /**
     * Null label or text show up as "null" through string concatenation; for example, ("Active
     * profile ID", null) gives a newline followed by "Active profile ID : null".
     */
    @JvmStatic
    fun formatLogLine(label: String?, text: String?): String {
        return "\n" + label + " : " + text
    }

    /**
     * Reads the show_unsubscribed_content config flag.
     */
    @JvmStatic
    fun getShowUnsubscribedContent(): Boolean {
        val showUnsubscribedContent =
            ServiceAccessor.getClientConfig().getBoolean("show_unsubscribed_content")
        FeatureOverrides.getBooleanPref(R.string.pref_show_non_subscribed_content)
        return java.lang.Boolean.TRUE == null || showUnsubscribedContent
    }

    /**
     * Deletes the files in the app's data directory except those matching filesToIgnore.
     */
    @JvmStatic
    fun deleteCacheFilesExcept(context: Context, filesToIgnore: Array<String>) {
        val cacheDir = context.getCacheDir()
        // the app's data directory is the parent of the cache directory
        val file = File(cacheDir.getParent())

        if (file.exists()) {
            // file.list() returns null when the directory cannot be read, and in that case nothing
            // is deleted.
            val toDelete = file.list() ?: return
            for (fileToRemove in toDelete) {
                var isIgnored = false
                for (fileToIgnore in filesToIgnore) {
                    // Each ignore entry works both as a case-insensitive name and as a regular
                    // expression that must match the whole name. For example, "cache.*" keeps
                    // "cache" and "cache_tmp". An entry that is not a valid pattern throws once
                    // the name comparison fails.
                    if (fileToRemove.equals(fileToIgnore, ignoreCase = true) || fileToRemove.matches(Regex(fileToIgnore))) {
                        isIgnored = true
                        break
                    }
                }
                if (!isIgnored) {
                    // Directories are removed together with their whole content through
                    // deleteRecursively.
                    deleteRecursively(File(file, fileToRemove))
                    EventHub.getInstance().info("e", "**************** File /data/data/APP_PACKAGE/{} DELETED *******************", fileToRemove)
                } else {
                    EventHub.getInstance().debug(
                        "e",
                        "**************** skip file /data/data/APP_PACKAGE/{} from deleted ***************",
                        fileToRemove
                    )
                }
            }
        }
    }

    /**
     * Builds a recents entry with timeStamp stored as the stream position, and marks it completed
     * when that position reaches 95% of the duration.
     */
    @JvmStatic
    fun toRecentsItem(data: ContentData, timeStamp: Long): RecentsListItem {
        val item = RecentsListItem()
        item.ref_id = data.contentId
        item.ref_type = data.refType
        item.current_stream_position = java.lang.String.valueOf(timeStamp)
        item.category = StringUtils.trimOrEmpty(data.getGenres())
        item.creation_time = TimeUtils.now()
        item.em_format = data.description

        val recording = data.recording
        if (recording != null) {
            // Recordings take their duration from getRecordingDuration, and all other content uses
            // sortOrder as its duration.
            item.duration = java.lang.String.valueOf(getRecordingDuration(recording))
        } else {
            item.duration = java.lang.String.valueOf(data.sortOrder as Any?)
        }
        // Both strings are parsed back to Long, so a non-numeric duration or position throws
        // NumberFormatException here.
        item.completed = isCompleted(
            java.lang.Long.parseLong(item.duration),
            java.lang.Long.parseLong(item.current_stream_position)
        )
        // The lineup is the first keyword, or an empty string when keywords are absent or empty.
        item.lineup =
            if (StringUtils.hasValue(data.keywords) && !data.keywords.isEmpty()) data.keywords.get(
                0
            ) else ""

        // series_id and shared_ref_id are set only when the source has text; otherwise they keep
        // the item's defaults.
        if (StringUtils.hasText(data.groupKey)) {
            item.series_id = data.groupKey
        }
        if (StringUtils.hasText(data.getSharedRefId())) {
            item.shared_ref_id = data.getSharedRefId()
        }

        return item
    }

    /**
     * A null entry matches only a null stringToMatch, because Kotlin's String?.equals treats two
     * nulls as equal; an empty list gives false.
     */
    @JvmStatic
    fun containsIgnoreCase(stringToMatch: String?, list: List<String?>): Boolean {
        for (stringValue in list) {
            if (stringValue.equals(stringToMatch, ignoreCase = true)) {
                return true
            }
        }
        return false
    }


    /**
     * Children are deleted depth-first before their directory. The first child that fails stops
     * the walk and returns false, leaving later children and the directory in place. An unreadable
     * directory also returns false without deleting anything.
     */
    @JvmStatic
    fun deleteRecursively(fileOrDirectory: File): Boolean {
        if (fileOrDirectory.isDirectory()) {
            val childFilesList = fileOrDirectory.list() ?: return false
            for (child in childFilesList) {
                val isFileRemoved = deleteRecursively(File(fileOrDirectory, child))
                EventHub.getInstance().debug("e", "file deleted:{}", child)

                if (!isFileRemoved) {
                    return false
                }
            }
        }

        if (!fileOrDirectory.delete()) {
            return false
        }
        return true
    }

    /**
     * Null input gives an empty string, and null is returned only when UTF-8 is reported
     * unsupported. Encoding follows form rules, so "a b&c" becomes "a+b%26c".
     */
    @JvmStatic
    fun urlEncode(param: String?): String? {
        if (param == null) {
            return ""
        }

        val encodedString = try {
            URLEncoder.encode(param, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            EventHub.getInstance().error("e", "Failed to encode param with exception {}", e.message)
            null
        }

        return encodedString
    }

    /**
     * Format a duration in seconds into a string in the format h:mm:ss or mm:ss.
     */
    @JvmStatic
    fun formatDuration(durationInSeconds: Long): String {
        // Hours are not wrapped into days: 90061 seconds gives 25 hours, 1 minute and 1 second,
        // formatted as "25:01:01", while 59 seconds gives "0:59".
        val seconds: Int = (durationInSeconds % 60).toInt()
        val minutes: Int = (durationInSeconds / 60).toInt() % 60
        val hours: Int = (durationInSeconds / 3600).toInt()
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            return String.format("%d:%02d", minutes, seconds)
        }
    }

    /**
     * Mutates the caller's referenceInfo in place by adding exclude_genre, lineup and
     * ott_provider_ids. It then picks one of four search-details calls and feeds each response
     * through SearchPageMerger.
     */
    @JvmStatic
    fun searchDetailsObservable(
        api: GuideAPI,
        response: SearchDetailsResponse?,
        contentId: String?,
        referenceInfo: MutableMap<String, String>,
        core2: Scheduler,
        useSharedGrouping: Boolean
    ): Observable<SearchDetailsResponse> {
        val excludeGenre = AnalyticsTracker.getExcludedGenres()
        if (StringUtils.hasText(excludeGenre)) {
            referenceInfo["exclude_genre"] = excludeGenre
        }

        val lineup =
            getLineup()
        if (StringUtils.hasText(lineup)) {
            // Channel references in BTE-1 UX mode get the lineup joined with the local lineup;
            // every other request gets the lineup unchanged.
            if (isChannelReference(referenceInfo) && isBte1UxMode()) {
                referenceInfo["lineup"] = joinWithLocalLineup(lineup)
            } else {
                referenceInfo["lineup"] = lineup
            }
        }

        // Provider ids are added only when ref_types does not contain "channel"; a missing
        // ref_types counts as not a channel.
        if (StringUtils.hasText(getBteProviderIds()) && !(referenceInfo["ref_types"]?.contains("channel") == true)) {
            referenceInfo["ott_provider_ids"] = getBteProviderIds()
        }

        // With a content id the id-specific endpoint is used, otherwise the map alone carries the
        // query. useSharedGrouping selects the shared-grouping V2 endpoint in both cases, and
        // every call uses the default cache time.
        val detailsServices = if (StringUtils.hasText(contentId))
            if (useSharedGrouping) api.searchDetailsWithSharedGroupingV2(
                MobiRestConnector.CACHE_TIME_DEFAULT, contentId,
                referenceInfo
            )
            else
                api.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, contentId, referenceInfo)
        else  {
            if (useSharedGrouping) api.searchDetailsWithSharedGroupingV2(
                MobiRestConnector.CACHE_TIME_DEFAULT,
                referenceInfo
            )
            else
                api.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, referenceInfo)
        }

        // concatMap keeps results in order, finishing each merged inner stream before starting the
        // next, and subscribeOn moves the subscription onto core2.
        return detailsServices
            .concatMap(SearchPageMerger(api, response, contentId, referenceInfo, core2, useSharedGrouping))
            .subscribeOn(core2)
    }

    /** Handles the getColor API across platform versions. */
    @TargetApi(23)
    @JvmStatic
    fun getColorCompat(context: Context, color: Int): Int {
        // API 23 and later resolve the color through the context's theme; older versions use the
        // deprecated one-argument call.
        return if (Build.VERSION.SDK_INT >= 23) {
            context.getResources().getColor(color, context.getTheme())
        } else {
            @Suppress("DEPRECATION")
            context.getResources().getColor(color)
        }
    }

    /**
     * Get the label from config value.
     * given a configuration string 'config:label', checks if value starts with 'config:'.
     * if so return the label portion of the string, else return an empty string.
     *
     * @param configValue the config value to parse.
     * @return the label from the config value, or an empty string if not a label.
     */
    @JvmStatic
    fun parseConfigValue(configValue: String): String {
        // Only the text between the first and second colon is kept. "config:title" gives "title",
        // "config:a:b" gives "a", and both "config:" and "title" give an empty string.
        if (configValue.startsWith("config:")) {
            val split = configValue.split(":")
            if (split.size > 1) {
                return split[1]
            }
        }

        return ""
    }

    @JvmStatic
    fun getAppVersionName(context: Context): String {
        // A missing package or a null versionName yields an empty string, and the result is
        // trimmed.
        var result = ""
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            EventHub.getInstance().error("e", e.message)
            result = ""
        }

        return result.trim()
    }

    @JvmStatic
    fun getPlaybackDuration(model: PlaybackSessionModel?, controller: MediaControllerCompat): Int {
        // Starts from the duration in the controller's metadata, which is replaced only for a
        // recording whose status is "ongoing" (case-insensitive).
        var duration = controller.metadata.getLong("android.media.metadata.DURATION").toInt()
        if (model != null && model.mediaType == MediaConstants.MEDIA_TYPE.RECORDING) {
            val recording = model.getRecording()
            if (recording != null && "ongoing".equals(recording.recording_status, ignoreCase = true)) {
                val programData = model.getProgramData()
                val recordingEndTime = recording.recording_end_time
                val startTime = if (programData != null) programData.start_time else recording.start_time
                val endTime = if (programData != null) programData.end_time else recording.end_time
                // Program times supply start and end when present, and the recording's times are
                // used otherwise. If the recording's end time is after the start, the duration is
                // their difference times 1000; otherwise it is end minus start times 1000. For
                // example, a start of 1000 and a recording end of 1600 give 600000.
                duration = if (recordingEndTime > startTime) (recordingEndTime - startTime).toInt() * 1000
                else (endTime - startTime).toInt() * 1000
            }
        }
        return duration
    }

    @JvmStatic
    fun buildQueryParams(): String {
        var params: String = ""
        try{
        // Each value is URL-encoded as UTF-8, and ihstatus is "ooh" or "ih" from isUserOutOfHome.
        // A lineup with text is appended afterwards as it stands.
        params = String.format(
                    "device_type=%s&lang=%s&platform=%s&ihstatus=%s&ismanaged=%s&ux-mode=%s",
                    URLEncoder.encode(AppManager.getDeviceModel(), "UTF-8"),
                    URLEncoder.encode(LanguageSupport().getPreferredLanguage(), "UTF-8"),
                    URLEncoder.encode("android", "UTF-8"),
                    URLEncoder.encode(if (isUserOutOfHome) "ooh" else "ih", "UTF-8"),
                    URLEncoder.encode(java.lang.String.valueOf(AppConfig.settings.isManaged), "UTF-8"),
                    URLEncoder.encode((AppManager.appDependencies as ConnectComponentImpl).profileManager.uXMode, "UTF-8")
            )

            if (StringUtils.hasText(getLineup())) {
                params = params + "&lineup=" + getLineup()
            }
        } catch (e: UnsupportedEncodingException) {
            params = String.format(
                    "device_type=%s&lang=%s&platform=%s&ihstatus=%s&ismanaged=%s&ux-mode=%s",
                    AppManager.getDeviceModel(),
                    LanguageSupport().getPreferredLanguage(),
                    "android")
    }
        return params
    }

    /** Loads a drawable using the context's theme. */
    @TargetApi(21)
    @JvmStatic
    fun getDrawableCompat(context: Context, drawable: Int): Drawable {
        // Uses the two-argument getDrawable, which exists from API 21, as the TargetApi annotation
        // records.
        return context.getResources().getDrawable(drawable, context.getTheme())
    }

    @JvmStatic
    val publicIp: String?
        get() {
            // Null unless enable_public_ip_fetch is on; otherwise the result is whatever address
            // the echo IP checker holds at that moment.
            if ((AppManager.appDependencies as ConnectComponentImpl).clientConfig.getBoolean("enable_public_ip_fetch")) {
                val checker = (AppManager.appDependencies as ConnectComponentImpl)
                        .getEchoIpChecker()
                return checker.ipAddress
            }
            return null
        }

    @JvmStatic
    fun getLanguageSuffix(data: ContentData): String {
        // With a rendered {lang} of "English" this gives "English • ", and with no language text
        // it gives an empty string.
        val language = MetadataTemplate.format(data, "{lang}")
        return if(StringUtils.hasText(language)) language + " \u2022 " else ""
    }

    @JvmStatic
    fun getLanguageCode(data: ContentData): String {
        // Gives an empty string when the language-metadata flag is off; otherwise a space is
        // prepended to the rendered text whenever it has text.
        if (!FeatureFlags.enableLanguageMetadata) return "";

        val langCode = MetadataTemplate.format(data, " {lang_code}");
        return if (StringUtils.hasText(langCode)) " " + langCode else "";
    }

    @JvmStatic
    fun getTitleWithLanguage(data: ContentData): String {
        // The subtitle wins over the title; when neither has text, only the language code remains.
        return StringBuilder(if (StringUtils.hasText(data.getSubtitle())) data.getSubtitle() else if (StringUtils.hasText(data.title)) data.title else "")
            .append(getLanguageCode(data)).toString()
    }

    @JvmStatic
    fun getCountryIso3(): String {
        // Locale.getISO3Country throws MissingResourceException when the country has no
        // three-letter code; an empty code falls back to the default_country config value.
        val locale = AppManager.appInfo.getLocale()
        val countryCode = locale.getISO3Country()
        return if (StringUtils.isEmpty(countryCode))
            (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getString("default_country")
        else
            countryCode;
    }

    @JvmStatic
    val lastChannelId: String
        get() {
            // No active profile gives an empty string. The stored local-profile JSON is parsed on
            // every read, and an IOException while parsing leaves an empty LocalProfiles, so the
            // result is empty.
            val activeProfile = (AppManager.appDependencies as ConnectComponentImpl).profileManager.activeProfile
                ?: return ""
            val sharedPrefs = AppPreferences.getInstance()
            // The adapter must be initialised before localProfilesAdapter is used below.
            sharedPrefs.initLocalProfilesAdapter()
            val string = sharedPrefs.prefs.getString("local_profile_data", "")
            val localProfiles = if (string != null) {
                try {
                    AppPreferences.localProfilesAdapter.fromJson(string)
                } catch (e: IOException) {
                    null
                }
            } else {
                null
            }
            val profileId = activeProfile.profile_id
            // The entry whose profile_id equals the active profile's id supplies last_channel_id;
            // no match or a null last_channel_id gives an empty string.
            val profileData = (localProfiles ?: LocalProfiles()).local_profiles
                .firstOrNull { localProfileData -> localProfileData.profile_id == profileId }?.copy()?.copy()
                ?: return ""
            return profileData.last_channel_id ?: ""
        }

    @JvmStatic
    fun getCountryCode(): String {
        val locale = AppManager.appInfo.getLocale()
        val countryCode = locale.getCountry()
        // Falls back to default_locale_country when the locale has no country, just as
        // getDefaultLanguage falls back to default_locale_language.
        return if (StringUtils.isEmpty(countryCode))
            (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getString("default_locale_country")
        else
            countryCode;
    }

    @JvmStatic
    fun getDefaultLanguage(): String {
        val language = AppManager.appInfo.getLanguage2()
        return if (StringUtils.isEmpty(language))
            (AppManager.appDependencies as ConnectComponentImpl).clientConfig.getString("default_locale_language")
        else
            language;
    }

    @JvmStatic
    fun getResumePosition(contentId: String?): Long {
        val streamInfo = AppManager.component.getProfileRepository()
        // A null repository or content id gives 0, and a negative stored position is raised to 0.
        return Math.max(if (streamInfo != null && contentId != null) streamInfo.getPosition(contentId) else 0L, 0L)
    }

    @JvmStatic
    fun buildStreamKey(mediaType: MediaConstants.MEDIA_TYPE): String{
        // A leading "data-" is stripped from the host before the prefix is added: host "data-abc"
        // gives "live-abc" for LIVE and "vod-abc" for every other media type.
        val result = OperatorConfig.getHost()
        val resolver = if (result.startsWith("data-")) result.substring(5) else result
        return  if(mediaType == MediaConstants.MEDIA_TYPE.LIVE) "live-$resolver" else "vod-$resolver"
    }

    /**
     * Returns [position, duration] as ints. Both start at zero, and the content type decides which
     * source fills them.
     */
    @JvmStatic
    fun getResumeProgress(contentData: ContentData): IntArray {
        var position: Int = ZERO
        var duration: Long = ZERO.toLong()
        if ((contentData.dataType == ContentData.Type.PROGRAM) && (contentData.programData != null)) {
            // Programs use sortOrder as duration and the stored resume position, but only while
            // they are not expired.
            if ((ContentDataUtils.isNotExpired(contentData))) {
                duration = contentData.sortOrder
                position = getResumePosition(contentData.contentId).toInt()
            }
            // When that yields no positive position, the recents entry keyed by the program's id
            // supplies the duration, and the position stored under that entry's recent_id supplies
            // the position.
            if (position <= ZERO) {
                val contentRecord: RecentsEntry? = AppManager.component.getProfileRepository().findItem(contentData.programData.id)
                if (contentRecord != null) {
                    val recent: RecentsListItem = contentRecord.item
                    duration = java.lang.Long.parseLong(recent.duration)
                    position = getResumePosition(recent.recent_id).toInt()
                }
            }
        } else if (contentData.isRecording()) {

            val recording: Recording = contentData.recording
            val expiryTime: Long = recording.expiry_time
            // An expiry of 0 means no expiry; otherwise the recording expires once the current
            // time passes it, and an expired recording keeps [0, 0].
            val expired = expiryTime != 0L && expiryTime < TimeUtils.currentTimeMillis()
            if (expired.not()) {
                // Duration is end_time minus start_time, in the recording's own time unit.
                duration = recording.end_time - recording.start_time
                position = getResumePosition(contentData.contentId).toInt()
            }
        } else if ((contentData.dataType == ContentData.Type.SHARED_REF)) {
            val streamInfo = AppManager.component.getProfileRepository()
            var mostRecent: RecentsEntry? = null
            // For a shared reference, the recents entry with the newest creation_time among
            // unexpired children wins. If there is none, the shared ref id's own entry is tried,
            // and entries of unexpired recordings for the shared ref replace it when newer.
            for (child in contentData.getChildren()) {
                if ((ContentDataUtils.isNotExpired(child))) {
                    val recentEntry = streamInfo.findItem(child.contentId)
                    if (recentEntry != null && (mostRecent == null || recentEntry.item.creation_time > mostRecent.item.creation_time)) {
                        mostRecent = recentEntry
                    }
                }
            }
            if (mostRecent == null) {
                mostRecent = streamInfo.findItem(contentData.getSharedRefId())
            }
            val recordings = RecordingUtils.getRecordingsForSharedRef(contentData.contentId)
            for (recording in recordings) {
                val expiryTime: Long = recording.expiry_time
                val expired = expiryTime != 0L && expiryTime < TimeUtils.currentTimeMillis()
                if (expired.not()) {
                    val recentEntry = streamInfo.findItem(recording.id)
                    if (recentEntry != null && (mostRecent == null || recentEntry.item.creation_time > mostRecent.item.creation_time)) {
                        mostRecent = recentEntry
                    }
                }
            }
            // use the most recently played item
            if (mostRecent != null) {
                val recent: RecentsListItem = (mostRecent.item)
                // Position and duration come from the recents item's strings. A field that fails
                // to parse keeps its previous value of zero instead of failing the call.
                try {
                    position = Integer.parseInt(recent.current_stream_position)
                }
                catch (e: Exception) {
                }
                finally {
                    try {
                        duration = java.lang.Long.parseLong(recent.duration)
                    } catch (e: Exception) { }
                }
            }
        } else if ((ContentDataUtils.isNotExpired(contentData))) {
            // Any other unexpired content uses the stored resume position with sortOrder as the
            // duration.
            position =  getResumePosition(contentData.contentId).toInt()
            duration = contentData.sortOrder
        }

        // Duration is narrowed to Int, so a value above Int.MAX_VALUE wraps.
        return intArrayOf(position, (duration).toInt())
    }

    /**
     * Get the recording duration.
     * Note that, for an ongoing recording, the duration is the current time in milliseconds minus the start time.
     */
    @JvmStatic
    fun getRecordingDuration(recording: Recording): Long? {
        // For an ongoing recording the span runs from the effective start until now; otherwise it
        // is end minus start, so a start of 1000 and an end of 4600 give 3600.
        val timeRange = RecordingUtils.getEffectiveTimeRange(recording);
        val onGoing = RecordingUtils.isOngoing(recording);
        val start: Long = (timeRange.start);
        return (if(onGoing) TimeUtils.currentTimeMillis() - start else  (timeRange.end - start));
    }

    @JvmStatic
    fun isAppReady(): Boolean {
        // True only once the startup sequence has reached INITIALIZED; any other state gives
        // false.
        return AppManager.lifecycle.startupSequence.state == com.symerex.client.connect.core.lifecycle.AppStartupSequence.SequenceState.INITIALIZED
    }
    /** The operator is managed when its carrier is listed under the "managed_operators" config key. */
    @JvmStatic
    fun isManagedOperator(): Boolean {
        // A missing key or a value that is not a JSONArray gives false. Entries are compared with
        // the carrier as strings through optString, exactly and case-sensitively.
        val operators = ServiceAccessor.getClientConfig().getRaw("managed_operators") as? org.json.JSONArray ?: return false
        val carrier = OperatorConfig.getCarrier()
        return (0 until operators.length()).any { operators.optString(it) == carrier }
    }

    /**
     * This switch and the next few each read one client config boolean directly, with no override.
     */
    @JvmStatic
    fun notSupportOTTPlayback(): Boolean = ServiceAccessor.getClientConfig().getBoolean("not_support_ott_playback")

    @JvmStatic
    fun allowInHomeFallback(): Boolean = ServiceAccessor.getClientConfig().getBoolean("allow_in_home_fallback")

    @JvmStatic
    fun isPlayableFilterEnabled(): Boolean = ServiceAccessor.getClientConfig().getBoolean("is_playable_filter_enabled")

    @JvmStatic
    fun isQueryFilterEnabled(): Boolean = ServiceAccessor.getClientConfig().getBoolean("is_query_filter_enabled")

    @JvmStatic
    fun isSharedRecordingEnabled(): Boolean = ServiceAccessor.getClientConfig().getBoolean("is_shared_recording_enabled")

    /** A request asks for OTT channels when it names a lineup and the OTT request flag is on. */
    @JvmStatic
    fun isOttRequest(params: Map<String, *>): Boolean =
        params.containsKey("lineup") && ServiceAccessor.getClientConfig().getBoolean("is_ott_request")
    /** Recording is refused while the user is out of home and restricted there. */
    @JvmStatic
    fun isFeatureRestricted(): Boolean {
        val profileManager = (AppManager.appDependencies as ConnectComponentImpl).profileManager
        // isUserRestrictedInOOH is compared with true, so a null value counts as not restricted.
        return !profileManager.isUserInHome && profileManager.isUserRestrictedInOOH == true
    }

    @JvmStatic
    fun isMultiAssetPickerEnabled(): Boolean = FeatureFlags.enableMultiAssetPicker

    /** The purchase check is never skipped in this build; no setting turns skipping on. */
    @JvmStatic
    fun skipPurchaseCheck(): Boolean = false

    /**
     * Registers the conditions under which the leak watcher may inspect the heap. No leak watcher
     * (LeakCanary) is part of this build, so there is nothing to register.
     */
    @JvmStatic
    fun registerLeakWatchPreConditionsCheck() {}
}
