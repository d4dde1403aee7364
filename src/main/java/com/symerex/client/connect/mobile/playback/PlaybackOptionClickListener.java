/*
 * Click listener for one row: it forwards the row's content data and airing-now flag, both
 * captured at bind time, to the row's PlaybackOptionHandler.
 */
package com.symerex.client.connect.mobile.playback;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

public final class PlaybackOptionClickListener implements View.OnClickListener {
    public final PlaybackOptionHandler handler;
    public final ContentData data;
    public final boolean isAiringNow;

    public PlaybackOptionClickListener(PlaybackOptionHandler handler, ContentData data, boolean isAiringNow) {
        this.handler = handler;
        this.data = data;
        this.isAiringNow = isAiringNow;
    }

    @Override
    public final void onClick(View v) {
        handler.onItemClick(data, isAiringNow);
    }
}
