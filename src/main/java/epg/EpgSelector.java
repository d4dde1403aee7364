/*
 * Rx Func1 that applies one of three mappings to its input, using capturedValue as the second
 * operand. Case 1 keeps the season contents that are in the user's DMA. Case 2 picks the first
 * channel whose live program is playable and not parentally locked. Any other value maps an error
 * through mapError with an Integer code.
 */
package epg;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.models.EpisodeGroups;
import com.symerex.client.connect.core.models.SeasonDataSource;
import com.symerex.client.connect.tv.playback.ChannelSelector;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.diagcodes.MobiCallAdapterFactoriesKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.connect.component.ConnectComponentImpl;

import app.parental3.ParentalControls;
// Shared function object; switch_field selects which mapping is applied.
public final class EpgSelector implements rx.functions.Func1 {
    public final int switch_field;
    /**
     * Its type depends on switch_field: SeasonDataSource for 1, a List of EpgChannel for 2, and an
     * Integer otherwise. A mismatch fails with ClassCastException.
     */
    public final java.lang.Object capturedValue;

    public EpgSelector(java.lang.Object o, int i) {
        this.switch_field = i;
        this.capturedValue = o;
    }

    @Override
    public final Object call(java.lang.Object obj) {
        switch (this.switch_field) {
            case 1: {
                SeasonDataSource dataSource = (SeasonDataSource) this.capturedValue;
                List contents = (List) obj;
                EpgDmaManager manager = ((ConnectComponentImpl) AppManager.appDependencies).getEpgDmaManager();
                ArrayList filtered = new ArrayList<>();
                for (ContentData data : (List<ContentData>) contents) {
                    // The DMA test uses the data source's loaded cache, and kept items stay in
                    // input order.
                    if (manager.isInDma(data, dataSource.loadedCache)) {
                        filtered.add(data);
                    }
                }
                // Kept items go in the first list; the second list is always empty.
                return new EpisodeGroups(filtered, Collections.emptyList());
            }
            case 2: {
                Iterator iterator;
                List programs = (List) this.capturedValue;
                List list = (List) obj;
                int i = ChannelSelector.DEFAULT_VALUE;
                Map hashMap = new HashMap();
                iterator = list.iterator();
                // The first pass indexes live programs by channel id; if two live programs share a
                // channel, the later one wins.
                while (iterator.hasNext()) {
                    ProgramData program = (ProgramData) iterator.next();
                    if (ContentDataFactory.fromProgram(program).isLiveProgram()) {
                        hashMap.put(program.channel_id, program);
                    }
                }
                iterator = programs.iterator();
                // The second pass walks channels in captured order, so the first qualifying
                // channel wins. For example, with channels A and B where A's live program is
                // locked and B's is not, B is returned.
                while (iterator.hasNext()) {
                    EpgChannel epgChannel = (EpgChannel) iterator.next();
                    ProgramData program2 = (ProgramData) hashMap.get(epgChannel.channelId);
                    if (program2 != null && !ParentalControls.isParentalLocked(ContentDataFactory.fromProgram(program2)) && ChannelSelector.isChannelPlayable(epgChannel)) {
                        return rx.Single.just(epgChannel);
                    }
                }
                // When no channel qualifies, the result is a Single of null rather than an error.
                return rx.Single.just(null);
            }
            default:
                return MobiCallAdapterFactoriesKt.mapError((Integer) this.capturedValue, (Throwable) obj);
        }
    }
}
