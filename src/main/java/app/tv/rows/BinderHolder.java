/*
 * Holds one ContentBinder, created along with the holder.
 */
package app.tv.rows;

public final class BinderHolder {
    public final ContentBinder binder = new ContentBinder();
}
