package api;

import app.sections.DataSourceSection;

import com.symerex.client.connect.core.datasources.ContentData;

import hu.akarnokd.rxjava3.interop.RxJavaInterop;
import io.reactivex.rxjava3.core.BackpressureStrategy;

import rx.Observable;
import rx.functions.Func0;

/**
 * Deferred start of a load for an rx1 stream; kind 1 loads the items of a DataSourceSection from
 * its data source with the section's key.
 */
public final class Api1Retrofit implements Func0<Observable<ContentData>> {
    public final Object target;
    public final int kind;

    public Api1Retrofit(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Observable<ContentData> call() {
        DataSourceSection section = (DataSourceSection) target;
        return RxJavaInterop.toV1Observable(section.source.load(section.key), BackpressureStrategy.BUFFER);
    }
}
