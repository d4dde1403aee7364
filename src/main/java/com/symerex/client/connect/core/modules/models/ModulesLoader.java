package com.symerex.client.connect.core.modules.models;

import rx.Observable;
import tilelist.ModuleSection;

/**
 * ModulesLoader Interface.
 */
public interface ModulesLoader {
    /**
     * Load modules by ids.
     *
     * @param moduleIds module ids.
     * @return module sections.
     */
    Observable<ModuleSection> loadModules(String... moduleIds);
}
