/*
 * Turns a deep link, a content URI from the TV provider, or an explicit action and segment list
 * into a routing request. The request has an action string from ACTION, path segments that usually
 * match TARGET values, and an optional query. The Uri constructor picks the action and splits the
 * rest of the path into segments. Callers then read segments through getFirstSegment and
 * getLastSegment, and parameters through getQueryParams. The object moves between components as a
 * Parcelable, and writeToParcel and the Parcel constructor must agree on field order.
 */
package com.symerex.client.connect.core.flow;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FlowAction implements Parcelable {

    /**
     * Each constant holds the path prefix that the Uri constructor matches, and that text becomes
     * the action field.
     */
    public enum ACTION {
        NAVIGATE("/navigate"),
        PLAY("/play"),
        WATCH("/watch"),
        SEARCH("/search"),
        SHOW("/show"),
        CONTROL("/control"),
        EXTERNAL("/external");

        public final String action;

        ACTION(String action) {
            this.action = action;
        }
    }

    public enum TARGET {
        LIVE("live"),
        HOME("home"),
        MENU("menu"),
        FEATURED_HOME("featuredhome"),
        MOVIES("movies"),
        TV("tv"),
        MOVIE("movie"),
        GUIDE("guide"),
        CATCHUP("catchup"),
        CATEGORY("category"),
        SETTINGS("settings"),
        RECENTLY_WATCHED("recents"),
        PARENTAL_CONTROL("parentalcontrol"),
        MANAGE_RECORDING("managerecording"),
        RECORDING("recording"),
        SCHEDULE_RECORDING("schedulerecording"),
        EPISODE_RECORDING("episoderecording"),
        SCHEDULED("scheduled"),
        RECORDED("recorded"),
        EPISODE("episode"),
        SERIES("series"),
        APPS("apps"),
        TIVOPLUS_FREE("tivoplusfree"),
        PROFILE_SELECTOR("profile_selector"),
        NETWORKS("networks"),
        ALL("all"),
        NETWORK("network"),
        POPULAR("popular"),
        PROFILE_RECOMMENDATIONS("profile_recommendations"),
        RECOMMENDATIONS("recommendations"),
        ADVANCE_SEARCH("search"),
        RECORDED_MOVIES("recorded_movies"),
        RECORDED_SHOWS("recorded_shows"),
        SCHEDULED_MOVIES("scheduled_movies"),
        SCHEDULED_SHOWS("scheduled_shows"),
        SCHEDULED_EPISODES("scheduled_episodes"),
        PCD("pcd"),
        NETFLIX("netflix"),
        NOTIFICATION("notification"),
        MULTIVIEW("multiview"),
        NOW_PLAYING("now_playing"),
        TURN_OFF_CC("turn_off_cc"),
        TURN_ON_CC("turn_on_cc"),
        UNMUTE("unmute"),
        MUTE("mute"),
        SCAN_STOP("scan_stop"),
        SCAN_START("scan_start"),
        GO_LIVE("go_live"),
        START_OVER("start_over"),
        SKIPAD("skipad"),
        PREVIOUS("previous"),
        NEXT("next"),
        REWIND("rewind"),
        FAST_FORWARD("fastforward"),
        PLAY_CONTROL("play"),
        RESUME("resume"),
        PAUSE("pause"),
        STOP("stop"),
        SHARED_REF("shared"),
        RECORD("record"),
        MOVIES_ALL("moviesall"),
        LAST_CHANNEL("lastchannel");

        public final String target;

        TARGET(final String newTarget) {
            target = newTarget;
        }

        /**
         * Matches target text without regard to case, in declaration order, so "MOVIES" yields
         * MOVIES. A name with no match, null included, throws IllegalArgumentException rather than
         * returning null.
         */
        public static TARGET fromString(String name) {
            for(TARGET value : values()) {
                if (value.target.equalsIgnoreCase(name)) {
                    return value;
                }
            }
            throw new IllegalArgumentException("No TARGET found for value " + name);
        }
    }

    public String uri = null;
    public String path = null;
    public String action = null;
    public List<String> segments = new ArrayList<String>();
    public String query = null;
    /**
     * Both constructors that build from input set this to -1.
     */
    public int status = 0;

    /**
     * Keeps the caller's list itself, not a copy, when StringUtils.hasItems accepts it; otherwise
     * segments stays the empty list the field starts with. path becomes empty and uri stays null.
     */
    public FlowAction(final String newAction, final List<String> newSegments) {
        path = "";
        action = newAction;
        if (StringUtils.hasItems(newSegments)) {
            segments = newSegments;
        }

        query = null;
        status = -1;
    }

    public FlowAction(final Uri intentUri) {
        status = -1;
        uri = intentUri.toString();
        path = intentUri.getPath();
        action = "";

        boolean isTv = false;

        // For a content URI under the TV provider authority, /program maps to navigate plus guide
        // and /recorded_program maps to navigate plus managerecording. Any other path leaves
        // action empty. The query is never read on this branch, so it stays null.
        if ((intentUri.getScheme() != null) && (intentUri.getScheme().equals("content")) &&
                (intentUri.getHost() != null) && (intentUri.getHost().equals(android.media.tv.TvContract.AUTHORITY))) {
            if ((intentUri.getPath() != null)) {
                if (intentUri.getPath().equals("/program")) {
                    action = ACTION.NAVIGATE.action;
                    segments.add(TARGET.GUIDE.target);
                }
                else if (intentUri.getPath().equals("/recorded_program")) {
                    action = ACTION.NAVIGATE.action;
                    segments.add(TARGET.MANAGE_RECORDING.target);
                }
            }
            isTv = true;
        }

        if (!isTv) {
            // normal deeplink
            // Search for "/@" or pick start at "/tvhome" - prefer "/tvhome" if both
            String pathFromDataUri = intentUri.getPath();

            int start = -1;
            int delimLen = 0;

            // Check for "/tvhome" first
            if (pathFromDataUri.contains("/tvhome")) {
                start = pathFromDataUri.indexOf("/tvhome");
                delimLen = 7;  // Length of "/tvhome"
            } else if (pathFromDataUri.contains("/@")) {
                start = pathFromDataUri.indexOf("/@");
                delimLen = 2;  // Length of "/@"
            }

            Pair<Integer, Integer> result = new Pair<>(start, delimLen);
            int uriStartPattern = result.first;
            int delimLength = result.second;

            if (uriStartPattern >= 0) {
                path = path.substring(uriStartPattern + delimLength);
                // Prefixes are compared with their leading slash, so text left after "/@", which
                // begins just past the slash, matches no action here.
                if (path.startsWith(ACTION.NAVIGATE.action)) {
                    action = ACTION.NAVIGATE.action;
                } else if (path.startsWith(ACTION.PLAY.action)) {
                    action = ACTION.PLAY.action;
                } else if (path.startsWith(ACTION.SHOW.action)) {
                    action = ACTION.SHOW.action;
                } else if (path.startsWith(ACTION.SEARCH.action)) {
                    action = ACTION.SEARCH.action;
                } else if (path.startsWith(ACTION.CONTROL.action)) {
                    action = ACTION.CONTROL.action;
                } else if (path.startsWith(ACTION.WATCH.action)) {
                    action = ACTION.WATCH.action;
                } else if (path.startsWith(ACTION.EXTERNAL.action)) {
                    action = ACTION.EXTERNAL.action;
                }

                // When no prefix matched, action is empty and the whole remainder is split.
                // "/navigate/movies/123" leaves "/movies/123", which splits into "", "movies" and
                // "123"; the empty piece is skipped, so the segments are movies and 123.
                String temp = path.substring(action.length());

                if(StringUtils.hasText(temp)) {
                    String[] segs = temp.split("/");
                    for(String seg : segs) {
                        if(StringUtils.hasText(seg)) {
                            segments.add(seg);
                        }
                    }
                }
            }

            // A deep link that matched no prefix, or had no marker, is treated as navigation. For
            // example, "/@movies/5" ends with action "/navigate" and segments movies and 5.
            if(StringUtils.isEmpty(action)) {
                action = ACTION.NAVIGATE.action;
            }

            query = intentUri.getQuery();
        }
    }

    /**
     * Splits the query on '&' and splits each pair at its first '='. "a=1&b&c=x=y" yields a="1"
     * and c="x=y", while "b" has no '=' and is dropped. A repeated key keeps its last value, since
     * the Bundle overwrites earlier ones.
     */
    public final Bundle getQueryParams() {
        Bundle params = new Bundle();
        if(StringUtils.hasText(query)) {
            String[] kvparams = query.split("&");
            for(String param : kvparams) {
                int idx = param.indexOf('=');
                if (idx != -1) {
                    params.putCharSequence(param.substring(0, idx), param.substring(idx + 1));
                }
            }
        }
        return params;
    }

    /**
     * Returns "" rather than null when there are no segments. For segments movies and 123 this
     * gives "movies", and getLastSegment gives "123".
     */
    public final String getFirstSegment() {
        return StringUtils.isNotEmpty(segments) ? segments.get(0) : "";
    }

    public final String getLastSegment() {
        return StringUtils.isNotEmpty(segments) ? segments.get(segments.size()-1) : "";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(action);
        dest.writeStringList(segments);
        dest.writeString(query);
        dest.writeInt(status);
    }

    /**
     * Reads into a new list because readStringList fills an existing list rather than returning
     * one.
     */
    public FlowAction(Parcel parcel) {
        path = parcel.readString();
        action = parcel.readString();
        segments = new ArrayList<String>();
        parcel.readStringList(segments);
        query = parcel.readString();
        status = parcel.readInt();
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<FlowAction> CREATOR = new FlowActionCreator();
}
