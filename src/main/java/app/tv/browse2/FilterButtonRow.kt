package app.tv.browse2

import androidx.leanback.widget.a0_2
import androidx.leanback.widget.d_2

/**
 * A row with no header that holds the given adapter of filter buttons.
 */
class FilterButtonRow(adapter: d_2) : a0_2(null, adapter) {
}
