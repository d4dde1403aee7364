package analytics;

import app.modules.ButtonModuleAdapter;
import app.modules.CardModuleAdapter;
import app.modules.FullBleedModuleAdapter;
import app.modules.HorizontalFreeScrollModuleAdapter;
import app.modules.LandscapeBriefModuleAdapter;
import app.modules.LandscapeGridModuleAdapter;
import app.modules.LogoModuleAdapter;
import app.modules.PosterBriefModuleAdapter;
import app.modules.PosterGridModuleAdapter;
import app.modules.PosterHorizontalFreeScrollModuleAdapter;
import app.modules.SmallLandscapeListModuleAdapter;
import app.modules.SnapScrollModuleAdapter;
import app.support.utils.TimeFormatter;
import app.tv.browse.BadgeBinder;
import modules.ItemPresenter;
import privifen.FullBleedModule;
import privifen.HorizontalFreeScrollModule;
import privifen.LandscapeBriefModule;
import privifen.LandscapeGridModule;
import privifen.PosterGridChildModule;
import privifen.SmallLandscapeListModule;
import privifen.SnapScrollModule;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Static helpers shared by the module screens, the metadata tokens and the channel rows.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /**
     * The presenter that draws one item of a module of the given layout type in a module's full
     * list (the see-all and sub-navigation screens); unknown types get the landscape brief item.
     */
    public static ItemPresenter presenterFor(String type) {
        switch (type == null ? "" : type) {
            case "full_bleed": return new FullBleedModule();
            case "poster_grid": return new PosterGridChildModule();
            case "landscape_grid": return new LandscapeGridModule();
            case "landscape_horizontal": return new HorizontalFreeScrollModule();
            case "landscape_horizontal_snap": return new SnapScrollModule();
            case "small_landscape_list": return new SmallLandscapeListModule();
            default: return new LandscapeBriefModule();
        }
    }

    /**
     * The badge binder that draws a module of the given layout type (see LayoutTypes); unknown
     * types get the landscape brief list.
     */
    public static BadgeBinder fromType(String type) {
        switch (type == null ? "" : type) {
            case "full_bleed": return new FullBleedModuleAdapter();
            case "poster_grid": return new PosterGridModuleAdapter();
            case "landscape_grid": return new LandscapeGridModuleAdapter();
            case "poster_brief": return new PosterBriefModuleAdapter();
            case "poster_horizontal": return new PosterHorizontalFreeScrollModuleAdapter();
            case "landscape_horizontal": return new HorizontalFreeScrollModuleAdapter();
            case "landscape_horizontal_snap": return new SnapScrollModuleAdapter();
            case "small_landscape_list": return new SmallLandscapeListModuleAdapter();
            case "logo_grid":
            case "logo_brief":
            case "logo_horizontal": return new LogoModuleAdapter();
            case "card_horizontal": return new CardModuleAdapter();
            case "button_horizontal": return new ButtonModuleAdapter();
            default: return new LandscapeBriefModuleAdapter();
        }
    }

    /** The channel number as shown in rows and headers; a channel without one (-1) shows nothing. */
    public static String formatChannelNumber(EpgChannel channel) {
        return channel == null || channel.channelNumber < 0 ? "" : String.valueOf(channel.channelNumber);
    }

    /** Short air date (seconds); falls back to the availability start, and is empty when both are 0. */
    public static String formatAirDate(long airDate, long availableFrom) {
        long seconds = airDate > 0 ? airDate : availableFrom;
        return seconds > 0 ? TimeFormatter.formatShortDate(new Date(seconds * 1000)) : "";
    }

    /** Air year (seconds, GMT); falls back to the availability start, and is empty when both are 0. */
    public static String formatAirYear(long airDate, long availableFrom) {
        long seconds = airDate > 0 ? airDate : availableFrom;
        return seconds > 0 ? TimeUtils.formatDateInZone("yyyy", new Date(seconds * 1000), TimeZone.getTimeZone("GMT")) : "";
    }

    /** The genres searches leave out: the config's "exclude_genre" value when enable_exclude_genre is on, else null. */
    public static String getExcludedGenres() {
        ClientConfig config = ServiceAccessor.getClientConfig();
        if (!Boolean.TRUE.equals(config.getRaw("enable_exclude_genre"))) {
            return null;
        }
        Object genres = config.getRaw("exclude_genre");
        return genres instanceof String ? (String) genres : null;
    }

    /** The child protection ratings content is filtered by (filter_by_child_protection_rating_list). */
    public static List<String> getChildProtectionRatings() {
        List<String> ratings = new ArrayList<>();
        Object list = ServiceAccessor.getClientConfig().getRaw("filter_by_child_protection_rating_list");
        if (list instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) list).length(); i++) {
                ratings.add(((JSONArray) list).optString(i));
            }
        }
        return ratings;
    }

    /** The ratings as the CSV a request's rating filter takes, or null when filtering by rating is off. */
    public static String getParentalRating() {
        ClientConfig config = ServiceAccessor.getClientConfig();
        if (!Boolean.TRUE.equals(config.getRaw("filter_by_child_protection_rating"))) {
            return null;
        }
        String ratings = StringUtils.listToCSV(getChildProtectionRatings());
        return ratings.isEmpty() ? null : ratings;
    }

    /** Search defaults, as RecommendationRequest.applyDefaults: this device's play rights and the rating filter (a rating the request holds stays). */
    public static void applyDefaults(SearchRequest request) {
        request.putValue("drm_rights", "play::" + AppManager.getDeviceTypeName(), false);
        com.symerex.client.connect.core.recording.QueryParamStore.putDefault(request, "child_protection_rating", getParentalRating());
    }

    /** Keeps the filter rows that have options, so a filter row without any is not shown. */
    public static final io.reactivex.rxjava3.functions.Predicate<com.symerex.client.connect.core.pcd.PCDCarouselData> filterTransform =
            carousel -> !carousel.getFilterDataList().isEmpty();

    /** A posted or removed notification the TV notification tab counts: present and not an ongoing one. */
    public static boolean isRelevantNotification(android.service.notification.StatusBarNotification sbn) {
        return sbn != null && !sbn.isOngoing();
    }

    /** Search suggestions: the entry names of the search's first navigator (facet), in order; none without one. */
    public static final io.reactivex.rxjava3.functions.Function<List<com.symerex.client.rest.data.Navigator>, io.reactivex.rxjava3.core.Observable<List<String>>> searchMapper =
            navigators -> {
                List<String> names = new ArrayList<>();
                if (navigators != null && !navigators.isEmpty() && navigators.get(0).entries != null) {
                    for (com.symerex.client.rest.data.NavigatorEntry entry : navigators.get(0).entries) {
                        names.add(entry.name);
                    }
                }
                return io.reactivex.rxjava3.core.Observable.just(names);
            };
}
