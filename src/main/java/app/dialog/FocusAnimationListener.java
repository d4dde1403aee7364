/*
 * Plays an enter animation when a view gains focus, and an exit animation when it loses focus, but
 * only after an enter animation has started.
 */
package app.dialog;

import android.view.View;
import android.view.animation.Animation;

public final class FocusAnimationListener implements View.OnFocusChangeListener {

  public final Animation focusOutAnimation;
  public final Animation focusInAnimation;

  /**
   * There is one flag per listener, not per view, so views that share a listener also share this
   * state.
   */
  public boolean animating;

  public FocusAnimationListener(Animation focusIn, Animation focusOut) {
    this.focusInAnimation = focusIn;
    this.focusOutAnimation = focusOut;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      animating = true;
      view.startAnimation(focusInAnimation);
    } else if (animating) {
      animating = false;
      view.startAnimation(focusOutAnimation);
    }
  }
}
