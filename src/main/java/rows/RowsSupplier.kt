package rows

import androidx.leanback.app.RowsSupportFragment
import com.symerex.client.connect.core.util.ValueSupplier
import search.SearchFragment

/**
 * Supplies the rows fragment of the search screen's leanback search fragment, or null while there
 * is none.
 */
class RowsSupplier(val fragment: SearchFragment) : ValueSupplier<RowsSupportFragment?> {
    override fun get(): RowsSupportFragment? = fragment.leanbackSearchFragment?.rowsSupportFragment
}
