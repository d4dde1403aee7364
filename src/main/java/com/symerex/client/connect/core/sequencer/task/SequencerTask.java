package com.symerex.client.connect.core.sequencer.task;

import android.content.Context;

/**
 * A startup or login step that works with the application context.
 */
public abstract class SequencerTask extends BaseSequencerTask {

    public interface Callback extends BaseSequencerTask.Listener {
    }

    private final Context context;

    protected SequencerTask() {
        this(null);
    }

    protected SequencerTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
