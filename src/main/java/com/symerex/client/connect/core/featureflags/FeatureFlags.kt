package com.symerex.client.connect.core.featureflags

import com.symerex.client.connect.core.AppManager
import app.connect.component.ConnectComponentImpl
import app.featureflags.FeatureFlag
import app.featureflags.FeatureFlagStore
import app.flags.FeatureOverrides
import com.fortcollins.tv.platform.R

object FeatureFlags {

    /**
     * Not read by any flag declared in this object.
     */
    var enabledOverride = false

    val enableEulaCheck by FeatureFlag("enable_eula_check", false)
    val enablePrivacyPolicy by FeatureFlag("enable_privacy_policy", false)
    val enableLocationCheck by FeatureFlag("enable_location_check", false)
    val launchSystemIntentForExternalLinks by FeatureFlag("launch_system_intent_for_external_links", false)
    val enableRecordings by FeatureFlag(
        "enable_recordings",
        false,
        secondaryOverride = { !(AppManager.appDependencies as ConnectComponentImpl).profileManager.isLiteUXMode }
    )
    val enableOutOfHome by FeatureFlag("enable_out_of_home", true)
    /**
     * Reads enableOutOfHome when the condition runs, so turning out-of-home off also disables
     * anonymous mode.
     */
    val allowAnonymousMode by FeatureFlag("allow_anonymous_mode", true, secondaryOverride = { enableOutOfHome })
    /** Anonymous mode is blocked while the account is restricted out of home. */
    @JvmStatic
    fun isAnonymousModeBlocked() =
        (AppManager.appDependencies as ConnectComponentImpl).profileManager.isUserRestrictedInOOH == true
    val showChannelNumbers by FeatureFlag(
        "show_channel_numbers",
        true,
        primaryOverride = { FeatureOverrides.getBooleanPref(R.string.pref_display_channel_number) }
    )
    val enableBackgroundVending by FeatureFlag("enable_background_vending", false)
    val enableMultiVid by FeatureFlag("enable_multi_vid", false)
    val multiVidSupported by FeatureFlag("multi_vid_supported", false)
    val enableLanguageMetadata by FeatureFlag("enable_language_metadata", false)
    val enableProfileSelection by FeatureFlag("enable_profile_selection", true)
    val enableInlinePlayer by FeatureFlag("enable_inline_player", false)
    val enableAlexa by FeatureFlag("enable_alexa", false)
    /**
     * The key lacks the enable_ prefix, unlike the property name; remote config must use
     * "external_local_channels".
     */
    val enableExternalLocalChannels by FeatureFlag("external_local_channels", false)
    val enableEAS by FeatureFlag("enable_eas", true)
    val tabNavigation by FeatureFlag("tab_navigation", false)
    val enableInHomeCheck by FeatureFlag("enable_in_home_check", true)
    /**
     * The key contains a capital I; flag keys must match the remote name exactly, including case.
     */
    val enableDoNotSellPersonalInformation by FeatureFlag("enable_do_not_sell_personal_Information", false)
    val enablePrivacyCenter by FeatureFlag("enable_privacy_center", false)
    val enableAccessibilityStatement by FeatureFlag("enable_accessibility_statement", false)
    val showAuthDiagnosticCode by FeatureFlag("show_auth_diagnostic_code", true)
    /**
     * Agreement flags use keys without the enable_ prefix and default to true.
     */
    val enableTermsOfServiceAgreement by FeatureFlag("terms_of_service_agreement", true)
    val enableDataViewershipAgreement by FeatureFlag("data_viewership_agreement", true)
    val enablePersonalizedAdsAgreement by FeatureFlag("personalized_ads_agreement", true)
    val isSmallOperatorEdition by FeatureFlag("is_small_operator_edition", false)
    val useProviderFilter by FeatureFlag("use_provider_filter", false)
    val isNewTagEnabled by FeatureFlag("epg_new_tag_enable", true)
    /** Lets deep links run before a profile is picked. */
    val isDeepLinkAlwaysAllowed by FeatureFlag("deep_link_always_allowed", false)
    /** Lets the user pick among a shared reference's assets even when only one can be recorded. */
    val enableMultiAssetPicker by FeatureFlag("enable_multi_asset_picker", false)

    /** Casting-first builds do not hold the start for the vending refresh. */
    val castingExperience by FeatureFlag("casting_experience", false)

    /** The phone screens rebuild on the refresh-UI broadcast; no TV screen listens for it. */
    fun shouldRefreshUi(): Boolean = !AppManager.isTv()

    /** Keeps the phone player from showing its playback error dialog. */
    val disablePlaybackErrorDialog by FeatureFlag("disable_playback_error_dialog", false)

    /** True once the remote flags are loaded; reading a flag before that throws. */
    fun isLoaded(): Boolean = FeatureFlagStore.remoteFlags != null
}
