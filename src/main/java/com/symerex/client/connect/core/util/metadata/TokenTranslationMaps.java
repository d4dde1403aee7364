/*
 * Maps metadata token names to the functions that compute their text, in two static registries
 * filled once when the class loads: one for ContentData and one for ProgramData. translate picks
 * the registry by the runtime type of the data, looks up the token, calls the function and turns
 * its result into a String. It returns null when either step finds nothing. The other lookup
 * methods forward to translate, and the remaining helpers format season and episode or test what
 * kind of item a ContentData is.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import app.connect.component.ConnectComponentImpl;
import rx.functions.Func1;

/**
 * The metadata tokens ("{title}", "{season_and_episode}", ...) of content and programs, each with
 * the function that turns a ContentData, or a ProgramData, into the token's text.
 */
public final class TokenTranslationMaps {

    /** Turns a ContentData into the text of one token. */
    public interface TranslationFunction extends Func1<Object, Object> {
    }

    /** Turns a ProgramData (for "title" and "series_name", a guide cell's LiteProgramData too) into the text of one token. */
    public interface ProgramTranslationFunction extends Func1<Object, Object> {
    }

    /** Resolves a token name, such as "title", to its text for one piece of content. */
    public abstract static class TokenLookup implements Func1<Object, Object> {
    }

    /**
     * Keys are bare token names, such as "title" for the "{title}" token.
     */
    public static final Map<String, TranslationFunction> TOKEN_TRANSLATIONS = new HashMap<>();
    /**
     * DEFAULT is the same map object as TOKEN_TRANSLATIONS, not a copy, so an entry put through
     * either name is seen through both.
     */
    public static final Map<String, TranslationFunction> DEFAULT = TOKEN_TRANSLATIONS;
    /**
     * Consulted by translate only for ProgramData. Its keys differ from the content map:
     * "thumbnail_id", for example, exists only here.
     */
    public static final Map<String, ProgramTranslationFunction> translators = new HashMap<>();

    static {
        // Each formatter class is built with a number per token, restarting at 0 for every class.
        // A number therefore names a token only together with its class: 0 is "duration" here but
        // "description" for DescriptionTokens.
        TOKEN_TRANSLATIONS.put("duration", new ContentMetadataFormatter(0));
        TOKEN_TRANSLATIONS.put("recording_expiration_time", new ContentMetadataFormatter(1));
        TOKEN_TRANSLATIONS.put("release_year", new ContentMetadataFormatter(2));
        TOKEN_TRANSLATIONS.put("air_time", new ContentMetadataFormatter(3));
        TOKEN_TRANSLATIONS.put("language", new ContentMetadataFormatter(4));
        TOKEN_TRANSLATIONS.put("original_air_date", new ContentMetadataFormatter(5));
        TOKEN_TRANSLATIONS.put("upcoming_date_time", new ContentMetadataFunction(0));
        TOKEN_TRANSLATIONS.put("cast_crew", new ContentMetadataFunction(1));
        TOKEN_TRANSLATIONS.put("next_scheduled_time", new ContentMetadataFunction(2));
        TOKEN_TRANSLATIONS.put("call_sign", new ContentMetadataFunction(3));
        TOKEN_TRANSLATIONS.put("original_air_date_mmdd", new ContentMetadataFunction(4));
        TOKEN_TRANSLATIONS.put("title", new ContentMetadataFunction(5));
        TOKEN_TRANSLATIONS.put("description", new DescriptionTokens(0));
        TOKEN_TRANSLATIONS.put("provider", new DescriptionTokens(1));
        TOKEN_TRANSLATIONS.put("recorded_date", new DescriptionTokens(2));
        TOKEN_TRANSLATIONS.put("season_and_episode", new DescriptionTokens(3));
        TOKEN_TRANSLATIONS.put("network", new DescriptionTokens(4));
        TOKEN_TRANSLATIONS.put("artist", new MiscMetadataTokens(0));
        TOKEN_TRANSLATIONS.put("upcoming_time", new MiscMetadataTokens(1));
        TOKEN_TRANSLATIONS.put("nav_title", new MiscMetadataTokens(2));
        TOKEN_TRANSLATIONS.put("media_aspect_ratio", new MiscMetadataTokens(3));
        TOKEN_TRANSLATIONS.put("search_date", new MiscMetadataTokens(4));
        TOKEN_TRANSLATIONS.put("episode_num", new MiscMetadataTokens(5));
        TOKEN_TRANSLATIONS.put("genre", new RatingGenreTokens(0));
        TOKEN_TRANSLATIONS.put("offer_status", new RatingGenreTokens(1));
        TOKEN_TRANSLATIONS.put("channel", new RatingGenreTokens(2));
        TOKEN_TRANSLATIONS.put("season_and_episode_accessibility", new RatingGenreTokens(3));
        TOKEN_TRANSLATIONS.put("parental_guidance_rating", new RatingGenreTokens(4));
        TOKEN_TRANSLATIONS.put("season_num", new RatingGenreTokens(5));
        TOKEN_TRANSLATIONS.put("playing_upcoming_time", new ScheduleTokens(0));
        TOKEN_TRANSLATIONS.put("subtitle", new ScheduleTokens(1));
        TOKEN_TRANSLATIONS.put("recorded_upcoming_time", new ScheduleTokens(2));
        TOKEN_TRANSLATIONS.put("program", new ScheduleTokens(3));
        TOKEN_TRANSLATIONS.put("year", new ScheduleTokens(4));

        // A null scope yields "", but translate never passes null because null fails its
        // instanceof checks. Any object that is not a LiteProgramData is cast to ProgramData,
        // which throws ClassCastException if it is not one.
        translators.put("title", scope -> scope == null ? "" : scope instanceof LiteProgramData ? ((LiteProgramData) scope).name : ((ProgramData) scope).name);
        translators.put("series_name", scope -> scope == null ? "" : scope instanceof LiteProgramData ? ((LiteProgramData) scope).seriesName : ((ProgramData) scope).series_name);
        // These two lambdas cast straight to ProgramData, so unlike "title" and "series_name" they
        // have no LiteProgramData branch.
        translators.put("description", scope -> scope == null ? "" : ((ProgramData) scope).description);
        translators.put("thumbnail_id", scope -> scope == null ? "" : ((ProgramData) scope).thumbnail_id);
        translators.put("thumbnail_format", new ThumbnailFormatFunction());
    }

