/*
 * Reacts to focus changes on a channel row's info view by writing the focus state and channel id
 * into the adapter's callbacks, which it casts to EpgContentView. On devices other than Fire TV it
 * also dismisses the fragment's focus overlay and hides the fragment's view tree from
 * accessibility services. It then forwards the change to the fragment's channel focus callback, if
 * one is set, and records the row position last.
 */
package com.symerex.client.connect.core.epg;

import android.view.View;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.DeviceType;

/**
 * Listener for EPG channel row focus changes.
 */
public final class EpgFocusListener implements View.OnFocusChangeListener {
    public final EpgRowAdapter adapter;
    public final EpgRowAdapter.RowViewHolder holder;

    public EpgFocusListener(EpgRowAdapter adapter, EpgRowAdapter.RowViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        EpgRowAdapter adapter = this.adapter;
        EpgChannel channel = this.holder.channel;
        // This is the holder's layout position, which in looped mode is the raw adapter position
        // rather than the channel's index in the list; holder.rowIndex holds that index.
        int pos = this.holder.getLayoutPosition();

        // Both casts expect the adapter callbacks to be an EpgContentView whose presenter is an
        // EpgFragment; any other type fails with a ClassCastException.
        EpgContentView target = (EpgContentView) adapter.callbacks;
        target.focusLocked = hasFocus;
        target.focusedChannelId = channel.channelId;
        EpgFragment fragment = (EpgFragment) target.presenter;
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            fragment.dismissFocusOverlay();
            View root = fragment.getView();
            if (root != null) {
                // Hide the fragment's views from accessibility services
                root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
        // Notify parent of selected channel.
        EpgFragment.ChannelFocusCallback callback = fragment.channelFocusCallback;
        if (callback != null) {
            callback.onChannelFocusChanged(channel, hasFocus);
        }
        target.lastFocusedPosition = pos;
    }

}
