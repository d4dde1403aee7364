/*
 * Scrolls the content view down by an offset plus one row height, then finishes the render trace.
 */
package com.symerex.client.connect.core.epg;

public final class ScrollToOffsetRunnable implements Runnable {
    public final EpgContentView view;
    public final int offset;

    public ScrollToOffsetRunnable(EpgContentView view, int i) {
        this.view = view;
        this.offset = i;
    }

    @Override
    public final void run() {
        EpgContentView contentView = this.view;
        int i = this.offset;
        // Example: offset 100 with row height 200 scrolls 300 pixels; offsets -1 and 0 scroll one
        // row height; lower offsets scroll nothing, but the trace is still finished.
        if (i > 0) {
            contentView.smoothScrollBy(0, i + contentView.rowHeight, null);
        } else if (i >= -1) {
            contentView.smoothScrollBy(0, contentView.rowHeight, null);
        }
        contentView.renderTracer.finish();
    }
}
