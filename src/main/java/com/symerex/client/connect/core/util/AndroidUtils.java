/*
 * Thin static wrappers, each over a single Android platform call: phone-state permission check,
 * audio track builder, drawable layer sizing, text ellipsizing and audio output device lookup.
 * Each returns or applies the platform result unchanged.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.StaticLayout;
import android.text.TextUtils;

public final class AndroidUtils {
    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int getPhoneStatePermission(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
    }

    public static AudioTrack.Builder newAudioTrackBuilder() {
        return new AudioTrack.Builder();
    }

    /**
     * Always resizes the layer at index 1, the drawable's second layer, whatever the drawable
     * holds.
     */
    public static void setLayerSize(LayerDrawable layerDrawable, int w, int h) {
        layerDrawable.setLayerSize(1, w, h);
    }

    public static void setEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt ellipsize) {
        builder.setEllipsize(ellipsize);
    }

    public static AudioDeviceInfo[] getOutputDevices(AudioManager audioManager) {
        return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
    }

}
