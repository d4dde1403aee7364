package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.log.EventHub;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The guide's view model: hands viewport selections to the data source and keeps the programs
 * loaded per channel. Loaded program blocks reach the screen through the holder's listener.
 */
public class EpgViewModel {
    public final EpgGridConfig loaderConfig;
    public final EpgDataSource dataSource;
    public final EpgDmaManager dmaManager;
    public final EventHub log = EventHub.getInstance();
    public final ListenerHolder holder = new ListenerHolder();
    public final LinkedList<ChannelInfo> cachedPrograms = new LinkedList<>();
    public final List<EpgChannel> channels = new ArrayList<>();

    public EpgViewModel(EpgGridConfig loaderConfig, EpgDataSource dataSource, EpgDmaManager dmaManager) {
        this.loaderConfig = loaderConfig;
        this.dataSource = dataSource;
        this.dmaManager = dmaManager;
    }

    /** Receives the changes of the loaded programs. */
    public interface ViewModelListener {
    }

    /** Ties the data source's loading events to this model and its current listener. */
    public final class ListenerHolder {
        public final EpgViewModel owner = EpgViewModel.this;
        public ViewModelListener listener;
    }

    /**
     * Hands a viewport to the data source once the guide has posted the holder to it (ChannelListLoadCallback attaches
     * the guide's listener, then posts the holder). The data source takes each viewport once and merges the batches it
     * loads for it only into a posted holder, so a viewport given earlier (the Live page shown while its channels load)
     * would load them for no one and leave the grid TBA; the rows report their viewport again once laid out.
     */
    public void applySelection(ChannelSelection selection) {
        if (holder.listener != null) {
            dataSource.applySelection(selection);
        }
    }

    /** Forgets the loaded programs here and in the data source. */
    public void clearPrograms() {
        cachedPrograms.clear();
        dataSource.clearPrograms();
    }
}
