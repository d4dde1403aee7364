/*
 * Describes media limits for one network type. The no-argument constructor sets the DEFAULT
 * network type and no limits. The string constructor starts from those values, then walks every
 * key of the parsed object and overrides the field for each recognised tag. Keys are matched
 * case-insensitively, but values are fetched with the exact tag spelling. A key written in a
 * different case therefore reaches its branch, the lookup throws, and the warning at the bottom
 * logs it before the loop continues with the next key.
 */
package app.veltalix;

import android.util.Log;

import com.symerex.client.util.NetworkType;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media limits that apply to one network type, parsed from a JSON object.
 * A key with bad data is logged and skipped.
 */
public final class VeltaLixConstraint {
    public NetworkType networkType;
    /**
     * Holds the MaxBR value multiplied by 1000. Integer.MAX_VALUE means no limit was given.
     */
    public int maxBitrate;
    public int maxVideoWidth;
    public int maxVideoHeight;
    /**
     * Filled only from the AllowedVideoCodecsRegex array, in array order.
     */
    public final ArrayList allowedVideoCodecsRegex;
    /**
     * Stays null unless the AllowedVariants key is present.
     */
    public String allowedVariants;

    public VeltaLixConstraint() {
        networkType = NetworkType.DEFAULT;
        maxBitrate = Integer.MAX_VALUE;
        maxVideoWidth = Integer.MAX_VALUE;
        maxVideoHeight = Integer.MAX_VALUE;
        allowedVideoCodecsRegex = new ArrayList();
        allowedVariants = null;
    }

    /**
     * Invalid JSON returns early with the defaults already set by this().
     */
    public VeltaLixConstraint(String constraint) {
        this();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(constraint);
        } catch (JSONException jsonexception) {
            return;
        }

        final Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            final String key = (String) iterator.next();
            try {
                if (key.equalsIgnoreCase(TAG_MAX_BITRATE)) {
                    // Scaled by 1000, so 4500 becomes 4,500,000. Values above 2147483 overflow int
                    // and wrap around.
                    final int intValue = jsonObject.getInt(TAG_MAX_BITRATE) * 1000;
                    final boolean zero = intValue == 0;
                    // A value of 0 keeps the Integer.MAX_VALUE default instead of setting a zero
                    // limit.
                    if (!zero) {
                        maxBitrate = intValue;
                    }
                } else if (key.equalsIgnoreCase(TAG_MAX_VW)) {
                    maxVideoWidth = jsonObject.getInt(TAG_MAX_VW);

                } else if (key.equalsIgnoreCase(TAG_MAX_VH)) {
                    maxVideoHeight = jsonObject.getInt(TAG_MAX_VH);

                } else if (key.equalsIgnoreCase(TAG_AUDIO_CODEC)) {
                    // Here and for sample rate and channels, the value is only read, so a value of
                    // the wrong type is logged. No field is assigned.
                    jsonObject.getString(TAG_AUDIO_CODEC);

                } else if (key.equalsIgnoreCase(TAG_VIDEO_CODEC_REGEX)) {
                    // getJSONArray throws when the value is not an array, and the outer catch logs
                    // that case.
                    final JSONArray jsonArray = jsonObject.getJSONArray(TAG_VIDEO_CODEC_REGEX);
                    if (jsonArray == null) {
                        continue;
                    }
                    // The inner catch keeps any patterns added before an element that fails.
                    try {
                        for (int idx = 0; idx < jsonArray.length(); ++idx) {
                            allowedVideoCodecsRegex.add(jsonArray.getString(idx));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "setAllowedVideoCodecsRegex error: " + e.getMessage());
                    }
                } else if (key.equalsIgnoreCase(TAG_AUDIO_SAMPLE_RATE)) {
                    jsonObject.getInt(TAG_AUDIO_SAMPLE_RATE);

                } else if (key.equalsIgnoreCase(TAG_AUDIO_CHANNELS)) {
                    jsonObject.getInt(TAG_AUDIO_CHANNELS);

                } else if (key.equalsIgnoreCase(TAG_ALLOWED_VARIANTS)) {
                    allowedVariants = jsonObject.getString(TAG_ALLOWED_VARIANTS);

                } else if (key.equalsIgnoreCase(TAG_NETWORK_TYPE)) {
                    final String netType = jsonObject.getString(TAG_NETWORK_TYPE);
                    // Compared case-insensitively with each constant's toString. An unrecognised
                    // string leaves networkType unchanged, which is DEFAULT unless an earlier key
                    // set it.
                    if (netType.equalsIgnoreCase(NetworkType.CDMA.toString())) {
                        networkType = NetworkType.CDMA;
                    } else if (netType.equalsIgnoreCase(NetworkType.WIFI.toString())) {
                        networkType = NetworkType.WIFI;
                    } else if (netType.equalsIgnoreCase(NetworkType.WIMAX.toString())) {
                        networkType = NetworkType.WIMAX;
                    } else if (netType.equalsIgnoreCase(NetworkType.LTE.toString())) {
                        networkType = NetworkType.LTE;
                    } else if (netType.equalsIgnoreCase(NetworkType.GSM.toString())) {
                        networkType = NetworkType.GSM;
                    } else if (netType.equalsIgnoreCase(NetworkType.ETH.toString())){
                        networkType = NetworkType.ETH;
                    } else if (netType.equalsIgnoreCase(NetworkType.DEFAULT.toString())) {
                        networkType = NetworkType.DEFAULT;
                    }
                }
            } catch (final JSONException e) {
                Log.w(TAG, "wrong data in constraint " + e.getMessage());
            }
        }
    }

    private static final String TAG = "Media Policy Constraint";
    private static final String TAG_MAX_BITRATE = "MaxBR";
    private static final String TAG_MAX_VW = "MaxVideoWidth";
    private static final String TAG_MAX_VH = "MaxVideoHeight";
    private static final String TAG_AUDIO_CODEC = "AllowedAudioCodecs";
    private static final String TAG_VIDEO_CODEC_REGEX = "AllowedVideoCodecsRegex";
    private static final String TAG_ALLOWED_VARIANTS = "AllowedVariants";
    private static final String TAG_NETWORK_TYPE = "NetworkType";
    private static final String TAG_AUDIO_SAMPLE_RATE = "MaxAudioSampleRate";
    private static final String TAG_AUDIO_CHANNELS = "MaxAudioChannels";
}
