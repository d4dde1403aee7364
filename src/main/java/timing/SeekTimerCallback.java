package timing;

import com.symerex.talsara.ScheduledLoader;

/**
 * Timer-loader listener of a scheduled thumbnail loader; target is the seek model it loads for.
 */
public final class SeekTimerCallback implements ScheduledLoader.TimerLoaderListener {
    public final Object target;
    public final int kind;

    public SeekTimerCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }
}
