/*
 * Builds analytics event payloads as flat key/value maps. A Builder first loads a per-event schema
 * from a JSON asset, mapping field names to type words such as "number" or "epoch". It then copies
 * only schema-listed, non-empty fields from the shared EventHub context objects into a concurrent
 * container. The result can be taken as the raw EventPayload, as a JSON object whose numeric
 * fields are converted by schema type, or as a direct request holding an "events" array. Static
 * state shared by all builders holds the asset manager, the cached common and custom dimension
 * maps, and one Gson adapter for flat string maps.
 */
package com.symerex.client.connect.core.log.event;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.SessionManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.log.event.payload.TrickPlayInfo;
import com.symerex.client.connect.core.log.event.payload.error.ErrorClass;
import com.symerex.client.connect.core.util.ErrorLogAndJson;
import com.symerex.client.util.TimeUtils;
import com.symerex.client.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.serialization.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventPayload {

    /**
     * Main store filled by the Builder; ConcurrentHashMap rejects null keys and values, so every
     * value put here must be non-null.
     */
    private final ConcurrentHashMap<String, Object> mPayloadContainer;
    /**
     * Holds the serialized "events" array written by Builder.addTrickPlayInfo; the getter returns
     * this live map, not a copy.
     */
    private final ConcurrentHashMap<String, String> mDirectRequestPayload;
    /**
     * Stays empty until Builder.buildAsDirectRequest copies the container entries into it;
     * addTrickPlayInfo then adds "trickplays" and nests this object.
     */
    private final JSONObject mPayloadJSON;
    private static AssetManager sAssetManager;
    /**
     * Loaded once on first use and reused by every later builder; an empty map from a failed read
     * is non-null, so it is never reloaded.
     */
    private static Map<String, String> commonDimensions = null;
    private static Map<String, String> customCommonDimensions = null;

    /**
     * One Gson adapter that parses a JSON object into Map<String, String>, used for both schema
     * files and context objects.
     */
    private static final TypeAdapter<Map<String, String>> sTypeAdapter
            = new Gson().getAdapter(new TypeToken<Map<String, String>>(){});

    public EventPayload() {
        mPayloadContainer = new ConcurrentHashMap<>();
        mDirectRequestPayload = new ConcurrentHashMap<>();
        mPayloadJSON = new JSONObject();
    }

    public Map<String, String> getDirectRequestPayload() {
        return mDirectRequestPayload;
    }

    public Map<String, Object> getPayloadContainer() {
        return mPayloadContainer;
    }
    @Override
    public String toString() {
        return mPayloadContainer.toString();
    }

    public static Map getCommonDimensions() {
        return commonDimensions;
    }

    public static Map getCustomCommonDimensions() {
        return customCommonDimensions;
    }

    public static void setCommonDimensions(Map dimensions) {
        commonDimensions = dimensions;
    }

    public static void setCustomCommonDimensions(Map dimensions) {
        customCommonDimensions = dimensions;
    }

    public static void setAssetManager(AssetManager manager) {
        sAssetManager = manager;
    }

    public static AssetManager getAssetManager2() {
        return sAssetManager;
    }

    /**
     * Reads "logging4.0/<json>.json" through the static asset manager, which must already be set.
     * On IOException it logs and returns an empty map, so callers always get a mutable map; for
     * example json "common_dimensions" reads "logging4.0/common_dimensions.json".
     */
    public static Map<String, String> loadJsonFromAsset(String json) {
        Map<String, String> properties = new HashMap<>();
        String jsonFile = "logging4.0/" + json + ".json";
        try (InputStream is = sAssetManager.open(jsonFile)) {
            Reader reader = new BufferedReader(new InputStreamReader(is));
            properties.putAll(sTypeAdapter.fromJson(reader));
        } catch (IOException e) {
            EventHub.getInstance().error("EventPayload", "Can't read file: {}, error: {}", jsonFile, e);
        }
        return properties;
    }

    public static TypeAdapter getTypeAdapter() {
        return sTypeAdapter;
    }


    /**
     * Chained setters append fields to one EventPayload; the constructor must load eventMap first,
     * because put(Object) keeps only keys found in it.
     */
    public static class Builder {
        private EventPayload payload;
        private Map<String, String> eventMap;

        /**
         * Schema-only variant reading from "logging3.0"; spaces become underscores, so "Playback
         * Ended" reads "logging3.0/Playback_Ended.json". Only screen, app and device info are
         * added here.
         */
        public Builder(String eventName) {
            payload = new EventPayload();
            String filename = "logging3.0/" + eventName.replace(" ", "_") + ".json";

            // Falls back to the application context's assets; if none are available it returns
            // early, leaving eventMap null so every later put(Object) adds nothing.
            if (getAssetManager2() == null) {
                setAssetManager(getAssetManager());
                if (getAssetManager2() == null) {
                    return;
                }
            }

            try (InputStream is = getAssetManager2().open(filename)) {
                Reader reader = new BufferedReader(new InputStreamReader(is));
                eventMap = (Map) getTypeAdapter().fromJson(reader);
            } catch (IOException e) {
                EventHub.getInstance().error("EventPayload", "Can't read file: {}, error: {}", filename, e);
                // Returning here also skips the default sections, leaving the payload empty.
                return;
            }

            screenViewInfo();
            appInfo();
            deviceInfo();
        }

        /**
         * Builds the schema from logging4.0: the event file plus cached common dimensions, plus
         * custom dimensions for non-heartbeat events. It then fills the default sections, and
         * commonViewInfo adds the event name and timestamp.
         */
        public Builder(RetaEventEnum ree) {
            payload = new EventPayload();

            if (getAssetManager2() == null) {
                setAssetManager(getAssetManager());
                if (getAssetManager2() == null)
                    return;
            }

            eventMap = loadJsonFromAsset(ree.eventName.replace(" ", "_"));

            if (getCommonDimensions() == null) {
                setCommonDimensions(loadJsonFromAsset("common_dimensions"));
            }

            // Merging the common dimensions into eventMap lets their fields pass the put(Object)
            // filter and the number conversion in buildRetaPayload.
            eventMap.putAll(getCommonDimensions());

            if (!ree.heartBeat) {
                setupCommonCustomDimensions(eventMap);
            }

            screenViewInfo();
            appInfo();
            deviceInfo();
            mediaInfo();
            userInfo();
            customData();
            sessionInfo();
            commonViewInfo(ree.eventName);
            retaContextInfo();
        }

        /**
         * Adds the cached custom dimension keys to the given schema map, loading them from assets
         * on first call.
         */
        public void setupCommonCustomDimensions(Map<String, String> map) {
            if (getCustomCommonDimensions() == null) {
                setCustomCommonDimensions(loadJsonFromAsset("common_custom_dimensions"));
            }
            map.putAll(getCustomCommonDimensions());
        }

        private AssetManager getAssetManager() {
            Context context = AppManager.getAppContext();
            if (context == null) {
                return null;
            }
            return context.getAssets();
        }

        /**
         * Turns obj into text with toString() and parses that text as a JSON string map, so only
         * objects whose toString yields a JSON object contribute. A key is kept when eventMap has
         * a non-null entry for it and the value is non-empty; for example, with schema
         * {"app_version":"string"} and text {"app_version":"5.1","device":"x"}, only
         * app_version=5.1 is returned.
         */
        private Map<String, String> getPayloadData(Object obj) {
            Map<String, String> map = new HashMap<>();
            try {
                Map reader = (Map) getTypeAdapter().fromJson(obj.toString());
                // A null eventMap, left by an early constructor return, yields an empty map.
                if (reader != null && eventMap != null) {
                    Set<Map.Entry<String, String>> entrySet = reader.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        if (eventMap.get(entry.getKey()) != null
                                && StringUtils.isNotEmpty(entry.getValue().toString())) {
                            map.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            } catch (IOException e) {
                EventHub.getInstance().error("EventPayload", "Got IOException in EventPayload", e);
            }

            return map;
        }

        public Builder upgradeInfo() {
            return put(EventHub.getInstance().upgradeInfo);
        }

        /**
         * Adds nothing and returns the same builder.
         */
        public Builder retaContextInfo() {
            return this;
        }

        public Builder errorInfo() {
            return put(EventHub.getInstance().errorInfo);
        }

        public Builder screenViewInfo() {
            return put(EventHub.getInstance().screenViewInfo);
        }

        public Builder appInfo() {
            return put(EventHub.getInstance().eventContext.appInfo);
        }

        public Builder deviceInfo() {
            return put(EventHub.getInstance().eventContext.deviceInfo);
        }

        public Builder userInfo() {
            return put(EventHub.getInstance().eventContext.userInfo);
        }

        public Builder sessionInfo() {
            return put(EventHub.getInstance().eventContext.sessionInfo);
        }

        public Builder locationInfo() {
            return put(EventHub.getInstance().eventContext.locationInfo);
        }

        public Builder navigationInfo() {
            return put(EventHub.getInstance().navigationInfo);
        }

        public Builder mediaInfo() {
            return put(EventHub.getInstance().mediaInfo);
        }

        public Builder displayContentInfo() { return put(EventHub.getInstance().currentContent); }

        public Builder mediaContentInfo() { return put(EventHub.getInstance().lastContent); }

        public Builder programBufferingInfo() { return put(EventHub.getInstance().lastBufferingInfo); }

        public Builder mediaErrorInfo() {
            return put(EventHub.getInstance().mediaErrorInfo);
        }

        public Builder errorDevInfo() {
            return put(EventHub.getInstance().errorDevInfo);
        }

        public Builder searchInfo() {
            return put(EventHub.getInstance().searchInfo);
        }

        public Builder mediaStats() {
            return put(EventHub.getInstance().mediaStats);
        }

        /**
         * Adds the media stats, then checks them and publishes a SYSTEM_ERROR ErrorEvent with the
         * last content when they are inconsistent; the stats are added either way.
         */
        public Builder mediaStatsWithErrorInfo() {
            MediaStats stats = EventHub.getInstance().mediaStats;
            put(stats);

            // Blank timestamps count as 0, so a missing start or end always triggers the error
            // below; for example MST 1000 and MET 900 also fail because start exceeds end.
            long readonlyMST = 0;
            if (StringUtils.isNotEmpty(stats.MediaStartedTimestamp))
                readonlyMST = Long.parseLong(stats.MediaStartedTimestamp);

            long readonlyMET = 0;
            if (StringUtils.isNotEmpty(stats.MediaLastTimestamp))
                readonlyMET = Long.parseLong(stats.MediaLastTimestamp);

            if (readonlyMST <= 0 || readonlyMET <= 0 || readonlyMST > readonlyMET) {

                String errorMsg = "logPlaybackEndedEvent Incorrect MST/MET detected! At- "
                    + System.currentTimeMillis() + " : MST- "
                    + readonlyMST + " : MET- " + readonlyMET;

                EventHub.getInstance().error("EventPayload", errorMsg);
                EventHub.getInstance().publish(new ErrorEvent(ErrorClass.SYSTEM_ERROR.toString(),
                        errorMsg, "", EventHub.getInstance().lastContent));
            }

            long VSP = 0;
            if (StringUtils.isNotEmpty(stats.VideoStartPosition))
                VSP = Long.parseLong(stats.VideoStartPosition);

            long VEP = 0;
            if (StringUtils.isNotEmpty(stats.VideoLastPosition))
                VEP = Long.parseLong(stats.VideoLastPosition);

            // Positions are checked only when at least one is non-zero; VSP 50 with VEP 0 is
            // reported, while both 0 is accepted as no position data.
            if (VSP != 0 || VEP != 0) {
                if (VSP > VEP) {
                    String errorMsg = "logPlaybackEndedEvent Incorrect VSP/VEP detected! At-"
                            + System.currentTimeMillis() + " : VSP- " + VSP + " : VEP- " + VEP;
                    EventHub.getInstance().error("EventPayload", errorMsg);
                    EventHub.getInstance().publish(new ErrorEvent(ErrorClass.SYSTEM_ERROR.toString(),
                            errorMsg, "", EventHub.getInstance().lastContent));
                }
            }

            return this;
        }

        public Builder blackoutInfo(boolean status) {
            // Stored directly as "true" or "false", bypassing the schema filter.
            return put("static_blackout", String.valueOf(status));
        }

        public Builder blackOutInfo() {
            return put(EventHub.getInstance().blackOutInfo);
        }

        public Builder appLaunchInfo() {
            return put(EventHub.getInstance().appLaunchInfo);
        }

        public Builder playbackBufferingInfo() {
            return put(EventHub.getInstance().bufferingInfo);
        }

        public Builder authPlatform(AuthPlatform authType) {
            return put(authType);
        }

        public Builder authService(AuthService authService) {
            return put(authService);
        }

        public Builder hptSuccessInfo() {
            return put(EventHub.getInstance().hptSuccessInfo);
        }

        public Builder pinInfo() {
            return put(EventHub.getInstance().pinInfo);
        }

        /**
         * The array is read and then cleared, so each batch of trick-play entries is reported by
         * only one event; it is stored as a JSON array string under "trickplays" without
         * filtering.
         */
        public Builder trickPlayInfo() {
            TrickPlayInfo trickInfo = EventHub.getInstance().trickPlayInfo;
            JSONArray rstArray = trickInfo.getTrickPlayInfoArray();
            trickInfo.resetTrickPlayInfoArray(); // Reset after reading
            return put("trickplays", rstArray.toString());
        }

        public Builder referrerInfo() {
            return put(EventHub.getInstance().referrerInfo);
        }

        public Builder customData() {
            return put(EventHub.getInstance().eventContext.customData);
        }

        /**
         * Written only when non-empty, which also keeps the concurrent map free of null values.
         */
        public Builder screenInstanceId() {
            String screenInstanceId = EventHub.getInstance().eventContext.screenInstanceId;
            if (StringUtils.isNotEmpty(screenInstanceId))
                payload.getPayloadContainer().put("screen_instance_id", screenInstanceId);
            return this;
        }

        public Builder sessionScreenCount() {
            // Stores the session's request count as-is rather than as a string, bypassing the
            // schema filter.
            payload.getPayloadContainer().put("iteration_count",
                    SessionManager.getInstance().requestCount);
            return this;
        }

        public Builder filters() {
            String filters = EventHub.getInstance().eventContext.filters;
            if (StringUtils.isNotEmpty(filters))
                payload.getPayloadContainer().put("filters", filters);
            return this;
        }

        /**
         * The name and a current timestamp are written unfiltered, then common context fields pass
         * through the schema filter.
         */
        public Builder commonViewInfo(String eventName) {
            put("event_name", eventName);
            put("event_timestamp", String.valueOf(TimeUtils.getCurrentTime()));
            return put(EventHub.getInstance().eventContext.commonInfo);
        }

        public Builder put(Object obj) {
            Map<String, String> map = getPayloadData(obj);
            payload.getPayloadContainer().putAll(map);
            return this;
        }

        /**
         * Writes without schema filtering; a null value would throw, since the container is a
         * ConcurrentHashMap.
         */
        public Builder put(String key, String value) {
            payload.getPayloadContainer().put(key, value);
            return this;
        }

        public EventPayload build() {
            return payload;
        }

        /**
         * Copies every container entry into the payload's JSONObject for the direct request path;
         * call it before addTrickPlayInfo so the nested segmentation holds the fields.
         */
        public Builder buildAsDirectRequest() {
            Set<String> keys = payload.getPayloadContainer().keySet();

            for (String aKey : keys) {
                try {
                    payload.getPayloadJsonOf(payload).putOpt(aKey, payload.getPayloadContainer().get(aKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * Works on a copy, so the payload container keeps its original string values. Any
         * exception, including a null eventMap after an early constructor return, yields an empty
         * JsonObject.
         */
        public JsonObject buildRetaPayload() {
            ConcurrentHashMap<String, Object> container = payload.getPayloadContainerOf(payload);
            ConcurrentHashMap<String, Object> fromPayload = new ConcurrentHashMap<>(container);

            try {
                for (Map.Entry<String, String> entry : eventMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    // convert number/epoch values to Numbers in logged json
                    if ("number".equals(value) || "epoch".equals(value)) {
                        // For a "number" field, "42" becomes 42L and "4.5" becomes 4.5; "abc" or
                        // an absent key gives null, and the field is dropped from the copy.
                        Number n = toNumeric(container.get(key));
                        if (n != null) {
                            fromPayload.put(key, n);
                        } else {
                            fromPayload.remove(key);
                        }
                    }
                }
                return ErrorLogAndJson.toJsonObject(fromPayload);
            } catch (Exception e) {
                e.printStackTrace();
                return new JsonObject(new HashMap<>());
            }
        }

        /**
         * Numbers pass through unchanged; anything else is parsed from its string form.
         */
        public static Number toNumeric(Object value) {
            if (value == null) {
                return null;
            }

            if (value instanceof Number) {
                return (Number) value;
            }
            return parseNumber(value.toString());
        }

        /**
         * Tries long first so integers keep exact values, then double; "12" gives 12L, "1e3" gives
         * 1000.0, and "" gives null.
         */
        private static Number parseNumber(String value) {
            Number result = null;
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException nfe) {
                // ignore
            }
            if (result == null) {
                try {
                    return Double.parseDouble(value);
                } catch (NumberFormatException nfe) {
                    // ignore
                }
            }
            return result;
        }

        /**
         * Produces {"events":"[{\"key\":<referenceID>,\"segmentation\":{...payload JSON...}}]"} in
         * the direct request map. Unlike trickPlayInfo(), this reads the trick-play array without
         * clearing it.
         */
        public EventPayload addTrickPlayInfo(String referenceID) {
            TrickPlayInfo trickInfo = EventHub.getInstance().trickPlayInfo;
            try {
                payload.getPayloadJsonOf(payload).putOpt("trickplays", trickInfo.getTrickPlayInfoArray().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject refObject = new JSONObject();
            try {
                refObject.putOpt("key", referenceID);
                refObject.putOpt("segmentation",
                        payload.getPayloadJsonOf(payload));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray arrayList = new JSONArray();
            arrayList.put(refObject);

            payload.getDirectRequestPayloadOf(payload).put("events", arrayList.toString());
            return payload;
        }
    }

    /**
     * Static accessors return the instance's live internal collections, so changes made through
     * them affect the payload.
     */
    public static ConcurrentHashMap getPayloadContainerOf(EventPayload eventPayload) {
        return eventPayload.mPayloadContainer;
    }

    public static ConcurrentHashMap getDirectRequestPayloadOf(EventPayload eventPayload) {
        return eventPayload.mDirectRequestPayload;
    }

    public static JSONObject getPayloadJsonOf(EventPayload eventPayload) {
        return eventPayload.mPayloadJSON;
    }
}
