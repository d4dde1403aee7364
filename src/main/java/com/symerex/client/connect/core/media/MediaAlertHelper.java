/*
 * Static helpers for playback that read client config, feature overrides, the profile manager and
 * the current media session, then turn them into user alerts and availability decisions.
 * showMediaAlert sorts a throwable by type and playback error code, and most of its branches take
 * their text from getPlaybackErrorMessage. Start-over checks chain through
 * isCatchupOrStartoverAvailable, isStartoverAvailable, getLiveStartPosition and
 * getStartoverAvailabilityEnd, which compare a config-scaled program end with the live start time.
 * getMediaClassTransports sends every configured transport through resolveTransport, and
 * findPlayableMedia uses isDaiSupported to choose between DAI media and a channel's own media. The
 * shared state is reached through AppManager.component cast to ConnectComponentImpl,
 * ServiceAccessor, MediaSessionHolder and the EventHub singleton, so these must be set up before
 * any helper runs.
 */
package com.symerex.client.connect.core.media;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;

import ui.alert.ErrorAlert;
import app.tasks.CcListUpdater;
import app.connect.component.ConnectComponentImpl;
import app.dialog.AlertBuilder;
import app.dialog.ErrorAlertDialog;
import app.dialog.SimpleAlertDialog;
import app.errors.ErrorCodeBuilder;
import app.flags.FeatureOverrides;
import app.localization.LocalizedStrings;
import playback3.PlaybackSessionModel;
import app.captions.MediaSessionHolder;
import app.captions.VendingCancelListener;
import app.session.MediaSession;

