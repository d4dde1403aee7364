/*
 * Full-screen dialog that lists either genre or rating filters, with each row drawn by
 * FilterAdapter. filterType is read only in onCreate, so it must be set before the dialog is
 * shown. The list is the model's configured filters with the model's matching "all" filter
 * appended last. After setup, the dialog scrolls to the filter the model currently has selected.
 */
package app.filter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.media3.ui.i_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.FullScreenDialog
import com.fortcollins.tv.platform.R
import filter.Filter
import filter.FilterModel

class FilterListDialog(private val filterModel: FilterModel, context: Context) : FullScreenDialog(context) {
    @JvmField
    var filterType: String = "Genre"
    private lateinit var filterRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filter_list_dialog)
        val closeButton = findViewById<View>(R.id.tv_close) as TextView
        closeButton.setOnClickListener(i_2(this, 10))

        val filterRecyclerView = findViewById<View>(R.id.filter_list) as RecyclerView
        this.filterRecyclerView = filterRecyclerView
        val isGenre = filterType == "Genre"
        val filterItemList = (if (isGenre) {
            filterModel.loadFilters(filterModel.filterConfig.genres) + listOf(filterModel.genreAllFilter)
        } else {
            filterModel.loadFilters(filterModel.filterConfig.ratings) + listOf(filterModel.ratingsAllFilter)
        }) as ArrayList<Filter>
        val filterAdapter = FilterAdapter(filterType, filterItemList, filterModel)
        filterRecyclerView.setAdapter(filterAdapter)
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        filterRecyclerView.setLayoutManager(LinearLayoutManager(context, 1, false))

        // Scroll to the currently selected filter unless it is the first item
        val filterToScrollTo: Filter?
        filterToScrollTo = if (filterType == "Genre") {
            filterModel.genreFilter
        } else {
            filterModel.ratingFilter
        }
        if (filterToScrollTo != null) {
            // indexOf uses equals. A selection not in the list gives -1, and the first row gives
            // 0; neither scrolls, since row 0 is already in view.
            val positionToScrollTo = filterItemList.indexOf(filterToScrollTo)
            if (positionToScrollTo > 0) {
                filterRecyclerView.scrollToPosition(positionToScrollTo)
            }
        }
    }
}
