/*
 * Callbacks through which a recordings screen receives loaded recordings, refresh state, messages
 * and errors, and is told to hide.
 */
package com.symerex.client.connect.mobile.recordings;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

public interface RecordingsView {

    void onRecordingsLoaded(List<ContentData> data);

    void setRefreshing(boolean refreshing);

    void hide();

    void showMessage(String errorMessage);

    void onError(Throwable throwable);
}
