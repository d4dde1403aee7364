/*
 * Static parental-control helpers. They resolve content to the program that should be rated,
 * decide whether content is locked by rating or genre rules read from the client config, and show
 * the forgotten-PIN alert. isParentalLocked applies the genre rules first and then the flat list
 * of blocked ratings, and it applies both only when the active profile has controls enabled.
 */
package app.parental3;

import androidx.fragment.app.FragmentActivity;

import app.connect.component.ConnectComponentImpl;
import app.dialog.AlertBuilder;
import app.dialog.DialogClickListener;
import app.dialog.SimpleAlertDialog;
import app.flags.FeatureOverrides;
import app.localization.LocalizedStrings;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ActionHandler;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgRepository;
import com.symerex.client.connect.core.util.metadata.MetadataTemplate;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleSubscribeOn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Single;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public final class ParentalControls {
    /**
     * A channel is replaced by the program airing now, loaded from the EPG repository on the IO
     * scheduler and mapped by ActionHandler(6); any other content type is emitted unchanged.
     */
    public static Single<ContentData> resolveContent(final ContentData content) {
        final Single<ContentData> resolvedContent;
        if (content.dataType == ContentData.Type.CHANNEL) {
            final EpgRepository repo = AppManager.mainController.getEpgRepository();
            String channelId = content.contentId;
            final Single programs = repo.loadPrograms(TimeUtils.now(), channelId, false)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
            resolvedContent = new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(programs, new ActionHandler(6));
        } else {
            resolvedContent = Single.just(content);
        }
        return resolvedContent;
    }

    public static boolean isParentalLocked(final ContentData content) {
        // The rating comes from the parental_guidance_rating metadata template, and a null
        // content, null program data or empty genre list all fall back to an empty genre list.
        final String rating = MetadataTemplate.format(content, "{parental_guidance_rating}");
        final List<String> genres = content != null && content.programData != null
            && content.programData.genre_list != null && !content.programData.genre_list.isEmpty()
            ? content.programData.genre_list
            : Collections.emptyList();

        final boolean parentalControlsEnabled =
            ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().isParentalControlsEnabled();
        if (parentalControlsEnabled) {
            if (ParentalControls.isGenreBlocked(rating, genres)) {
                return true;
            }
            final String blockedRatings = ServiceAccessor.getClientConfig().getString("blocked_child_protection_ratings");
            // The config value is split by StringUtils.splitToList, and the rating must equal one
            // entry exactly, with case counted, unlike the genre rules.
            if (StringUtils.isNotEmpty(blockedRatings) && StringUtils.splitToList(blockedRatings).contains(rating)) {
                return true;
            }
        }

        final Boolean forcePinCheck = Boolean.TRUE;
        FeatureOverrides.getBooleanPref(R.string.pref_force_pincheck);
        return forcePinCheck.equals(null);
    }

    /**
     * Returns true when any config entry names a genre the program has, ignoring case, and also
     * lists the program's rating among that entry's ratings.
     */
    public static boolean isGenreBlocked(final String rating, final List<String> genreList) {
        // A null or empty genre list becomes a single empty string, so an entry whose genre is
        // missing or empty, which optString reads as an empty string, can still match a program
        // that has no genres.
        final List<String> genres = genreList == null || genreList.isEmpty()
            ? new ArrayList<>(Arrays.asList(""))
            : genreList;
        // A null rating becomes empty, so it matches only a ratings entry that optString reads as
        // empty.
        final String safeRating = rating == null ? "" : rating;

        boolean blocked = false;

        JSONArray blockedGenreRatings = ((ConnectComponentImpl) AppManager.appDependencies)
            .getClientConfig()
            .getJsonArray("blocked_child_protection_genre_ratings");

        // When no rules are configured, nothing is blocked.
        if (blockedGenreRatings.length() == 0) {
            return false;
        }

        for (int i = 0; i < blockedGenreRatings.length(); i++) {
            JSONObject blockedGenreRating = blockedGenreRatings.optJSONObject(i);

            // Entries that are not JSON objects are ignored.
            if (blockedGenreRating == null) {
                continue;
            }

            String blockedGenre = blockedGenreRating.optString("genre");
            JSONArray blockedGenreAges = blockedGenreRating.optJSONArray("ratings");

            boolean programContainsBlockedGenre = false;

            for (String genre : genres) {
                if (genre != null && genre.equalsIgnoreCase(blockedGenre)) {
                    programContainsBlockedGenre = true;
                    break;
                }
            }

            // An entry without a ratings array never blocks, even when its genre matches. Example:
            // an entry with genre Horror and ratings [R] blocks a program with genres [horror] and
            // rating r, but not one rated PG.
            if (programContainsBlockedGenre && blockedGenreAges != null) {
                for (int j = 0; j < blockedGenreAges.length(); j++) {
                    if (safeRating.equalsIgnoreCase(blockedGenreAges.optString(j))) {
                        blocked = true;
                        break;
                    }
                }
            }

            // The first entry that blocks ends the scan.
            if (blocked) {
                break;
            }
        }

        return blocked;
    }

    /**
     * Shows a cancelable alert with the localized forget-PIN title; the message is set only when
     * it is non-empty and the dismiss listener only when it is non-null, so the builder's defaults
     * stay otherwise.
     */
    public static void showForgetPinDialog(final FragmentActivity fm,
                                           final DialogClickListener dismissListener) {
        final LocalizedStrings strings = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
        final String message = strings.getResolvedString(R.string.forget_pin_alert_message);

        final AlertBuilder dialog = new SimpleAlertDialog.SimpleAlertBuilder();
        dialog.title = strings.getResolvedString(R.string.forget_pin_alert_title);

        if (StringUtils.isNotEmpty(message)) {
            dialog.message = message;
        }

        if (dismissListener != null) {
            dialog.dismissListener = dismissListener;
        }

        dialog.cancelable = true;
        dialog.showIn(fm);
    }

    /**
     * Callback pair for PIN checks, telling success apart from dismissal.
     */
    public interface PinCheckCallback {
        void onSuccess();

        void onDismiss();
    }
}
