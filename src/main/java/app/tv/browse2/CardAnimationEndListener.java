/*
 * Listens to a card's animation and, once it ends, shows the card's unfocused overlay only if the
 * card no longer holds focus. Start and repeat events do nothing, so the overlay keeps its state
 * until the animation finishes.
 */
package app.tv.browse2;

import android.view.View;
import android.view.animation.Animation;

import com.symerex.client.connect.tv.presenters.DraweeCardView;

public class CardAnimationEndListener implements Animation.AnimationListener {
    public final DraweeCardView card;

    public CardAnimationEndListener(DraweeCardView card) {
        this.card= card;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        card.unfocusedOverlay.setVisibility(card.hasFocus() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
