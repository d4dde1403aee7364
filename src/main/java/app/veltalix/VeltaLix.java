/*
 * Holds adaptive-streaming settings for playback: buffer limits, bandwidth shift thresholds,
 * frame-drop limits, preferred video MIME types and a list of per-network media constraints. Each
 * setter parses one JSON string and overwrites matching public fields in key order, so a
 * JSONException leaves fields read before the failing key updated and later ones unchanged.
 * setVeltaLixConstraints appends constraints, selectConstraint chooses one for the current
 * network, and getConstraint falls back to the shared default when none is chosen. Constraints
 * must be loaded before selectConstraint runs, or selection sees an empty list and picks the
 * default.
 */
package app.veltalix;

import android.os.Build;
import android.util.Log;

import com.symerex.client.util.NetworkType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VeltaLix {
    /**
     * Static and shared by every instance; built by the no-argument constructor, so it has the
     * DEFAULT network type and Integer.MAX_VALUE for bitrate, width and height.
     */
    public static final VeltaLixConstraint DEFAULT_CONSTRAINT = new VeltaLixConstraint();
    /**
     * The initial values below stay in effect until the matching setter parses a config that
     * contains their keys.
     */
    public int minBufferShiftUpMs = 10000;
    public int maxBufferShiftDownMs = 25000;
    public int bandwidthFractionPercentage = 75;
    public int initBufferMs = 2500;
    public int initReBufferMs = 5000;
    public int minBufferMs = 15000;
    public int maxBufferMs = 40000;
    public int maxFrameDrop = 150;
    public long frameDropDetectionPeriodMs = 300000L;
    public boolean autoBitrateEnabled = true;
    public boolean debugEnabled = false;
    public boolean lowLatencyEnabled = false;
    /**
     * setVideoMimeTypePreferences only appends to this list, so calling it twice keeps both sets
     * in order.
     */
    public final ArrayList videoMimeTypes = new ArrayList();
    public float maxBandwidthLimit = Float.MAX_VALUE;
    public final ArrayList constraints = new ArrayList();
    public VeltaLixConstraint selectedConstraint;

    public VeltaLix() {
    }

    /**
     * Returns at once on null. Otherwise it parses a JSON array of objects, each keyed by the
     * literal string "Build.MANUFACTURER:Build.MODEL:Build.HARDWARE", compares that value
     * case-insensitively with this device's manufacturer:model:hardware, and reads AdjustValueMs
     * from a matching entry. Any exception, such as malformed JSON or a missing key, ends the loop
     * silently.
     */
    public static void applyDeviceAdjustment(final String policyDeviceSpecific) {
        if (policyDeviceSpecific == null) {
            return;
        }
        try {
            // Joins three android.os.Build fields with colons, for example "Maker:Model:board".
            final String deviceInfo = Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.HARDWARE;
            final boolean isAmazonFireTV = deviceInfo.equalsIgnoreCase("Amazon:AFTS:mt8173");

            final JSONArray jsonArray = new JSONArray(policyDeviceSpecific);
            for (int i = 0; i < jsonArray.length(); i++) {
                final String deviceInfoMapTemplate = jsonArray.getJSONObject(i).getString("Build.MANUFACTURER:Build.MODEL:Build.HARDWARE");
                if (deviceInfoMapTemplate.equalsIgnoreCase(Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.HARDWARE)) {
                    final long longValue = jsonArray.getJSONObject(i).getLong("AdjustValueMs");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Never returns null, because selectConstraint can leave selectedConstraint null when there is
     * no exact match and no DEFAULT entry.
     */
    public VeltaLixConstraint getConstraint() {
        return this.selectedConstraint == null ? DEFAULT_CONSTRAINT : this.selectedConstraint;
    }

    /**
     * MaxInitBitrate, MinBufferShiftUpMs and MaxBufferShiftDownMs are required and are read in
     * that order. For example, JSON without MaxBufferShiftDownMs updates minBufferShiftUpMs but
     * keeps the old maxBufferShiftDownMs. BandwidthFractionPercentage is optional and falls back
     * to 75.
     */
    public void setBandwidthAdaptionConfig(final String strJSON) {
        try {
            final JSONObject jsonObject = new JSONObject(strJSON);
            // getInt throws when this key is absent, so it must be present even though no field is
            // assigned from it.
            final int maxInitBR = jsonObject.getInt("MaxInitBitrate");
            this.minBufferShiftUpMs = jsonObject.getInt("MinBufferShiftUpMs");
            this.maxBufferShiftDownMs = jsonObject.getInt("MaxBufferShiftDownMs");
            this.bandwidthFractionPercentage = jsonObject.optInt("BandwidthFractionPercentage", 75);
        } catch (final JSONException e) {
            Log.w("b", "setBandwidthAdaptionConfig failed: "+ e.getMessage());
        }
    }

    /**
     * Each element must be an object whose "Constraint" value is itself a JSON string. Constraints
     * parsed before a failing element stay in the list, and a second call appends more constraints
     * without removing the existing ones.
     */
    public void setVeltaLixConstraints(final String strJSON) {
        try {
            final JSONArray jsonArray = new JSONArray(strJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // If the nested string is not valid JSON, the constructor keeps its defaults, and
                // that unlimited DEFAULT constraint is still added.
                final VeltaLixConstraint constraint = new VeltaLixConstraint(jsonObject.getString("Constraint"));
                this.constraints.add(constraint);
            }
        } catch (final JSONException e) {
            Log.w("b", "wrong media policy constraints: " + e.getMessage());
        }
    }

    /**
     * Both keys are required. If only MaxFrameDropAllowed is present, maxFrameDrop changes and the
     * detection period keeps its previous value.
     */
    public void setFrameDropConfig(final String strJSON) {
        try {

            final JSONObject jsonObject = new JSONObject(strJSON);
            this.maxFrameDrop = jsonObject.getInt("MaxFrameDropAllowed");
            this.frameDropDetectionPeriodMs = jsonObject.getLong("FrameDropDetectionPeriodMs");
        } catch (final JSONException e) {
            Log.w("b", "setBandwidthAdaptionConfig failed: "+ e.getMessage());
        }
    }

    /**
     * Keys are read in the order Init, InitRe, Min, Max. The first missing or non-integer key
     * stops the rest.
     */
    public void setMediaBufferLimits(final String strJSON) {
        try {
            final JSONObject jsonObject = new JSONObject(strJSON);
            this.initBufferMs = jsonObject.getInt("Init");
            this.initReBufferMs = jsonObject.getInt("InitRe");
            this.minBufferMs = jsonObject.getInt("Min");
            this.maxBufferMs = jsonObject.getInt("Max");
        } catch (final JSONException e) {
            Log.w("b", "setMediaBufferLimits failed: "+ e.getMessage());
        }
    }

    public void setVideoMimeTypePreferences(final JSONArray jsonArray) {
        // A null array leaves the list untouched. An element that getString rejects stops the
        // loop, and strings appended before it remain.
        if (jsonArray == null) return;
        int idx = 0;
        try {
            while (idx < jsonArray.length()) {
                this.videoMimeTypes.add(jsonArray.getString(idx));
                ++idx;
            }
        } catch (JSONException e) {
            Log.e("b", "setVideoMimeTypePreferences failed: " + e.getMessage());
        }
    }

    // Picks the first constraint for the network type, else the first DEFAULT one.
    public void selectConstraint(final NetworkType networkType) {
        // With no loaded constraints the shared default is chosen directly rather than left null.
        if(this.constraints.size() < 1) {
            selectedConstraint = DEFAULT_CONSTRAINT;
            return;
        }

        VeltaLixConstraint constraint = null;
        for (Iterator ic = constraints.iterator(); ic.hasNext();) {
            final VeltaLixConstraint c = (VeltaLixConstraint)ic.next();
            // Uses reference equality on the NetworkType values.
            if (c.networkType == networkType) {
                constraint = c;
                break;
            }
        }
        this.selectedConstraint = constraint;

        // Runs only when there is no exact match. With [WIFI, DEFAULT] and an LTE network, the
        // DEFAULT entry is picked. With only [WIFI], constraint stays null and getConstraint later
        // returns DEFAULT_CONSTRAINT.
        if (this.selectedConstraint == null)
            for (Iterator ic = constraints.iterator(); ic.hasNext();) {
                final VeltaLixConstraint c = (VeltaLixConstraint)ic.next();
                if (c.networkType == NetworkType.DEFAULT) {
                    constraint = c;
                    break;
                }
            }
        this.selectedConstraint = constraint;
    }
}
