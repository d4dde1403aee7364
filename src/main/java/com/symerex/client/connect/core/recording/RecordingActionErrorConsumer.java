/*
 * Handles the error of a recording action. If a listener is present, it first reports the action
 * id as failed, then passes the throwable to RecordingActionManager.handleRecordingError. That
 * call gets a RecordingResumeRunnable built from the same action id, content, listener,
 * completable, fallback action and nested consumer, so the manager can run the same action again
 * through runRecordingAction. Unlike RecordingErrorConsumer, it passes null as the third argument.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

import functions.AdTask;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.Completable;

public final class RecordingActionErrorConsumer implements Consumer {
    public final RecordingListener listener;
    public final ContentData contentData;
    public final Completable userRecordingCallback;
    public final io.reactivex.rxjava3.functions.Action errorFallbackTask;
    public final RecordingActionManager handler;
    public final int actionId;
    public final Consumer nestedHandler;

    /**
     * The parameter i becomes actionId, which is the value the listener and the resume runnable
     * receive.
     */
    public RecordingActionErrorConsumer(int i, ContentData contentData, RecordingListener recordingListener, RecordingActionManager recordingActionManager, Completable userRecordingCallback, io.reactivex.rxjava3.functions.Action errorFallbackTask, Consumer nestedHandler) {
        this.handler = recordingActionManager;
        this.listener = recordingListener;
        this.actionId = i;
        this.contentData = contentData;
        this.userRecordingCallback = userRecordingCallback;
        this.nestedHandler = nestedHandler;
        this.errorFallbackTask = errorFallbackTask;
    }

    @Override
    public final void accept(Object obj) {
        RecordingListener recordingListener = this.listener;
        int i = this.actionId;
        ContentData contentData = this.contentData;
        Completable completableSource = this.userRecordingCallback;
        Consumer consumerBase = this.nestedHandler;
        io.reactivex.rxjava3.functions.Action adTask = this.errorFallbackTask;
        // The value is cast without a check, so anything other than a Throwable raises
        // ClassCastException.
        Throwable throwable = (Throwable) obj;
        RecordingActionManager recordingActionManager = this.handler;
        if (recordingListener != null) {
            recordingListener.onRecordingStateChanged(i, false);
        }
        // The resume runnable is built at error time, so each failure gets its own runnable with
        // the stored arguments unchanged.
        recordingActionManager.handleRecordingError(throwable, new RecordingResumeRunnable(i, contentData, recordingListener, recordingActionManager, completableSource, adTask, consumerBase), null);
    }
}
