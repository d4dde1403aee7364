/*
 * Full-screen dialog that shows the live filters in a vertical list, with a close control.
 * onCreate builds a FilterAdapter over the shared LiveFilterManager and hands it the given
 * listener. It then scrolls to the selected filter if there is one. dismiss clears that selection
 * in the manager.
 */
package epg.filter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epg.browse.FilterSelectListener
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.epg.LiveFilter
import com.symerex.client.connect.core.epg.LiveFilterManager
import app.ui.FullScreenDialog

class FilterListDialog(
    context: Context?,
    listener: FilterSelectListener
) : FullScreenDialog(context) {

    private lateinit var filterRecyclerView: RecyclerView
    private val filterSettings: LiveFilterManager = LiveFilterManager.getInstance()
    private val onFilterClickListener: FilterAdapter.OnFilterClickListener = listener

    /**
     * The selection is cleared after super.dismiss(), so the next dialog opens with nothing
     * highlighted or scrolled to, unless something sets the selection again first.
     */
    override fun dismiss() {
        super.dismiss()
        LiveFilterManager.getInstance().selectedFilter = null
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.filter_list_dialog)

        findViewById<TextView>(R.id.tv_close)!!.setOnClickListener { _: View? ->
            dismiss()
        }
        filterRecyclerView = findViewById<RecyclerView>(R.id.filter_list)!!

        val adapter = FilterAdapter(filterSettings, onFilterClickListener)
        filterRecyclerView.adapter = adapter
        filterRecyclerView.layoutManager = LinearLayoutManager(context)

        val selectedFilter = filterSettings.selectedFilter
        val filters: List<LiveFilter> = filterSettings.getFilters()
        if (selectedFilter != null) {
            val index = filters.indexOf(selectedFilter)
            // indexOf gives -1 when the selection is not in the list and 0 when it is already at
            // the top, so only indexes above 0 cause a scroll.
            if (index > FIRST_INDEX) {
                filterRecyclerView.scrollToPosition(index)
            }
        }
    }

    companion object {
        private const val FIRST_INDEX = 0
    }
}
