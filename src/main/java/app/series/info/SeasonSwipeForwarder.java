/*
 * Click listener for ItemTouchHandler that keeps a reference to the SeasonSelectorDelegate that
 * made it; it declares no methods of its own.
 */
package app.series.info;

import com.symerex.client.connect.core.util.ItemTouchHandler;

public final class SeasonSwipeForwarder implements ItemTouchHandler.ItemClickListener {
    public final SeasonSelectorDelegate owner;

    public SeasonSwipeForwarder(SeasonSelectorDelegate owner) {
        this.owner = owner;
    }
}
