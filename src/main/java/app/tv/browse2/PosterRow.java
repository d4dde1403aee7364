/*
 * A leanback ListRow subtype that pairs a header item with the object adapter holding the row's
 * items.
 */
package app.tv.browse2;

/**
 * Poster row
 */
public final class PosterRow extends androidx.leanback.widget.ListRow {

    protected PosterRow() {
        super(null);
    }

    public PosterRow(androidx.leanback.widget.HeaderItem header, androidx.leanback.widget.ObjectAdapter adapter) {
        super(header, adapter);
    }
}
