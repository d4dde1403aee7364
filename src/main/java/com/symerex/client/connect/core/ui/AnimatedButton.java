/*
 * Makes a button grow when it gains focus and shrink back when it loses it, using two animations
 * loaded from resources. Each constructor calls initFromAttributes, which loads the animations
 * and, when the layout gives android:text as a resource reference, replaces the text with a string
 * resolved through the app's network config. The focused field records that a grow animation was
 * started, so the shrink animation only plays after one. When the shrink animation ends, its
 * listener clears the animation, and a button that is not visible clears its animation instead of
 * animating.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ClientUtils;

import app.connect.component.ConnectComponentImpl;

public class AnimatedButton extends Button {
    /**
     * Fill-after keeps the button at its enlarged end size for as long as it stays focused.
     */
    public Animation scaleUpAnimation;
    public Animation scaleDownAnimation;

    /**
     * Not the View focus state: it is set when a grow animation starts and cleared when the
     * matching shrink starts, and the parameter of the same name in onFocusChanged is why that
     * method writes this.focused.
     */
    public boolean focused;

    public AnimatedButton(final Context context) {
        super(context);
        initFromAttributes(null);
    }

    public AnimatedButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public AnimatedButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }

    /**
     * The null checks stop the animations, and the shrink listener, from being loaded again if
     * this is called more than once.
     */
    public final void initFromAttributes(final AttributeSet attrs) {
        if (scaleUpAnimation == null) {
            scaleUpAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.scale_up_tv_button_animation);
            scaleUpAnimation.setFillAfter(true);
            scaleUpAnimation.setFillEnabled(true);
        }
        if (scaleDownAnimation == null) {
            scaleDownAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.scale_down_tv_button_animation);
            scaleDownAnimation.setFillAfter(true);
            scaleDownAnimation.setFillEnabled(true);
            scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removes the filled-after end state, so no finished animation stays attached
                    // to the button.
                    clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        if (attrs != null) {
            int title = ClientUtils.ZERO;
            // Gives -1 when android:text is missing or is a literal string rather than a resource
            // reference; the text set by the superclass then stays.
            int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            if (id != -1) {
                // Throws ClassCastException unless AppManager.appDependencies is a
                // ConnectComponentImpl.
                setText(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(id));
            }
        }
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // The focused flag is left unchanged here, so losing focus later while visible still plays
        // the shrink.
        if (getVisibility() != View.VISIBLE) {
            clearAnimation();
            return;
        }

        if (focused) {
            this.focused = true;
            startAnimation(scaleUpAnimation);
        } else {
            // A button that never ran the grow animation plays no shrink when it loses focus.
            if (this.focused) {
                this.focused = false;
                startAnimation(scaleDownAnimation);
            }
        }
    }
}
