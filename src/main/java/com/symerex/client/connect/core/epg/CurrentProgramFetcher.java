/*
 * Produces a Single that resolves the program airing on one channel at a given time. get() rounds
 * the time down to a 30-minute slot and builds the lineup value from client config and UX mode. It
 * then asks the guide API for programs from that slot. The legacy observable is converted to
 * RxJava 3, subscribed on the io scheduler and observed on the Android main thread. The result is
 * mapped by ProgramSelector, which picks the covering program or a placeholder starting at the
 * slot.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.TimeUtils;

import app.connect.component.ConnectComponentImpl;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Single;

public final class CurrentProgramFetcher implements Supplier {
    public final EpgRepository repository;
    public final String channelId;
    public final long startTime;
    public final boolean requireReplay;

    public CurrentProgramFetcher(EpgRepository epgRepository, String channelId, long startTime, boolean requireReplay) {
        this.repository = epgRepository;
        this.channelId = channelId;
        this.startTime = startTime;
        this.requireReplay = requireReplay;
    }

    @Override
    public final Object get() {
        String channelId = this.channelId;
        long time = this.startTime;
        boolean requireReplay = this.requireReplay;
        EpgRepository epgRepository = this.repository;
        boolean debugLogging = epgRepository.debugLogging;
        // The clock is read only when debug logging is on; otherwise the start value stays 0 and
        // is never used.
        long currentTimeMillis = debugLogging ? System.currentTimeMillis() : 0L;
        if (debugLogging) {
            EventHub.getInstance().verbose("f0", "[{}] get program data from server for channel id / time: {} / {}  : {} ms", Thread.currentThread().getName(), channelId, Long.valueOf(time), Long.valueOf(System.currentTimeMillis() - currentTimeMillis));
        }
        // Example: a time of 10:47 gives a slot start of 10:30, used both as the request start and
        // as the placeholder start in ProgramSelector.
        long slotStart = TimeUtils.floorToMinutes(30, time);
        String lineup;
        if (OttContentUtilsKt.isLineupEnabled()) {
            int mode = ClientUtils.ZERO;
            lineup = (String) ((ConnectComponentImpl) AppManager.component).getClientConfig().getRaw("lineup");
            // A missing lineup entry in config becomes an empty string, so later code never sees
            // null here.
            if (lineup == null) {
                lineup = "";
            }
        } else {
            lineup = "";
        }
        // In this UX mode the lineup, even when empty, is passed through joinWithLocalLineup
        // before the request.
        if (OttContentUtilsKt.isBte1UxMode()) {
            lineup = OttContentUtilsKt.joinWithLocalLineup(lineup);
        }
        // An empty lineup is sent to the guide API as null rather than as an empty string.
        ObservableSubscribeOn subscribeOn = (ObservableSubscribeOn) hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(epgRepository.guideApi.getPrograms("Current Program", channelId,
                lineup.isEmpty() ? null : lineup, slotStart, 3600L)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        // The map is attached after observeOn, so ProgramSelector runs on the Android main thread.
        ProgramSelector programSelector = new ProgramSelector(time, slotStart, channelId, requireReplay);
        return Single.fromObservable(new ObservableMap<>(subscribeOn, programSelector));
    }
}
