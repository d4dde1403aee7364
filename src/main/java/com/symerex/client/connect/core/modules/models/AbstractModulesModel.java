package com.symerex.client.connect.core.modules.models;

import java.util.ArrayList;
import java.util.List;

import com.symerex.client.connect.core.log.EventHub;

import epg.ContentWindowMapper;

import rx.Observable;
import rx.Single;
import rx.schedulers.Schedulers;

import tilelist.ModuleSection;

/**
 * Abstract Modules Model to load modules and return, load as simple.
 */
public abstract class AbstractModulesModel implements ModulesLoader, Loadable<List<ModuleSection>> {
    public static final String TAG = TilesAggregatorModuleModel.class.getName();
    public final EventHub log = EventHub.getInstance();

    public AbstractModulesModel() {
        new ArrayList<>();
    }

    @Override
    public final Single<List<ModuleSection>> load() {
        // Passes no ids, so fetchModules receives an empty array. Subclasses decide what an empty
        // request yields.
        return loadModules().toList().toSingle();
    }

    @Override
    public final Observable<ModuleSection> loadModules(String... moduleIds) {
        log.debug(TAG, "Loading Modules...");
        // The log line is written when the stream is built, so it appears even if the returned
        // stream is never subscribed.
        return fetchModules(moduleIds).subscribeOn(Schedulers.io()).filter(new ContentWindowMapper(this, 3));
    }

    /**
     * Fetches the modules by module ids.
     * @param moduleIds module ids.
     * @return Observable modules.
     */
    public abstract Observable<ModuleSection> fetchModules(String... moduleIds);
}
