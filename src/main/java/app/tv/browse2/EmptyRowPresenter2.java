package app.tv.browse2;

/**
 * Empty row presenter
 */
public final class EmptyRowPresenter2 extends androidx.leanback.widget.ListRow {

    protected EmptyRowPresenter2() {
        super(null);
    }
}
