/*
 * Holds typed references to a program details layout: a localized title and six animated text
 * lines. The ScrollView root passed to the constructor is accepted but not stored.
 */
package ui.binding;

import android.widget.ScrollView;

import com.symerex.client.connect.core.ui.AnimatedTextView;
import com.symerex.client.connect.core.ui.LocalizedTextView;

public final class ProgramDetailsBinding {

    public final AnimatedTextView line1View;

    public final AnimatedTextView line2View;

    public final AnimatedTextView line3View;

    public final AnimatedTextView line4View;

    public final AnimatedTextView line5View;

    public final AnimatedTextView line6View;

    public final LocalizedTextView titleView;

    /**
     * The six AnimatedTextView arguments fill line1View through line6View in the order given.
     * Swapping two arguments swaps which line each field refers to.
     */
    public ProgramDetailsBinding(ScrollView scrollView, LocalizedTextView localizedTextView, AnimatedTextView animatedTextView, AnimatedTextView animatedTextView2, AnimatedTextView animatedTextView3, AnimatedTextView animatedTextView4, AnimatedTextView animatedTextView5, AnimatedTextView animatedTextView6) {
        this.titleView = localizedTextView;
        this.line1View = animatedTextView;
        this.line2View = animatedTextView2;
        this.line3View = animatedTextView3;
        this.line4View = animatedTextView4;
        this.line5View = animatedTextView5;
        this.line6View = animatedTextView6;
    }
}
