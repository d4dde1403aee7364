package app.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.j_2;
import androidx.fragment.app.FragmentActivity;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.CallbackHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.NetworkLogoBinder;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import kotlin.reflect.KProperty;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tile.TileInfo;

public final class DeepLinkUrls {
    /**
     * Shared context used for every string resource lookup. It is read on each call and is null
     * until assigned, so every builder here depends on it being set first.
     */
    public static Context appContext;

    public static String buildPath(String path, String id) {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl());
        builder.append(path);
        // An empty or null id adds no segment. buildPath("/a", "") gives the base URL +
        // "/a?isDeepLink=false", while id "b" gives the base URL + "/a/" + the encoded "b" +
        // "?isDeepLink=false".
        return builder.append(StringUtils.isNotEmpty(id) ? "/" + ClientUtils.urlEncode(id) : "").append("?isDeepLink=false").toString();
    }

    /**
     * The preferred network is URL-encoded before it is appended to the query.
     */
    public static String buildPathWithQuery(String path, String preferredNetwork) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        sb.append(path);
        sb.append("?isDeepLink=false");
        // The pair is joined with & because the query already holds isDeepLink; a null or empty
        // network leaves only that flag.
        if (StringUtils.isNotEmpty(preferredNetwork)) {
            sb.append('&');
            sb.append(preferredNetworkQuery(preferredNetwork));
        }
        return sb.toString();
    }

    public static void openExternal(Activity activity, String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // Matching activities are resolved first, so startActivity is only attempted when some app
        // can handle the URI; with no match the method returns without doing anything.
        boolean canHandle = activity.getPackageManager().queryIntentActivities(intent, 65536).size() > 0;
        if (canHandle) {
            int ignored = android.os.Build.VERSION.SDK_INT;
            intent.addFlags(524288);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns a details URL for the item, an empty string for data-type ordinals 2 and 10, or
     * throws for an unknown episode refType. A non-empty networkName overrides the logo-derived
     * preferred network.
     */
    public static String detailsPath(ContentData contentData, String networkName, boolean forceType) {
        String contentId = contentData.contentId;
        String sharedRefId = contentData.getSharedRefId();
        String refType = contentData.refType;
        // Shared-ref routing applies only when a shared ref id exists and forceType is false; with
        // forceType true the item's own id and ref type are kept.
        boolean useSharedRef = StringUtils.isNotEmpty(contentData.getSharedRefId()) && !forceType;
        // Cases follow the declaration order of ContentData.Type and ContentData.ContentType.
        switch (contentData.dataType.ordinal()) {
            // Ordinal 0 links to the network screen by contentId, with the item title as
            // itemDisplayName.
            case 0:
                Tile tile = contentData.tile;
                String extendedProperty = tile != null ? tile.getExtendedProperty("screen_configuration") : null;
                // A trailing .json is stripped from the tile's screen_configuration, so
                // "home.json" becomes "home". A missing tile or property gives an empty value, and
                // then no screenConfiguration parameter is added.
                String screenConfiguration = extendedProperty != null ? extendedProperty.replaceAll("\\.json$", "") : "";
                String networkId = contentData.contentId;
                String displayName = contentData.title;
                StringBuilder networkBuilder = new StringBuilder();
                networkBuilder.append(baseUrl());
                networkBuilder.append(appContext.getString(R.string.path_details_network));
                networkBuilder.append('/');
                networkBuilder.append(ClientUtils.urlEncode(networkId));
                networkBuilder.append("?itemDisplayName=");
                networkBuilder.append(ClientUtils.urlEncode(displayName));
                networkBuilder.append("&isDeepLink=false");
                if (StringUtils.isNotEmpty(screenConfiguration)) {
                    networkBuilder.append("&screenConfiguration=");
                    networkBuilder.append(ClientUtils.urlEncode(screenConfiguration));
                }
                return networkBuilder.toString();
            // These two ordinals have no details screen, so callers get an empty string rather
            // than an exception.
            case 2:
            case 10:
                return "";
            case 3:
            case 4:
            case 8:
            case 9:
                // Ordinals 3, 4, 8 and 9 share one dispatch on content kind; kinds without a case
                // fall back to the VOD details path.
                switch (contentData.contentKind.ordinal()) {
                    // Kinds 4 and 3 differ only in the music or clip resource, and neither takes a
                    // preferred network.
                    case 4:
                        return new StringBuilder()
                                .append(baseUrl())
                                .append(appContext.getString(
                                        (AppManager.isTvDevice()
                                                ? R.string.path_tv_details_music
                                                : R.string.path_details_music)
                                ))
                                .append('/')
                                .append(ClientUtils.urlEncode(contentId))
                                .append("?isDeepLink=false").toString();
                    case 3:
                        return new StringBuilder()
                                .append(baseUrl())
                                .append(appContext.getString(
                                        AppManager.isTvDevice()
                                                ? R.string.path_tv_details_clip
                                                : R.string.path_details_clip
                                ))
                                .append('/')
                                .append(ClientUtils.urlEncode(contentId))
                                .append("?isDeepLink=false").toString();
                    case 1:
                        // A caller-given network name wins over the logo-derived one, as resolved
                        // in resolvePreferredNetwork.
                        String moviePreferredNetwork = resolvePreferredNetwork(contentData, networkName);
                        return useSharedRef
                                ? moviePath(sharedRefId, "shared_ref", moviePreferredNetwork)
                                : moviePath(contentId, refType, moviePreferredNetwork);
                    case 0:
                        String preferredNetwork = resolvePreferredNetwork(contentData, networkName);
                        // The shared ref check runs before any refType test, so an item with a
                        // shared ref id and forceType false opens the shared episode path with
                        // sharedRefId, whatever its refType.
                        if (useSharedRef) {
                            return sharedEpisodePath(sharedRefId, preferredNetwork);
                        }
                        // refType is compared case-insensitively here, so "Program" and "PROGRAM"
                        // both match.
                        if ("program".equalsIgnoreCase(refType)) {
                            StringBuilder episodeBuilder = new StringBuilder();
                            episodeBuilder.append(baseUrl());
                            episodeBuilder.append(appContext.getString(
                                    AppManager.isTvDevice()
                                            ? R.string.path_tv_details_episode_program
                                            : R.string.new_path_details_episode_program));
                            episodeBuilder.append('/');
                            episodeBuilder.append(ClientUtils.urlEncode(contentId));
                            episodeBuilder.append("?isDeepLink=false");
                            if (StringUtils.isNotEmpty(preferredNetwork)) {
                                episodeBuilder.append('&');
                                episodeBuilder.append(preferredNetworkQuery(preferredNetwork));
                            }
                            return episodeBuilder.toString();
                        }
                        if ("vod".equalsIgnoreCase(refType)) {
                            return vodPath(contentId);
                        }
                        if ("shared_ref".equalsIgnoreCase(refType)) {
                            return sharedEpisodePath(contentId, preferredNetwork);
                        }
                        if ("recording".equalsIgnoreCase(refType)) {
                            return recordingPath(contentId);
                        }
                        // Any other refType, including null, ends in this exception rather than in
                        // a fallback path.
                        throw new IllegalArgumentException("Unknown episode ref type: " + refType);
                    default:
                        return vodPath(contentId);
                }
            case 11:
                // Name, ref id and offer ids are each encoded; the offer ids are first joined into
                // one string by StringUtils.join.
                TileInfo serviceDetails = contentData.getServiceData();
                StringBuilder serviceBuilder = new StringBuilder();
                serviceBuilder.append(baseUrl());
                serviceBuilder.append(appContext.getString(R.string.path_details_service));
                serviceBuilder.append("?itemDisplayName=");
                serviceBuilder.append(ClientUtils.urlEncode(serviceDetails.getName()));
                serviceBuilder.append("&id=");
                serviceBuilder.append(ClientUtils.urlEncode(serviceDetails.getRefId()));
                serviceBuilder.append("&offer_ids=");
                serviceBuilder.append(ClientUtils.urlEncode(StringUtils.join(serviceDetails.getOfferIds())));
                String serviceScreenConfiguration = serviceDetails.getScreenConfiguration();
                if (StringUtils.isNotEmpty(serviceScreenConfiguration)) {
                    serviceBuilder.append("&screenConfiguration=");
                    serviceBuilder.append(ClientUtils.urlEncode(serviceScreenConfiguration));
                }
                return serviceBuilder.toString();
            case 5:
                // playPathFor reaches this branch with a null network name, so the logo-derived
                // name is used there.
                String seriesPreferredNetwork = resolvePreferredNetwork(contentData, networkName);
                StringBuilder seriesBuilder = new StringBuilder();
                seriesBuilder.append(baseUrl());
                seriesBuilder.append(appContext.getString(
                        AppManager.isTvDevice()
                                ? R.string.path_tv_details_series
                                : R.string.new_path_details_series));
                seriesBuilder.append('/');
                seriesBuilder.append(ClientUtils.urlEncode(contentId));
                seriesBuilder.append("?isDeepLink=false");
                if (StringUtils.isNotEmpty(seriesPreferredNetwork)) {
                    seriesBuilder.append('&');
                    seriesBuilder.append(preferredNetworkQuery(seriesPreferredNetwork));
                }
                return seriesBuilder.toString();
            case 6:
                StringBuilder recordingBuilder = new StringBuilder();
                if (ContentData.ContentType.MOVIE == contentData.contentKind) {
                    // With forceType true, a movie recording goes through moviePath with ref type
                    // "recording" and no network, which selects the movie recording resource on
                    // phones. Otherwise it uses buildPath with the movie recording details
                    // resource.
                    return forceType ? moviePath(contentId, "recording", null) : buildPath(appContext.getString(R.string.path_movie_recording_details), contentId);
                }
                SeriesData seriesData = contentData.seriesData;
                // With series data the link targets the series recording screen by series id;
                // without it, the episode recording path by contentId. Both then append the
                // isScheduledRecording flag, which starts with & and so extends the existing
                // query.
                if (seriesData != null) {
                    String seriesId = seriesData.id;
                    return recordingBuilder.append(buildPath(appContext.getString(R.string.path_series_recording_details), seriesId)).append(scheduledRecordingQuery(contentData)).toString();
                }
                return recordingBuilder.append(recordingPath(contentData.contentId)).append(scheduledRecordingQuery(contentData)).toString();
            // Works like the non-movie part of ordinal 6: the series id is used when series data
            // exists, otherwise the episode recording path, and each is followed by the scheduled
            // flag.
            case 7:
                StringBuilder seriesRecordingBuilder = new StringBuilder();
                SeriesData recordedSeries = contentData.seriesData;
                if (recordedSeries != null) {
                    String recordedSeriesId = recordedSeries.id;
                    return seriesRecordingBuilder.append(buildPath(appContext.getString(R.string.path_series_recording_details), recordedSeriesId)).append(scheduledRecordingQuery(contentData)).toString();
                }
                return seriesRecordingBuilder.append(recordingPath(contentData.contentId)).append(scheduledRecordingQuery(contentData)).toString();
            default:
                return vodPath(contentId);
        }
    }

    public static String homePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        sb.append(appContext.getString((
                AppManager.isTvDevice()
                        ? R.string.path_tv_home
                        : R.string.path_home
        )));
        sb.append("?isDeepLink=false");
        return sb.toString();
    }

    /**
     * Defaults to the program resource. The refType matches use equals, so they are
     * case-sensitive, and null keeps the default.
     */
    public static String moviePath(String contentId, String refType, String preferredNetwork) {
        int resId = R.string.new_path_details_movie_program;
        if ("vod".equals(refType)) {
            resId = R.string.new_path_details_movie_vod;
        } else if ("shared_ref".equals(refType)) {
            resId = R.string.new_path_details_movie_shared;
        } else if ("recording".equals(refType)) {
            resId = R.string.new_path_details_movie_recording;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        // On TV devices one movie resource serves every ref type, and resId is ignored.
        sb.append(appContext.getString(
                AppManager.isTvDevice()
                        ? R.string.path_tv_details_movie
                        : resId));
        sb.append('/');
        sb.append(ClientUtils.urlEncode(contentId));
        sb.append("?isDeepLink=false");
        if (StringUtils.isNotEmpty(preferredNetwork)) {
            sb.append('&');
            sb.append(preferredNetworkQuery(preferredNetwork));
        }
        return sb.toString();
    }

    public static String parentalControlPath() {
        // Fixed screens like this one take no id and carry only the isDeepLink flag.
        return baseUrl() + appContext.getString(R.string.path_parental_control) + "?isDeepLink=false";
    }

    public static String personalizedAdsPath() {
        return baseUrl() + appContext.getString(R.string.path_personalized_ads_agreement) + "?isDeepLink=false";
    }

    public static String typedPath(String contentId, String path) {
        // Example: typedPath("7", "/play") gives the base URL + "/play/" + the encoded "7" +
        // "?isDeepLink=false"; the path itself is appended unencoded.
        return baseUrl() + path + '/' + ClientUtils.urlEncode(contentId) + "?isDeepLink=false";
    }

    public static String resolvePreferredNetwork(ContentData contentData, String networkName) {
        // Returns networkName when it is non-empty; otherwise NetworkLogoBinder chooses a logo
        // name for the item.
        if (StringUtils.isNotEmpty(networkName)) {
            return networkName;
        }
        return NetworkLogoBinder.Companion.chooseLogoName(contentData, null);
    }

    public static String preferredNetworkQuery(String preferredNetwork) {
        return "preferredNetwork=" + ClientUtils.urlEncode(preferredNetwork);
    }

    public static String profileSelectionPath() {
        // On TV devices profile selection reuses the TV home resource, so profileSelectionPath and
        // homePath give the same URL there.
        return new StringBuilder()
                .append(baseUrl())
                .append(appContext.getString(
                        AppManager.isTvDevice()
                                ? R.string.path_tv_home
                                : R.string.path_profile_selection_activity))
                .append("?isDeepLink=false").toString();
    }

    /**
     * Used by detailsPath for recording episodes and as the fallback for recordings without series
     * data; it takes no network.
     */
    public static String recordingPath(String contentId) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        sb.append(appContext.getString((
                AppManager.isTvDevice()
                        ? R.string.path_tv_details_episode_recording
                        : R.string.new_path_details_episode_recording)));
        sb.append('/');
        sb.append(ClientUtils.urlEncode(contentId));
        sb.append("?isDeepLink=false");
        return sb.toString();
    }

    public static String baseUrl() {
        return appContext.getString(R.string.scheme) +
                "://" +
                appContext.getString(R.string.app_host);
    }

    public static String searchPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        sb.append(appContext.getString((
                AppManager.isTvDevice()
                        ? R.string.path_tv_search
                        : R.string.path_search_activity)));
        sb.append("?isDeepLink=false");
        return sb.toString();
    }

    public static String scheduledRecordingQuery(ContentData contentData) {
        StringBuilder sb = new StringBuilder("&isScheduledRecording=");
        boolean scheduled = true;
        // Scheduled-recordings sources are always true and recently-recorded sources always false.
        // Any other source is true only when RecordingUtils returns a non-empty string of
        // available recordings for the item's groupKey.
        if (!contentData.sourceType.equals(ContentDataSource.Type.SCHEDULED_RECORDINGS)) {
            if (contentData.sourceType.equals(ContentDataSource.Type.RECENTLY_RECORDED)) {
                scheduled = false;
            } else {
                RecordingUtils recordingUtils = RecordingUtils.INSTANCE;
                String seriesId = contentData.groupKey;
                recordingUtils.getClass();
                if (StringUtils.isEmpty(RecordingUtils.getAvailableRecordingsForSeries(seriesId))) {
                    scheduled = false;
                }
            }
        }
        sb.append(scheduled);
        return sb.toString();
    }

    public static String sharedEpisodePath(String contentId, String preferredNetwork) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        sb.append(appContext.getString(
                AppManager.isTvDevice()
                        ? R.string.path_tv_details_episode_shared
                        : R.string.new_path_details_episode_shared));
        sb.append('/');
        sb.append(ClientUtils.urlEncode(contentId));
        sb.append("?isDeepLink=false");
        if (StringUtils.isNotEmpty(preferredNetwork)) {
            sb.append('&');
            sb.append(preferredNetworkQuery(preferredNetwork));
        }
        return sb.toString();
    }

    public static String playbackPath(MediaConstants.MEDIA_TYPE mediaType, String contentId, long seekPosition, boolean isCatchup) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        sb.append(appContext.getString(R.string.path_tv_playback));
        sb.append('?');
        // The query order is mediaType, optional isCatchup, id, seekPosition, then isDeepLink.
        // With a null mediaType the query begins "?&", as in "?&id=…". seekPosition is written
        // with Long.toString before encoding.
        if (mediaType != null) {
            sb.append("mediaType=");
            sb.append(ClientUtils.urlEncode(mediaType.toString()));
        }
        if (isCatchup) {
            sb.append("&isCatchup=true");
        }
        sb.append("&id=");
        sb.append(ClientUtils.urlEncode(contentId));
        sb.append("&seekPosition=");
        sb.append(ClientUtils.urlEncode(Long.toString(seekPosition)));
        sb.append("&isDeepLink=false");
        return sb.toString();
    }

    public static String playPathFor(ContentData contentData) {
        // Cases follow the declaration order of ContentData.Type.
        switch (contentData.dataType.ordinal()) {
            case 2:
                return typedPath(contentData.contentId, appContext.getString(R.string.path_tv_play_channel));
            case 3:
                return typedPath(contentData.contentId, appContext.getString(R.string.path_tv_play_program));
            case 4:
                return typedPath(contentData.contentId, appContext.getString(R.string.path_tv_play_vod));
            case 5:
                return detailsPath(contentData, null, false);
            case 6:
                return typedPath(contentData.contentId, appContext.getString(R.string.path_tv_play_recording));
            case 8:
            case 9:
                return typedPath(contentData.contentId, appContext.getString(R.string.path_tv_play_shared));
            default:
                String message = new StringBuilder("Unknown contentData type: ").append(contentData.dataType).toString();
                throw new IllegalArgumentException(message);
        }
    }

    public static String termsOfServicePath() {
        return baseUrl() + appContext.getString(R.string.path_terms_of_service) + "?isDeepLink=false";
    }

    public static String viewershipAgreementPath() {
        return baseUrl() + appContext.getString(R.string.path_viewership_data_agreement) + "?isDeepLink=false";
    }

    /**
     * Also the fallback in detailsPath for unmatched data types and content kinds.
     */
    public static String vodPath(String contentId) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        sb.append(appContext.getString((
                AppManager.isTvDevice()
                        ? R.string.path_tv_details_vod
                        : R.string.new_path_details_episode_vod)));
        sb.append('/');
        sb.append(ClientUtils.urlEncode(contentId));
        sb.append("?isDeepLink=false");
        return sb.toString();
    }

    public static String webPath() {
        return baseUrl() + appContext.getString(R.string.path_web) + "?isDeepLink=false";
    }

    public static void navigateToContent(Activity activity, ContentData contentData, String networkName) {
        String path;
        // External items with a non-empty contentId treat it as a URL and never reach detailsPath.
        // When the feature flag is on, every such URL goes to the system. Otherwise http URLs
        // outside the app base go to the web view screen, app URLs open directly, and the rest go
        // to the system.
        if (ContentData.Type.EXTERNAL == contentData.dataType && StringUtils.isNotEmpty(contentData.contentId)) {
            String url = contentData.contentId;
            if (FeatureFlags.INSTANCE.getLaunchSystemIntentForExternalLinks()) {
                openExternal(activity, url);
                return;
            } else if (url.toLowerCase().contains("http") && !url.toLowerCase().startsWith(baseUrl())) {
                Intent intent = new Intent();
                intent.putExtra("webViewUrl", url);
                intent.putExtra("webViewButtonActionVisibility", false);
                intent.putExtra("webViewControlVisibility", true);
                j_2.openDeepLink(activity, webPath(), null, 0, intent);
                return;
            } else if (url.toLowerCase().startsWith(baseUrl())) {
                j_2.openDeepLink(activity, url);
                return;
            } else {
                openExternal(activity, url);
                return;
            }
        }
        ContentData.Type type = ContentData.Type.CHANNEL;
        ContentData.Type itemType = contentData.dataType;
        // Channel items have no details path of their own. The channel's programs load on the io
        // scheduler, results arrive on the main thread, and ProgramDetailsConsumer opens the
        // details of the program it receives.
        if (type == itemType) {
            Single programs = EpgUtils.loadChannelPrograms(contentData.getChannelId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            ProgramDetailsConsumer consumer = new ProgramDetailsConsumer(activity);
            CallbackHandler errorHandler = new CallbackHandler(1);
            programs.subscribe(new ConsumerSingleObserver(consumer, errorHandler));
        } else if (ContentData.Type.ACTION_BUTTON == itemType && contentData.getActionButton() != null) {
            // Action buttons only log their name; this method does no navigation for them.
            EventHub.getInstance().debug("b", "Sub-navigation Selected - " + contentData.getActionButton().name);
        } else {
            // Every other type, including external items with an empty contentId, uses detailsPath
            // with forceType false. An empty result is still passed on.
            path = detailsPath(contentData, networkName, false);
            EventHub.getInstance().debug("b", "Go to details path: {}", path);
            j_2.openDeepLink(activity, path, null, 0, null, null);
        }
    }

    public static void openWebView(FragmentActivity host, String url, String title, boolean showUpNavigation) {
        // A null url does nothing. The title and up-navigation extras are added on top of the
        // extras navigateToContent uses for its web view.
        if (url != null) {
            Intent intent = new Intent();
            intent.putExtra("webViewUrl", url);
            intent.putExtra("webViewButtonActionVisibility", false);
            intent.putExtra("webViewControlVisibility", true);
            intent.putExtra("webViewTitleText", title);
            intent.putExtra("webViewShowUpNavigation", showUpNavigation);
            j_2.openDeepLink(host, webPath(), null, 0, intent);
        }
    }
}
