/*
 * Holds one Func1 class used for several unrelated mappings, picked by the kind number given with
 * the payload. Kind 0 groups a page of program search results into EpgWindow batches for the
 * program loader, keeping the open window on the fetcher between pages. Kind 1 wraps a location
 * check in a Single, kind 2 applies a stream counter response to a vendor stream session, and any
 * other kind tests a module section for null. The payload is cast to the type its kind expects, so
 * a wrong pairing fails with a ClassCastException.
 */
package epg;

import android.location.Location;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ProviderCallback;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import com.symerex.platform.core.dto.StreamCounterResponse;

import app.support.utils.TimeFormatter;

import stream.session.VendorStreamSession;

import com.symerex.client.connect.core.media.streammanager.StreamSession;

import com.symerex.client.connect.core.modules.models.AbstractModulesModel;

import tilelist.ModuleSection;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.internal.operators.EmptyObservableHolder;
import rx.internal.operators.OnSubscribeFromIterable;
import rx.Single;

import rx.functions.Func1;

public final class ContentWindowMapper implements Func1 {
    public final int kind;
    public final Object payload;

    public ContentWindowMapper(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override // rx.functions.Func1
    public final Object call(Object obj) {
        switch (this.kind) {
            case 0:
                ProgramBatchLoader.WindowFetcher windowFetcher = (ProgramBatchLoader.WindowFetcher) this.payload;
                List<ContentData> list = (List) obj;
                windowFetcher.getClass();
                // An empty page emits nothing and leaves any open window untouched for the next
                // page.
                if (StringUtils.isEmpty(list)) {
                    return Observable.empty();
                }
                ArrayList arrayList = new ArrayList();
                if (windowFetcher.window == null) {
                    // The first window starts at the later of the first program's rounded start
                    // and the request start: with a rounded start of 36000 and a request start of
                    // 37800, it starts at 37800.
                    windowFetcher.window = new EpgWindow(Math.max(TimeUtils.roundDownToMinutes(30, (long) list.get(0).programData.start_time), windowFetcher.request.startTime));
                }
                for (ContentData contentData : list) {
                    // The special branch is taken only when the open window begins at the loader's
                    // timeslice start and the program overlaps that window; every other program
                    // goes through the start time checks below.
                    if (windowFetcher.window.startSeconds != windowFetcher.getLoader().timesliceStart || !(contentData.programData.end_time > windowFetcher.window.startSeconds && windowFetcher.window.startSeconds + windowFetcher.window.durationSeconds > contentData.programData.start_time)) {
                        // Programs that start before the current request's start time are skipped.
                        if (contentData.programData.start_time < windowFetcher.request.startTime) {
                            continue;
                        } else if (TimeFormatter.isInRange(contentData.programData.start_time, windowFetcher.window.startSeconds, windowFetcher.window.startSeconds + windowFetcher.window.durationSeconds)) {
                            windowFetcher.window.entries.add(contentData);
                        } else {
                            // A program outside the open window closes it: a window with entries
                            // is emitted, and a new one is opened at the program's rounded start
                            // time holding this program.
                            if (windowFetcher.window != null && !windowFetcher.window.entries.isEmpty()) {
                                arrayList.add(windowFetcher.window);
                            }
                            windowFetcher.window = new EpgWindow(TimeUtils.roundDownToMinutes(30, (long) contentData.programData.start_time));
                            windowFetcher.window.entries.add(contentData);
                        }
                    } else {
                        // The first window only keeps programs that have not ended yet.
                        if (contentData.programData.end_time > TimeUtils.nowSeconds()) {
                            windowFetcher.window.entries.add(contentData);
                        }
                    }
                }
                // The last window is emitted only when the data source has no more pages;
                // otherwise it stays open on the fetcher so the next page can keep filling it.
                if (!windowFetcher.request.dataSource.isMoreAvailable() && windowFetcher.window != null && !windowFetcher.window.entries.isEmpty()) {
                    arrayList.add(windowFetcher.window);
                    windowFetcher.window = null;
                }
                // The finished windows are emitted one by one from the list.
                return Observable.unsafeCreate(new OnSubscribeFromIterable(arrayList));
            case 1:
                LocationChecker locationChecker = (LocationChecker) this.payload;
                Location location = (Location) obj;
                int i = LocationChecker.defaultValue;
                locationChecker.getClass();
                // Builds a Single around a ProviderCallback of kind 1 for the checker and
                // location.
                return Single.create(new ProviderCallback(1, locationChecker, location));
            case 2:
                VendorStreamSession streamSessionManager2 = (VendorStreamSession) this.payload;
                StreamCounterResponse streamCounterResponse = (StreamCounterResponse) obj;
                streamSessionManager2.getClass();
                EventHub.getInstance().debug("SymerexStreamSession", "Success response, new keep_alive_time == {}", streamCounterResponse.getKeepAliveTime());
                // A keep-alive time above zero becomes the session timeout; zero or a negative
                // value falls back to 180000.
                streamSessionManager2.timeout = streamCounterResponse.getKeepAliveTime().longValue() > 0 ? streamCounterResponse.getKeepAliveTime().longValue() : 180000;
                // The key is replaced only when the response has an encryption object whose key
                // has text and differs from the current streamId.
                if (!(streamCounterResponse.getAtsUrlEncryption() == null || !StringUtils.hasText(streamCounterResponse.getAtsUrlEncryption().getKey()) || streamCounterResponse.getAtsUrlEncryption().getKey().equals(streamSessionManager2.streamId))) {
                    EventHub.getInstance().debug("SymerexStreamSession", "ATS URL encryption key received, updated the existing key");
                    streamSessionManager2.streamId = streamCounterResponse.getAtsUrlEncryption().getKey();
                }
                // The status always carries the session's streamId as it stands after the update
                // above.
                return rx.Single.just(new StreamSession.StreamSessionStatus.SuccessStatus(streamSessionManager2.streamId));
            default:
                AbstractModulesModel abstractModulesModel = (AbstractModulesModel) this.payload;
                ModuleSection moduleSection = (ModuleSection) obj;
                String tag = AbstractModulesModel.TAG;
                abstractModulesModel.getClass();
                // The result works as a filter: a null section gives false, any other section is
                // logged and gives true.
                if (moduleSection == null) {
                    return Boolean.FALSE;
                }
                abstractModulesModel.log.debug(AbstractModulesModel.TAG, " >>> EMIT: " + moduleSection, new Object[0]);
                return Boolean.TRUE;
        }
    }
}
