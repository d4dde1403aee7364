package com.symerex.client.connect.core.modules.models;

/** Loads the whole content of a tab in one request. */
public interface DataProvider<T> {
    rx.Single<T> load();
}
