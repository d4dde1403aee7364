/*
 * Fixed table pairing each client-config key string with the Java class its value is expected to
 * have: Integer, Double, Boolean, String, or the org.json JSONObject and JSONArray types.
 * Arrays.asList gives a fixed-size list in declaration order, so adding or removing entries at
 * runtime throws UnsupportedOperationException, though set can still replace one. The final field
 * fixes only the list reference, while each ConfigEntry has final fields of its own.
 */
package com.symerex.client.connect.core.util.clientconfig;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only the static table and its entry type. Three keys, hsn_autologin_enabled,
 * emergency_alert_auto_dismiss_duration and main_nav_override_config_tv, each appear twice with
 * the same class, so the list contains both copies and any loop over it meets each such key twice.
 */
public final class ClientConfigKeys {

    /** Client config keys with the expected value type of each. */
    public static final List<ConfigEntry> ENTRIES = Arrays.asList(
            new ConfigEntry(Integer.class,  "auto_rotate_interval"),
            new ConfigEntry(String.class,   "locations_permitted"),
            new ConfigEntry(JSONObject.class, "purchase_refresh_policy"),
            new ConfigEntry(Boolean.class,  "show_catchup"),
            new ConfigEntry(JSONObject.class, "media_policy"),
            new ConfigEntry(Boolean.class,  "hide_upcoming_movies"),
            new ConfigEntry(Boolean.class,  "hide_upcoming_shows"),
            new ConfigEntry(Boolean.class,  "show_unsubscribed_content"),
            new ConfigEntry(Boolean.class,  "enable_play_recordings_ooh"),
            new ConfigEntry(Boolean.class,  "support_single_pass_auth"),
            new ConfigEntry(Boolean.class,  "enable_play_vod_ooh"),
        new ConfigEntry(Boolean.class,      "hide_recommendation_on_details_screen"),
        new ConfigEntry(Boolean.class,      "enable_audio_language_label_mapping"),
        new ConfigEntry(String.class,       "audio_language_label_mappings"),
            new ConfigEntry(JSONArray.class,"disable_secure_decoder"),
            new ConfigEntry(Integer.class,  "recording_delay_sec"),
            new ConfigEntry(Integer.class,  "timeshift_buffer_duration_secs"),
            new ConfigEntry(Integer.class,  "mobile_session_length_minutes"),
            new ConfigEntry(Integer.class,  "tv_session_length_minutes"),

            new ConfigEntry(JSONArray.class,"filter_by_child_protection_rating_list"),
            new ConfigEntry(Boolean.class,  "filter_by_child_protection_rating"),
            new ConfigEntry(String.class,   "blocked_child_protection_ratings"),
            new ConfigEntry(JSONArray.class,"kids_and_family_ratings_list"),
            new ConfigEntry(JSONArray.class,"filter_adult_ratings_list"),
            new ConfigEntry(Boolean.class,  "enable_exclude_genre"),

            new ConfigEntry(Double.class,  "remote_logging_distribution_pct"),
            new ConfigEntry(Boolean.class, "enable_elk_logging"),
            new ConfigEntry(Boolean.class, "enable_loggly_logging"),
            new ConfigEntry(Integer.class, "logging_flush_duration_secs"),
            new ConfigEntry(Integer.class, "logging_batch_size"),

            new ConfigEntry(JSONObject.class, "module_metadata_formats"),
            new ConfigEntry(JSONObject.class, "epg_config"),
            new ConfigEntry(JSONObject.class, "catchup_config"),
            new ConfigEntry(String.class, "tv_live_filters"),
            new ConfigEntry(String.class, "filter_result_timeslice"),

            new ConfigEntry(Integer.class,  "min_live_recents_duration_secs"),

            new ConfigEntry(Integer.class,  "eas_default_poll_period_secs"),
            new ConfigEntry(JSONObject.class, "ean_force_tune_channel_id"),

            new ConfigEntry(Double.class,  "startover_availability_multiplier"),

            new ConfigEntry(String.class,  "dictionary_filename"),
            new ConfigEntry(Integer.class, "max_items_in_featured_row"),

            new ConfigEntry(JSONArray.class, "supported_languages"),
            new ConfigEntry(String.class, "default_support_language"),

            new ConfigEntry(String.class, "default_regions"),

            new ConfigEntry(String.class, "blackout_default_image"),

            new ConfigEntry(JSONArray.class, "external_local_channels_offer_ids"),

            new ConfigEntry(String.class, "external_local_channels_app_package_name_tv"),
            new ConfigEntry(String.class, "external_local_channels_app_package_name_mobile"),
            new ConfigEntry(Boolean.class, "enable_in_home_check_for_external_local_channels"),
            new ConfigEntry(Boolean.class, "support_dai_channels"),
            new ConfigEntry(Boolean.class, "enable_nielsen_logging"),

            new ConfigEntry(String.class, "server_capabilities"),
            new ConfigEntry(String.class, "network_restrictions"),

            new ConfigEntry(Integer.class, "featured_screen_first_page_length"),
            new ConfigEntry(Integer.class, "featured_screen_next_page_length"),
            new ConfigEntry(Integer.class, "featured_screen_refresh_time_period"),

            new ConfigEntry(Integer.class, "fail_open_api_cache_period_secs"),
            new ConfigEntry(Boolean.class, "use_popular_voice_recommendations"),
            new ConfigEntry(Boolean.class, "use_recording_endpoint_v5_3"),

            new ConfigEntry(Integer.class, "manage_recordings_refresh_policy_sec"),
            new ConfigEntry(Integer.class, "recordings_refresh_policy_sec"),
            new ConfigEntry(Integer.class, "unlimited_storage_quota"),
            new ConfigEntry(Integer.class, "standby_timeout_sec"),
            new ConfigEntry(Integer.class, "standby_ui_timeout_sec"),

            new ConfigEntry(Boolean.class, "enable_scheduled_recording_api_support"),
            new ConfigEntry(Integer.class, "scheduled_recordings_refresh_interval"),

            new ConfigEntry(Integer.class, "max_search_items"),

            new ConfigEntry(Integer.class, "max_series_ids_for_scheduled_episodes_request"),

            new ConfigEntry(Integer.class, "watch_next_row_items_count"),
            new ConfigEntry(Boolean.class, "use_thumbnail_list"),

            new ConfigEntry(Boolean.class, "enable_device_limit_check"),
            new ConfigEntry(Boolean.class, "enable_device_status_check"),
            new ConfigEntry(Integer.class, "location_poll_interval"),
            new ConfigEntry(Integer.class, "device_register_poll_interval"),
            new ConfigEntry(Integer.class, "device_checkstatus_poll_interval"),

            new ConfigEntry(Boolean.class, "disable_home_dma_fallback"),

            new ConfigEntry(Boolean.class, "hide_unsubscribed_services"),

            new ConfigEntry(Boolean.class, "enable_multiple_close_captions"),

            new ConfigEntry(Boolean.class, "enable_stream_ip_check"),

            new ConfigEntry(Boolean.class, "disable_geo_fence_check"),

            new ConfigEntry(Boolean.class, "show_network_logo_in_fullbleed"),

            new ConfigEntry(Boolean.class, "show_video_quality_tag"),

            new ConfigEntry(String.class, "main_nav"),
            new ConfigEntry(JSONArray.class, "logout_on_errors"),
            new ConfigEntry(String.class, "thumbnail_request_sizes"),
            new ConfigEntry(Boolean.class, "use_vidless_thumbnail_api_v5_2"),

            new ConfigEntry(Integer.class, "post_roll_countdown_timer_secs"),
            new ConfigEntry(Integer.class, "next_episode_button_countdown_timer_secs"),
            new ConfigEntry(String.class,  "seek_thumbnail_quality"),

            new ConfigEntry(String.class,  "inlineplayer_config"),
            new ConfigEntry(String.class,  "multiviewplayer_config"),

            new ConfigEntry(Boolean.class, "enable_filter_feature_shows_movies"),
            new ConfigEntry(Integer.class, "filter_genre_auto_select_delay_ms"),

            new ConfigEntry(String.class,  "live_program_catchup_info_update_delay"),

            new ConfigEntry(Boolean.class, "force_voiceless_search"),

            new ConfigEntry(JSONObject.class, "playback_hosts"),

            new ConfigEntry(Boolean.class, "autologin_enabled"),

            new ConfigEntry(Boolean.class, "show_tivo_branding"),

            new ConfigEntry(Boolean.class, "force_refresh_token_call_if_user_is_ooh"),

            new ConfigEntry(Boolean.class, "favorites_mode_supported"),

            new ConfigEntry(Boolean.class, "hsn_autologin_enabled"),

            new ConfigEntry(String.class, "lineup"),

            new ConfigEntry(String.class, "supported_provider_type"),

            new ConfigEntry(String.class, "provider_type_if_superaggregation_disabled"),

            new ConfigEntry(Boolean.class, "hsn_autologin_enabled"),

            new ConfigEntry(Boolean.class, "super_aggregation_supported"),

            new ConfigEntry(JSONArray.class, "linear_ott_media_class"),

            new ConfigEntry(JSONArray.class, "provider_branding_list"),

            new ConfigEntry(JSONArray.class, "stream_check_disabled_media_classes"),

            new ConfigEntry(Integer.class, "app_size_max_threshold_mb"),

            new ConfigEntry(String.class, "bte_local_lineup"),

            new ConfigEntry(String.class, "homepage"),

            new ConfigEntry(Boolean.class, "use_ipv6_if_available"),

            new ConfigEntry(Boolean.class, "enable_countly_logging"),

            new ConfigEntry(Boolean.class, "reta_reporting_enabled"),

            new ConfigEntry(Integer.class, "reta_batch_size"),

            new ConfigEntry(Integer.class, "reta_batch_interval_sec_tv"),

            new ConfigEntry(Integer.class, "reta_batch_interval_sec_mobile"),

            new ConfigEntry(Boolean.class, "enable_ott_signup_screen"),
            new ConfigEntry(String.class, "ott_signup_page_url"),

            new ConfigEntry(Integer.class, "reta_max_event_store_threshold"),

            new ConfigEntry(Double.class, "remote_performance_logging_distribution_pct"),

            new ConfigEntry(Integer.class, "ott_signup_page_timeout_duration"),

            new ConfigEntry(Boolean.class, "enable_exclusive_content"),

            new ConfigEntry(Boolean.class, "use_pcd_screen_api"),

            new ConfigEntry(JSONObject.class, "pcd_screen_configuration"),

            new ConfigEntry(String.class, "content_type_screen_map"),

            new ConfigEntry(JSONObject.class, "dynamic_filters"),

            new ConfigEntry(JSONObject.class, "pcd_see_more_batch_size"),

            new ConfigEntry(String.class, "media_quality"),
            new ConfigEntry(JSONObject.class, "mediaclass_transport_map"),
            new ConfigEntry(JSONObject.class, "switchgroup_config_value_map"),
            new ConfigEntry(String.class, "default_media_artifact_type"),

            new ConfigEntry(Integer.class, "reta_delete_events_after_min"),

            new ConfigEntry(JSONArray.class, "excluded_retry_header_apis"),
            new ConfigEntry(Boolean.class, "enable_hpt"),
            new ConfigEntry(Integer.class, "hpt_auto_rotate_if_visible_percent"),
            new ConfigEntry(Integer.class, "enable_cache_buster_polling_sec"),
            new ConfigEntry(String.class, "hpt_ima_sdk_config"),
            new ConfigEntry(JSONArray.class, "additional_hpt_lineup"),
            new ConfigEntry(JSONArray.class, "epg_refresh_hour_range"),
            new ConfigEntry(JSONObject.class, "main_nav_override_config_tv"),
            new ConfigEntry(Integer.class, "emergency_alert_auto_dismiss_duration"),

            new ConfigEntry(Boolean.class, "enable_multiview"),

            new ConfigEntry(String.class,  "default_country"),

            new ConfigEntry(Integer.class,  "emergency_alert_auto_dismiss_duration"),

            new ConfigEntry(JSONObject.class, "main_nav_supported_list_tv"),

            new ConfigEntry(JSONObject.class, "main_nav_display_order_tv"),

            new ConfigEntry(JSONObject.class, "main_nav_default_config_tv"),

            new ConfigEntry(JSONObject.class, "main_nav_override_config_tv"),

            new ConfigEntry(JSONArray.class, "blocked_child_protection_genre_ratings"),

            new ConfigEntry(Integer.class, "default_hpt_ad_refresh_interval_sec"),

            new ConfigEntry(Integer.class, "multiview_metadata_fadeout_sec"),

            new ConfigEntry(String.class, "enable_sports_hub"),

            new ConfigEntry(Integer.class, "third_party_app_usage_batch_size"),

            new ConfigEntry(String.class, "default_locale_country"),
            new ConfigEntry(String.class, "default_locale_language"),

            new ConfigEntry(Boolean.class, "remote_screen_toggle_enabled"),

            new ConfigEntry(JSONArray.class, "hpt_mandatory_ad_parameters"),

            new ConfigEntry(String.class, "what_is_my_ip_api_host"),

            new ConfigEntry(Boolean.class, "enable_public_ip_fetch"),

            new ConfigEntry(String.class, "enable_shows_screen"),
            new ConfigEntry(String.class, "enable_movies_screen"),
            new ConfigEntry(Boolean.class, "enable_third_party_app_usage_logging")

    );

    /** A config key and the class of its value. */
    public static final class ConfigEntry {
        /**
         * Raw Class, hence the rawtypes suppression; any class can be stored, with no check tying
         * it to the key.
         */
        @SuppressWarnings("rawtypes")
        public final Class valueClass;
        /**
         * Stored exactly as given, with no trimming or null check.
         */
        public final String key;
        /**
         * Stores both values unchecked, so a null key or class is accepted here.
         */
        public ConfigEntry(@SuppressWarnings("rawtypes") final Class valueClass, final String key) {
            this.key = key;
            this.valueClass = valueClass;
        }
        @Override
        public String toString() {
            // Output such as Entry {key=show_catchup, class=Boolean}; a null valueClass would
            // throw here.
            return "Entry {key=" + key + ", class=" + valueClass.getSimpleName() + '}';
        }
    }
}
