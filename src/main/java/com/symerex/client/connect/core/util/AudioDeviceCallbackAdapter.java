package com.symerex.client.connect.core.util;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/**
 * From API 23 on, follows HDMI audio outputs for the listener in place of the HDMI audio plug
 * broadcast: an HDMI output added marks HDMI plugged, one removed marks it unplugged.
 */
public final class AudioDeviceCallbackAdapter extends AudioDeviceCallback {
    public final HDMIListener listener;

    public AudioDeviceCallbackAdapter(HDMIListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        if (hasHdmi(addedDevices)) {
            listener.hdmiPlugged = true;
            listener.notifyCallback();
        }
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        if (hasHdmi(removedDevices)) {
            listener.hdmiPlugged = false;
            listener.notifyCallback();
        }
    }

    private static boolean hasHdmi(AudioDeviceInfo[] devices) {
        for (AudioDeviceInfo device : devices) {
            if (device.getType() == AudioDeviceInfo.TYPE_HDMI) {
                return true;
            }
        }
        return false;
    }
}
