/*
 * Selectable list row holding filter buttons; the view holders in ButtonFilterHorizontalPresenter
 * cast their row to this type.
 */
package app.tv.browse2

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ArrayObjectAdapter

class FilterButtonRow(adapter: ArrayObjectAdapter) : SelectableListRow(adapter) {
}
