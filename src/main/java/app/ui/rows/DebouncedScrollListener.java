/*
 * Pushes each RecyclerView scroll state into a PublishSubject, whose debounced output goes to a
 * subscriber attached in the constructor. Scroll offsets are ignored.
 */
package app.ui.rows;

import androidx.media3.exoplayer.x_2;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import rx.subjects.PublishSubject;

/**
 * Scroll listener that debounces scroll state changes.
 */
public abstract class DebouncedScrollListener extends RecyclerView.OnScrollListener {
    public final PublishSubject<Integer> scrollSubject = PublishSubject.create();
    public int lastPosition = -1;

    /**
     * A state is passed on only after 150 ms pass with no newer one, so states 1, 2 and 0 arriving
     * 50 ms apart yield only 0.
     */
    public DebouncedScrollListener() {
        // Debounce by 150 ms before handing the value on.
        scrollSubject.debounce(150, TimeUnit.MILLISECONDS)
                .subscribe(new x_2(this, 3));
    }

    public abstract void onSettled(int pos);

    @Override
    public final void onScrollStateChanged(RecyclerView v, int pos) {
        scrollSubject.onNext(pos);
    }

    @Override
    public final void onScrolled(RecyclerView v, int dx, int dy) {
        // Intentionally empty.
    }
}
