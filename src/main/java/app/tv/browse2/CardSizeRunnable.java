/*
 * Runnable that RecentlyWatchedPresenter posts to a card when the card loses focus. When it runs,
 * it hands itself back to onCardViewRun, which restores the unfocused size if the shrink animation
 * has not started by then.
 */
package app.tv.browse2;

import com.symerex.client.connect.tv.presenters.DraweeCardView;

public class CardSizeRunnable implements Runnable {
    public final RecentlyWatchedPresenter presenter;

    public final CardResizeAnimation animation;
    public final DraweeCardView cardView;
    public final DraweeCardView targetView;

    public CardSizeRunnable(RecentlyWatchedPresenter presenter, CardResizeAnimation animation, DraweeCardView cardView,
        DraweeCardView targetView) {
        this.presenter = presenter;
        this.animation = animation;
        this.cardView = cardView;
        this.targetView = targetView;
    }

    @Override
    public void run() {
        presenter.onCardViewRun(this);
    }
}
