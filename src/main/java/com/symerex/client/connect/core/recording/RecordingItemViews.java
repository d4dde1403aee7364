/*
 * Accessors for the container, date, thumbnail, status, duration and title views of one recording
 * item.
 */
package com.symerex.client.connect.core.recording;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public interface RecordingItemViews {
    RelativeLayout getContainer();

    TextView getDateView();

    ImageView getThumbnailView();

    TextView getStatusView();

    TextView getDurationView();

    TextView title();
}
