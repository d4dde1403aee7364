/*
 * Holds the same arguments as RecordingResumeRunnable but passes them to subscribeRecordingAction
 * instead of runRecordingAction. It keeps the completable, error consumer, completion action,
 * listener and action id so that one recording action can be subscribed again later with identical
 * inputs. The call order differs from the constructor order, so a change to either signature must
 * be matched here.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

import functions.AdTask;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.Completable;

public final class RecordingRetryRunnable implements AdTask {
    public final int actionId;
    public final ContentData contentData;
    public final RecordingListener listener;
    public final Completable completableSource;
    public final io.reactivex.rxjava3.functions.Action adTask;
    public final Consumer consumerBase;
    public final RecordingActionManager handler;

    public RecordingRetryRunnable(int i, ContentData contentData, RecordingListener recordingListener, RecordingActionManager recordingActionManager, Completable completableSource, io.reactivex.rxjava3.functions.Action adTask, Consumer consumerBase) {
        this.actionId = i;
        this.contentData = contentData;
        this.listener = recordingListener;
        this.handler = recordingActionManager;
        this.completableSource = completableSource;
        this.consumerBase = consumerBase;
        this.adTask = adTask;
    }

    @Override
    public final void run() {
        this.handler.subscribeRecordingAction(this.contentData, this.completableSource, this.consumerBase, this.adTask, this.listener, this.actionId);
    }
}
