package com.symerex.client.connect.core.epg;

import android.view.LayoutInflater;

/**
 * Interface for control and content of the main program grid area in EPG.
 */
public interface EpgContentControl {
    /**
     * Attaches the widget to its owner and shared config before inflateViews is called.
     */
    void bind(EpgListener epg, EpgGridConfig config);

    /**
     * Initializes the content widget. Must be called once before use.
     */
    void inflateViews(LayoutInflater inflater);

    /**
     * Refreshes the data shown in the content widget.
     */
    void refresh();

    /**
     * Changes the time the content widget is shown at.
     *
     * @param duration focus time in seconds
     */
    void setTime(long duration);
}
