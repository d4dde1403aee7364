package app.pcd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.tv.browse2.DefaultPlaceholderRow
import app.tv.browse2.RatingRow
import app.tv.details.BrowseAllFragment
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.tv.modules.FullViewTitleView
import fullbleed.FullBleedPresenter

/**
 * This is the base class for [BrowseAllFragment] based screens that show a [FullViewTitleView]
 * as their title view.
 *
 *
 * The content rows are offset depending on what the first row is: a full bleed hero,
 * a filter row, or other content.
 */
open class PcdTitleFragment : BrowseAllFragment() {
    /**
     * Allows the header to be manipulated by any subclass.
     */
    protected var titleViewAdapter: FullViewTitleView.FullViewTitleAdapter? = null

    /**
     * Creates a view to hold a [FullViewTitleView].
     */
    override fun onInflateTitleView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val titleView = FullViewTitleView(context)
        applyTitlePadding(titleView)
        titleViewAdapter = titleView.viewAdapter
        return titleView
    }

    /**
     * Apply the same padding as the browse rows.
     */
    protected fun applyTitlePadding(titleView: FullViewTitleView) {
        val padding = resources
            .getDimensionPixelSize(R.dimen.browse_grid_padding_left_right)
        titleView.setPadding(
            resources.getDimensionPixelSize(R.dimen.title_padding_left),
            padding,
            padding,
            padding
        )
    }

    /**
     * Sets the offset of the content rows depending on whether a full bleed hero
     * or title info is shown.
     */
    fun applyContentOffset(isFullBleedShown: Boolean, hasTitleInfo: Boolean) {
        // A full bleed hero takes precedence over title info when choosing the offset.
        val offSet = if (isFullBleedShown) {
            R.dimen.tv_details_content_offset
        } else if (hasTitleInfo) {
            R.dimen.tv_details_content_offset_with_title
        } else {
            R.dimen.tv_details_content_offset_without_fullbleed
        }
        val anchorOffeset = requireContext().resources.getDimensionPixelSize(offSet)
        // This sets the anchor offset of the content rows from the chosen dimension.
        rowsSupportFragment?.setAlignment(anchorOffeset)
    }

    override fun onStart() {
        super.onStart()

        val rf = rowsSupportFragment
        if (rf != null) {
            val adapter = rf.adapter
            if (adapter != null && adapter.size() > 0) {
                // Only the first row decides the offset: a full bleed hero gets no offset, a
                // rating or placeholder filter row gets the offset with no full bleed.
                when (adapter.get(0)) {
                    is FullBleedPresenter.ModuleItem -> {
                        rf.setAlignment(0)
                        return
                    }
                    is RatingRow, is DefaultPlaceholderRow -> {
                        applyContentOffset(false, false)
                        return
                    }
                }
            }
            // Any other first row, or an empty adapter, falls back to the PCD details offset.
            rf.setAlignment(
                requireContext().resources
                    .getDimensionPixelSize(R.dimen.tv_pcd_details_content_offset)
            )
        }


    }
}