import com.fortcollins.tv.platform.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.media.config.MediaQualityLabelConfig;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaAlertHelper {
	public static final int ZERO_VALUE = 0;

	/** Used to create Media error alerts matching corresponding error code. */
	public static ErrorAlertDialog.ErrorAlertBuilder createMediaErrorAlert(final long errorCode,
			String errorCodeText, boolean isSuppressError) {
		final LocalizedStrings networkConfig = ((ConnectComponentImpl) AppManager.component).getNetworkConfig();
		String title;
		String message;
		// The long code is cast to int before matching. 409 picks the same-IP strings, and 412 or
		// 2000 pick the resource-limit strings. Every other value, including a long that wraps to
		// some other int, gets the generic media error strings.
		switch ((int)errorCode) {
			case 409:
				title = networkConfig.getResolvedString(R.string.same_ip_error_title);
				message = networkConfig.getResolvedString(R.string.same_ip_error_message);
				break;
			case 412:
			case 2000:
				title = networkConfig.getResolvedString(R.string.media_err_stream_manager_resource_limit_title);
				message = networkConfig.getResolvedString(R.string.media_err_stream_manager_resource_limit_message);
				break;
			default:
				title = networkConfig.getResolvedString(R.string.media_error_title);
				message = networkConfig.getResolvedString(R.string.media_error_message);
				break;
		}

		// Suppression only skips the published ErrorEvent. The alert builder is still created and
		// returned, so the caller decides whether to show it.
		if (!isSuppressError) {
			EventHub.getInstance().publish(
					new ErrorEvent(Long.toString(errorCode), "Title" + title + ", message: " + message,
							"Media Error", EventHub.getInstance().lastContent));
		}
		final ErrorAlertDialog.ErrorAlertBuilder errorAlert = new ErrorAlertDialog.ErrorAlertBuilder(ErrorType.MEDIA_ERROR);
		errorAlert.title = title;
		errorAlert.message = message;
		// The displayed code is the caller's errorCodeText and is not derived from the numeric
		// errorCode.
		errorAlert.setCode(errorCodeText);
		errorAlert.analyticsCategory = "NONE";

		return errorAlert;
	}

	/** Used to fetch all transports from Mediaclass map */
	public static HashSet<String> getMediaClassTransports() {
		final HashSet<String> MediaClassTransports = new HashSet<>();
		final JSONObject mediaclassMap = ((ConnectComponentImpl) AppManager.component).getClientConfig()
				.getJsonObject("mediaclass_transport_map");
		// The map's values are used, not its keys. Each value is parsed and then resolved as a
		// config key. The HashSet merges media classes that resolve to the same transport, and any
		// entry without a configured transport becomes "DASH".
		final Iterator<String> iter = mediaclassMap.keys();
		while (iter.hasNext()) {
			String transport = mediaclassMap.optString(iter.next());
			transport = ClientUtils.parseConfigValue(transport);
			transport = resolveTransport(transport);
			MediaClassTransports.add(transport);
		}
		return MediaClassTransports;
	}

	public static String getPlaybackErrorMessage(final Context context, final Throwable e) {
		// A null context or a throwable that is not a PlaybackException gets no localization, only
		// its own message, or an empty string when that message is null.
		if (context == null || !(e instanceof PlaybackException)) {
			return e.getMessage() != null ? e.getMessage() : "";
		}

		final PlaybackException tas = (PlaybackException)e;
		String msg;
		final LocalizedStrings networkConfig = ((ConnectComponentImpl) AppManager.component).getNetworkConfig();
		switch (tas.getErrorCode()) {
			case 2:
				msg = networkConfig.getResolvedString(R.string.purchase_alert_message);
				break;
			case 7:
				msg = networkConfig.getResolvedString(R.string.alert_blackout_message);
				break;
			case 8:
				msg = networkConfig.getResolvedString(R.string.toast_playbackmanager_still_initializing);
				break;
			case 9:
				msg = networkConfig.getResolvedString(R.string.insufficient_network_error);
				break;
			case 19:
				// Code 19 shows the exception's own reason unchanged instead of a localized
				// string.
				msg = tas.getReason();
				break;
			case 15:
				// Users in the home always get the general out-of-home message. Outside the home,
				// client config "enable_play_recordings_ooh" chooses between that message and the
				// recordings-disabled message.
				boolean outOfHomeSupported = true;
				if (!PlaybackEligibility.isUserInHome()) {
					if (FeatureOverrides.Overrides2.isRecordingOohOverride()) {
						FeatureOverrides.checkKey(R.string.pref_enable_play_recordings_ooh);
					}

					outOfHomeSupported =
							ServiceAccessor.getClientConfig().getBoolean("enable_play_recordings_ooh");
				}
				if (outOfHomeSupported) {
					msg = networkConfig.getResolvedString(R.string.out_of_home_alert_message);
				} else {
					msg = networkConfig.getResolvedString(R.string.out_of_home_alert_recordings_disable_message);
				}
				break;
			case 16:
				msg = networkConfig.getResolvedString(R.string.localpvr_media_unavailable);
				break;
			case 17:
				msg = networkConfig.getResolvedString(R.string.disaster_recovery_play);
				break;
			default:
				// Codes without a case fall back to the exception message, or to an empty string.
				msg = e.getMessage() != null ? e.getMessage() : "";
		}
		return msg;
	}

	public static long getLiveStartPosition(final MediaSession mediaSession2) {
		long liveStartPosition;
		// The player's live start time is read only when the session, its player, its inner
		// session and the inner player are all present and the media type is LIVE. A non-positive
		// start time is treated the same as missing (-1).
		if (mediaSession2 != null && (mediaSession2.player != null) && (mediaSession2.session != null) &&
		    mediaSession2.session.mediaType == MediaConstants.MEDIA_TYPE.LIVE && (mediaSession2.player.player != null)) {
			liveStartPosition = mediaSession2.player.player.getLiveStartTime();
			liveStartPosition = liveStartPosition > 0 ? liveStartPosition : -1L;
		} else {
			liveStartPosition = -1L;
		}
		// With no usable live start, the position is the current time minus 30. For example, if
		// TimeUtils.getCurrentTime() returns 1000 the result is 970.
		if (liveStartPosition == -1L) {
			liveStartPosition = TimeUtils.getCurrentTime() - 30L;
		}
		return liveStartPosition;
	}

	public static MediaQualityLabelConfig getMediaQualityLabel(final String aspectRatio) {
		final String mediaQualityConfig =
				((ConnectComponentImpl) AppManager.component).getClientConfig().getString("media_quality");
		MediaQualityLabelConfig mediaQualityLabel = null;
		// Client config "media_quality" is parsed as a JSON map from aspect ratio to label config.
		// The result is null when the aspect ratio is not a key or when parsing throws an
		// IOException, which is only logged.
		try {
			Map<String, MediaQualityLabelConfig> config = new Gson().getAdapter(
					new TypeToken<Map<String, MediaQualityLabelConfig>>() {
					}).fromJson(mediaQualityConfig);
			mediaQualityLabel = config.get(aspectRatio);
		} catch (IOException e) {
			EventHub.getInstance().error("a",
					"Exception while reading quality config for aspect ratio " + aspectRatio + " " +
					e.getMessage());
		}

		return mediaQualityLabel;
	}

	public static long getStartoverAvailabilityEnd(final ProgramData programData) {
		// The availability end is multiplier × duration + start_time, truncated to a long. For
		// example, multiplier 1.5, duration 3600 and start 10000 give 15400.
		final double availability =
				ServiceAccessor.getClientConfig().getDouble("startover_availability_multiplier")*
				programData.duration + programData.start_time;
		return (long)availability;
	}

	/** Whether a failed playback is first retried without telling the user (client config "enable_silent_retry"). */
	public static boolean isSilentRetryEnabled() {
		return ServiceAccessor.getClientConfig().getBoolean("enable_silent_retry");
	}

	/** Resolves the transport configured for a media class, falling back to DASH if none is configured. */
	public static String resolveTransport(String transport) {
		FeatureOverrides.checkKey(R.string.pref_transport_enable_overrides);
		final Boolean transportOverridesOn = Boolean.TRUE;
		if (transportOverridesOn == null) {
			FeatureOverrides.checkKey(R.string.pref_transport_enable_overrides);
			if (transportOverridesOn == null) {
				FeatureOverrides.getStringPref(R.string.pref_transport_support_key);
				transport = null;
			} else {
				transport = "";
			}
			return transport;
		}
		// The transport value is looked up as a client-config key. A missing or empty raw value
		// becomes "DASH"; otherwise the raw value's string form is returned.
		Object object = ServiceAccessor.getClientConfig().getRaw(transport);
		transport = object != null && StringUtils.isNotEmpty(object.toString()) ?
				object.toString() : "DASH";
		return transport;
	}

	public static String resolveSwitchGroupValue(String channelNumber, String groupNumber,
			String selector, String networkType, ClientConfig clientConfig) {
		String overridedValue = null;
		// A non-empty switch-group override replaces the whole config lookup, so network type and
		// selector are then ignored.
		if (StringUtils.isNotEmpty(FeatureOverrides.SwitchGroup.getSwitchGroupOverride())) {
			overridedValue = FeatureOverrides.SwitchGroup.getSwitchGroupOverride();
		} else {
			// The map key is group then channel, so group "3" and channel "101" look up "3_101"
			// and fall back to "3_default" when that entry is empty.
			String sgConfigValue = groupNumber + "_" + channelNumber;
			JSONObject configValueMap =
					clientConfig.getJsonObject("switchgroup_config_value_map");
			String configValue = configValueMap.optString(sgConfigValue);
			if (StringUtils.isEmpty(configValue)) {
				configValue = configValueMap.optString(groupNumber + "_default");
			}
			configValue = ClientUtils.parseConfigValue(configValue);
			if (!StringUtils.isEmpty(configValue)) {
				Object config = clientConfig.getRaw(configValue);
				// Getting switchgroup settings
				JSONObject networkTypeJSON;
				// The raw config object is turned into JSON text with Gson and reparsed as an
				// org.json object so it can be navigated. The network-type section falls back to
				// "default", and inside it the selector falls back to "default" as well.
				String jsonString = new Gson().toJsonTree(config).toString();
				JSONObject switchgroupConfig = null;
				try {
					switchgroupConfig = new JSONObject(jsonString);
					if (switchgroupConfig.has(networkType)) {
						networkTypeJSON = switchgroupConfig.optJSONObject(networkType);
					} else networkTypeJSON = switchgroupConfig.optJSONObject("default");
					if (networkTypeJSON != null) {
						if (networkTypeJSON.has(selector)) {
							overridedValue = networkTypeJSON.optString(selector);
						} else {
							overridedValue = networkTypeJSON.optString("default");
						}
					}
				} catch (JSONException e) {
					EventHub.getInstance().error("a",
							"Error while resolving switch group for network type {}", networkType);
				}
			}
		}
		// Callers always get a string back: an empty string when no override, config entry or
		// selector value was found, or when parsing failed.
		return overridedValue != null ? overridedValue : "";
	}

	public static boolean hasHandlesQueueFlag(final MediaControllerCompat controller) {
		// Tests bit 0x200 (512) of the controller's available actions. The result is false when
		// there is no controller or no playback state.
		return controller != null && controller.getPlaybackState() != null
				&& (controller.getPlaybackState().getActions() & 0x200L) == 512L;
	}

	/**
	 * Check if live content is currently playing.
	 *
	 * @return a boolean true if content is live else false.
	 */
	public static boolean isCurrentContentLive() {
		boolean liveContentSelected = false;
		final PlaybackSessionModel playbackSession =
				MediaSessionHolder.getInstance().getCurrentSessionInfo();
		// A missing session counts as not live.
		if (playbackSession != null && playbackSession.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
			liveContentSelected = true;
		}
		return liveContentSelected;
	}

	/** True while live content plays on a channel whose timeshift buffer is enabled. */
	public static boolean isTimeshiftAvailable() {
		final PlaybackSessionModel playbackSession =
				MediaSessionHolder.getInstance().getCurrentSessionInfo();
		// The liveness check comes first, so a null session short-circuits before primaryContent
		// is read. The remaining checks need both a channel and its timeshift flag.
		return isCurrentContentLive() && playbackSession.primaryContent != null
				&& playbackSession.primaryContent.channelData != null
				&& playbackSession.primaryContent.channelData.timeshiftEnabled;
	}

	public static boolean isCatchupOrStartoverAvailable(final ContentData contentData,
			final MediaSession mediaSession2) {
		// contentData must be non-null; only missing program data is handled, and it returns
		// false.
		final ProgramData programData = contentData.programData;
		if(programData == null) {
			return false;
		}
		final boolean isCatchupEnabled = programData.is_catchup_enabled;
		final boolean isStartoverEnabled = programData.is_startover_enabled &&
				isStartoverAvailable(programData, mediaSession2);
		// A blacked-out channel blocks both catch-up and start-over. Catch-up needs only its flag,
		// while start-over also has to pass the availability-window check.
		final boolean isChannelBlacked =
				ClientUtils.isBlackoutEnabled(AppManager.getMainController().getEpgRepository().getChannelById(contentData.getChannelId()));
		return !isChannelBlacked && (isCatchupEnabled || isStartoverEnabled);
	}

	public static boolean isStartoverAvailable(final ProgramData programData,
			final MediaSession mediaSession2) {
		boolean startoverAvailable = false;
		if (programData != null) {
			final long liveStartPosition = MediaAlertHelper.getLiveStartPosition(mediaSession2);
			final long availabilityEnd = MediaAlertHelper.getStartoverAvailabilityEnd(programData);
			// The check is strict. With an end of 15400, a live start of 15000 allows start-over,
			// while 15400 or later does not.
			if (availabilityEnd > liveStartPosition) {
				startoverAvailable = true;
			}
		}
		return startoverAvailable;
	}

	public static boolean isDaiSupported() {
		final ProfileManager profileManager = ((ConnectComponentImpl) AppManager.component).getProfileManager();
		// An empty zone id always means DAI is unsupported, before any override or config is read.
		final boolean zoneSet = !profileManager.getZoneId().isEmpty();

		if (!zoneSet) {
			return false;
		}

		if (FeatureOverrides.DaiAds.isDaiEnabled()) {
			boolean daiOverride = false;
			if (FeatureOverrides.DaiAds.isDaiEnabled()) {
				FeatureOverrides.checkKey(R.string.pref_enable_dai);
				daiOverride = Boolean.TRUE == null;
			}
			return daiOverride;
		} else {
			// When the DAI override is not enabled, client config "support_dai_channels" decides.
			return ((ConnectComponentImpl) AppManager.component).getClientConfig().getBoolean("support_dai_channels");
		}
	}

	/**
	 * The media a live channel plays: its DAI media when DAI is supported and the play is not a
	 * start-over, else the channel's own media.
	 */
	public static com.symerex.client.rest.data.MediaData findPlayableMedia(final com.symerex.client.connect.core.epg.EpgChannel channel, final boolean startOver) {
		// The start-over flag and the channel's DAI media are checked before isDaiSupported, so
		// its profile and config lookups run only when DAI media could actually be used.
		if (!startOver && channel.daiMedia != null && isDaiSupported()) {
			return channel.daiMedia;
		}
		// Otherwise a MediaData is built from the channel's media class, id and aspect ratio, with
		// null passed for the first and last arguments.
		return new com.symerex.client.rest.data.MediaData(null, channel.mediaClass, channel.mediaId, channel.mediaAspectRatio, null);
	}

	public static void showMediaAlert(final Activity activity, final Throwable e) {
		// Every throwable is logged first. Only SimpleException and PlaybackException lead to any
		// alert; any other type is only logged.
		EventHub.getInstance().error("a", e.getMessage());
		if (e instanceof SimpleException) {
			EventHub.getInstance().debug("NET003DEBUG",
					"showMediaAlert error: {}, network connected: {}", e, NetworkUtil.isConnected(activity));
			new ErrorAlertDialog.ErrorAlertBuilder(e).showWithoutActivity();
		} else if (e instanceof PlaybackException) {
			final PlaybackException tae = (PlaybackException)e;
			final ErrorType errorType = ErrorType.MEDIA_ERROR;
			switch (tae.getErrorCode()) {
				case 1: {
					// An anonymous user with anonymous mode allowed gets no dialog for code 1.
					// Everyone else gets an AUTH code with subcode 13, and the exception message
					// appears as message3.
					boolean isAnonymous = FeatureFlags.INSTANCE.getAllowAnonymousMode()
							&& ((ConnectComponentImpl) AppManager.component).getAuthController().isAnonymous();
					if (isAnonymous) {
						// do not show dialog
					} else {
						final ErrorAlertDialog.ErrorAlertBuilder errorAlert = new ErrorAlertDialog.ErrorAlertBuilder(errorType);
						errorAlert.title = "MEDIA_ERROR";
						errorAlert.message = MediaAlertHelper.getPlaybackErrorMessage(activity, e);
						final ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("AUTH");
						errorInfo.subcode = 13;
						errorAlert.setCode(errorInfo.describe());
						final String clientCode = tae.getMessage();
						errorAlert.analyticsCategory = "error_media";
						errorAlert.analyticsType = "MEDIA_ERROR";
						errorAlert.message3 = clientCode;
						errorAlert.showWithoutActivity();
					}
					break;
				}
				case 2: {
					final ErrorAlert.Builder purchaseAlert = new ErrorAlert.Builder("Not purchased");
					purchaseAlert.titleId = R.string.purchase_alert_title;
					final String message = MediaAlertHelper.getPlaybackErrorMessage(activity, e);
					// The title comes from a resource id, but the message is set as text taken
					// from getPlaybackErrorMessage. The alert offers only OK and uses
					// VendingCancelListener as its retry listener.
					purchaseAlert.messageId = -1;
					purchaseAlert.message = message;
					final ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
					errorInfo.subcode = 13;
					errorInfo.recordError(e);
					purchaseAlert.setCode(errorInfo.describe());
					purchaseAlert.useOkOnly();
					purchaseAlert.setRetryListener(new VendingCancelListener());
					purchaseAlert.showWithoutActivity();
					break;
				}
				case 8:
					// Code 8 hands the work to a CcListUpdater posted on the main looper, so it
					// runs later on the main thread whatever thread called showMediaAlert.
					new Handler(Looper.getMainLooper())
							.post(new CcListUpdater(8, activity, e));
					break;
				case 9: {
					// Insufficient-network errors use the NETWORK_ERROR type instead of
					// MEDIA_ERROR, with subcode 820 and a Close button.
					final ErrorAlertDialog.ErrorAlertBuilder errorAlert = new ErrorAlertDialog.ErrorAlertBuilder(ErrorType.NETWORK_ERROR);
					errorAlert.titleId = R.string.insufficient_network_title;
					errorAlert.message = MediaAlertHelper.getPlaybackErrorMessage(activity, e);
					final ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
					errorInfo.subcode = 820;
					errorInfo.recordError(tae);
					errorAlert.setCode(errorInfo.describe());
					errorAlert.positiveButtonTextId = R.string.close;
					errorAlert.analyticsCategory = "NONE";
					errorAlert.showWithoutActivity();
					break;
				}
				case 15: {
					final ProfileManager profileManager = ((ConnectComponentImpl) AppManager.component).getProfileManager();
					// Users restricted outside the home get the profile manager's own alert. Other
					// users get an alert shown in the given activity rather than without one, with
					// the exception attached as its cause.
					if (profileManager.isUserRestrictedInOOH()) {
						profileManager.showNoOutOfHomeRightAlert();
					} else {
						final ErrorAlertDialog.ErrorAlertBuilder errorAlert = new ErrorAlertDialog.ErrorAlertBuilder(errorType);
						errorAlert.titleId = R.string.out_of_home_alert_title;
						errorAlert.cause = e;
						errorAlert.message = MediaAlertHelper.getPlaybackErrorMessage(activity, e);
						final ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
						errorInfo.subcode = 14;
						errorInfo.recordError(e);
						errorAlert.setCode(errorInfo.describe());
						errorAlert.analyticsCategory = "NONE";
						errorAlert.showIn(activity);
					}
					break;
				}
				case 16: {
					// Unlike the other MED alerts, code 16 does not record the exception in its
					// error code.
					final ErrorAlertDialog.ErrorAlertBuilder errorAlert = new ErrorAlertDialog.ErrorAlertBuilder(errorType);
					errorAlert.titleId = R.string.playback_unsupported_title_message;
					errorAlert.message = MediaAlertHelper.getPlaybackErrorMessage(activity, e);
					final ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
					errorInfo.subcode = 16;
					errorAlert.setCode(errorInfo.describe());
					errorAlert.analyticsCategory = "NONE";
					errorAlert.showWithoutActivity();
					break;
				}
				case 17: {
					// Code 17 uses a plain alert with only a message and an OK button, with no
					// title and no error code.
					final AlertBuilder simpleAlert = new SimpleAlertDialog.SimpleAlertBuilder();
					simpleAlert.message = MediaAlertHelper.getPlaybackErrorMessage(activity, e);
					simpleAlert.positiveButtonTextId = R.string.ok;
					simpleAlert.showWithoutActivity();
					break;
				}
				// Any other code, including 7 and 19 which getPlaybackErrorMessage can phrase,
				// shows nothing here beyond the earlier log.
				default:
					break;
			}
		}
	}
}
