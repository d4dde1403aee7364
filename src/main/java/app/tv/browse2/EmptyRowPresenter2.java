package app.tv.browse2;

/**
 * Empty row presenter
 */
public final class EmptyRowPresenter2 extends androidx.leanback.widget.ListRow {

    protected EmptyRowPresenter2() {
        super(null);
    }

    public EmptyRowPresenter2(androidx.leanback.widget.HeaderItem header, androidx.leanback.widget.ObjectAdapter adapter) {
        super(header, adapter);
    }
}
