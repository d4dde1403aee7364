/*
 * Scroll listener on a sub-navigation list that reads the fragment's items and calls its
 * loadNextPage when the end of the list is reached. With no items it never asks for a page.
 */
package app.subnav

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.mobile.home.subnav.SubNavigationChildFragment
import com.symerex.client.util.StringUtils

/**
 * Asks the fragment for the next page once the last item has been scrolled into view.
 */
internal class SubNavScrollListener(private val fragment: SubNavigationChildFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager
        val totalItems = layoutManager?.itemCount
        if(StringUtils.isNotEmpty(fragment.items)) {
            // The last visible position is zero-based, so adding 1 gives a count to compare with
            // itemCount: with 20 items and position 19 visible, 20 equals 20 and a page is
            // requested.
            val last = (recyclerView.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition()?.plus(1)
            // This is checked on every scroll callback, so loadNextPage may be called again while
            // the end stays visible.
            if(last == totalItems){
                fragment.loadNextPage()
            }
        }
    }

}