    private TokenTranslationMaps() {
    }

    /**
     * The token's text for a ContentData or a ProgramData; null for an unknown token or any other
     * kind of data.
     */
    public static String translate(Object data, String token) {
        // Any data that is neither ContentData nor ProgramData, including null, leaves function
        // null.
        Func1<Object, Object> function = null;
        if (data instanceof ContentData) {
            function = TOKEN_TRANSLATIONS.get(token);
        } else if (data instanceof ProgramData) {
            function = translators.get(token);
        }
        // For example, translate(program, "thumbnail_id") runs the program lambda.
        // translate(program, "duration") finds no program entry and returns null.
        Object value = function == null ? null : function.call(data);
        // Whatever type the function returns becomes its toString text, so callers always get a
        // String or null.
        return value == null ? null : value.toString();
    }

    /**
     * getTokenValue, resolveToken, lookup, translateToken and getProgramField all forward
     * unchanged to translate, so they share its dispatch and null results.
     */
    public static String getTokenValue(Object data, String token) {
        return translate(data, token);
    }

    public static String resolveToken(Object data, String token) {
        return translate(data, token);
    }

    public static String lookup(Object data, String token) {
        return translate(data, token);
    }

    public static String translateToken(Object data, String token) {
        return translate(data, token);
    }

    public static String getProgramField(Object data, String field) {
        return translate(data, field);
    }

    /**
     * A null program gives null, not "", because translate's type check fails before the "title"
     * lambda runs.
     */
    public static String getProgramTitle(ProgramData program) {
        return translate(program, "title");
    }

    /** The title of a guide cell's program, the same field "title" reads from a ProgramData. */
    public static String getProgramTitle(com.symerex.client.connect.core.epg.ProgramEntry entry) {
        // Reads the field directly instead of going through translate; a null entry or
        // entry.program throws NullPointerException.
        return entry.program.name;
    }

    /** Formats season and episode with a string that takes both, e.g. "S2 E5"; "" without them. */
    public static String formatSeasonEpisode(int formatResId, ContentData data) {
        // If either number is empty by StringUtils.isEmpty, the result is "" and no formatting
        // takes place.
        String season = ContentDataUtils.getSeasonNumber(data);
        String episode = ContentDataUtils.getEpisodeNumber(data);
        if (StringUtils.isEmpty(season) || StringUtils.isEmpty(episode)) return "";
        // Season is passed as the first format argument and episode as the second.
        return ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getFormattedString(formatResId, season, episode);
    }

    public static boolean isChannel(ContentData data) {
        // A null item is not a channel; only the CHANNEL data type counts.
        return data != null && data.dataType == ContentData.Type.CHANNEL;
    }

    /** A language item keeps its language code, e.g. "fra", in logoUrl. */
    public static boolean isValidLanguage(ContentData data) {
        // Checks only that logoUrl has at least two characters: "fra" and "en" pass, while "f" or
        // a null logoUrl fails. The code's content itself is not checked.
        return data != null && data.logoUrl != null && data.logoUrl.length() >= 2;
    }
}
