package ui;

import android.view.View;

/**
 * View update posted to a handler; kind 2 shows the view again.
 */
public final class ViewTask implements Runnable {
    public final View view;
    public final int kind;

    public ViewTask(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 2) {
            this.view.setVisibility(View.VISIBLE);
        }
    }
}
