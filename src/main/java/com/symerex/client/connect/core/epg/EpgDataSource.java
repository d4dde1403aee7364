package com.symerex.client.connect.core.epg;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/**
 * Provides the channel and program data used in the EPG.
 */
public interface EpgDataSource {
    /**
     * Empty marker with no methods.
     */
    interface EpgDataSourceMarker {
        // Marker Interface
    }

    /**
     * Handles the filter selection
     *
     * @param ChannelSelection Selected filter object
     */
    void applySelection(ChannelSelection ChannelSelection);

    /**
     * Clears all programs that have been presented by the store.
     */
    void clearPrograms();

    /**
     * Gets the observable for the program data.
     */
    Observable<List<EpgChannel>> getProgramSource();

    /**
     * Sets the listener that will get notified with program loading events.
     */
    void setListener(EpgViewModel.ListenerHolder listener);
}
