package com.symerex.client.connect.core.modules.models;

import rx.Single;

/**
 * Loadable interface.
 */
public interface Loadable<T> extends DataProvider<T> {
    /**
     * Loads data.
     *
     * @return a data model
     */
    Single<T> load();
}
