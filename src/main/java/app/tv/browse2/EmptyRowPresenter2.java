package app.tv.browse2;

/**
 * Empty row presenter
 */
public final class EmptyRowPresenter2 extends androidx.leanback.widget.a0_2 {

    protected EmptyRowPresenter2() {
        super(null);
    }
}
