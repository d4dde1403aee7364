/*
 * Focus listener bound to one card. It passes every focus change to
 * RecentlyWatchedPresenter.onFocusChange and hands itself over, so the presenter can read this
 * card's animation listener, view holder, view and content. It keeps no state beyond these final
 * references, which are fixed when the card is bound. The presenter decides the resize animation
 * and whether the text is bound again.
 */
package app.tv.browse2;

import android.view.View;
import android.view.animation.Animation;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

public class CardFocusListener implements View.OnFocusChangeListener {
    public final RecentlyWatchedPresenter presenter;

    public final Animation.AnimationListener animationListener;
    public final RecentlyWatchedPresenter.RecentlyWatchedViewHolder viewHolder;
    public final DraweeCardView cardView;
    public final ContentData content;

    public CardFocusListener(RecentlyWatchedPresenter presenter, Animation.AnimationListener animationListener,
        RecentlyWatchedPresenter.RecentlyWatchedViewHolder viewHolder, DraweeCardView cardView, ContentData content) {
        this.presenter = presenter;
        this.animationListener = animationListener;
        this.viewHolder = viewHolder;
        this.cardView = cardView;
        this.content = content;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        presenter.onFocusChange(this, view, hasFocus);
    }
}
