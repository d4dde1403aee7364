package com.symerex.client.connect.core.media.playback;

import android.content.Context;
import android.media.AudioDeviceCallback;

import com.symerex.client.connect.core.util.HDMIListener;

/**
 * HDMI listener of one player: keeps the context it was registered with and the audio device
 * callback to unregister when the player is released.
 */
public class PlaybackHDMIListener extends HDMIListener {
    public final Context context;
    public AudioDeviceCallback audioDeviceCallback;

    public PlaybackHDMIListener(Context context) {
        this.context = context;
    }

    public final void release() {
        audioDeviceCallback = null;
        reset();
    }
}
