/*
 * Shows the streaming apps as a leanback vertical grid with a custom title. onCreate sets the
 * title and installs a four-column AppGridPresenter over one ArrayObjectAdapter. It then observes
 * OttAppsViewModel.appsData, so every list the view model publishes replaces the adapter's items
 * and rebinds the cards through OttAppItemPresenter. A click on an OttApp goes through
 * AppClickListener to changeAppSelection, which toggles the selection and publishes the list
 * again, closing the loop back into the adapter. onInflateTitleView replaces the default title
 * view with a FilterAppScreenTitleView that carries a subtitle.
 */
package com.symerex.client.connect.tv.settings.preferredstreamingapps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.modules.FilterAppScreenTitleView
import com.symerex.client.rest.data.OttApp

class OttAppsInnerFragment : VerticalGridSupportFragment() {

    /**
     * networkConfig is used here only through its LocalizedStrings interface, to resolve the title
     * and subtitle.
     */
    val strings: LocalizedStrings = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
    /**
     * One adapter and one presenter exist for each fragment instance; later list updates replace
     * the adapter's items, not the adapter.
     */
    val adapter = ArrayObjectAdapter(OttAppItemPresenter())

    override fun onInflateTitleView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = FilterAppScreenTitleView(context, 0)
        val padding = resources.getDimensionPixelSize(R.dimen.browse_grid_padding_left_right)
        // The left padding comes from the title resource, while top, right and bottom all use the
        // grid's side padding.
        view.setPadding(
            resources.getDimensionPixelSize(R.dimen.title_padding_left),
            padding,
            padding,
            padding
        )
        view.setSubtitle(strings.getResolvedString(R.string.preferred_streaming_apps_title_description))

        return view
    }

    /**
     * Assigned in onCreate; AppClickListener reads it, so a click before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: OttAppsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Store the title and hand it to the title view, if one is attached
        val titleText = strings.getResolvedString(R.string.preferred_streaming_apps_title)
        title = titleText

        // Grid presenter with its column count and the current listeners
        val grid_presenter = AppGridPresenter()
        if (grid_presenter.numberOfColumns != 4) {
            // Whatever the presenter's default is, the grid ends up with four columns.
            grid_presenter.numberOfColumns = 4
        }
        gridPresenter = grid_presenter
        setAdapter(adapter)

        viewModel = ViewModelProvider(this).get(OttAppsViewModel::class.java)
        // The observer is bound to the fragment's own lifecycle. A null list would throw on the
        // non-null assertion. setItems with a null diff callback replaces the whole item list.
        viewModel.appsData.observe(this) { items -> adapter.setItems(items!!, null) }

        val clickListener = AppClickListener()
        setOnItemViewClickedListener(clickListener)
        // The same listener instance is registered on both the fragment and its grid presenter.
        gridPresenter?.onItemViewClickedListener = clickListener
    }

    /**
     * Uses the large focus zoom, and false turns off the focus dimmer.
     */
    inner class AppGridPresenter : VerticalGridPresenter(androidx.leanback.widget.FocusHighlight.ZOOM_FACTOR_LARGE, false) {
        override fun initializeGridViewHolder(holder: VerticalGridPresenter.ViewHolder) {
            super.initializeGridViewHolder(holder)
            val fragment: Fragment = this@OttAppsInnerFragment

            holder.gridView.run {
                setHorizontalSpacing(
                    fragment.resources.getDimensionPixelSize(R.dimen.ott_app_vertical_grid_item_spacing)
                )
                setVerticalSpacing(
                    fragment.resources.getDimensionPixelSize(R.dimen.ott_app_vertical_grid_item_spacing)
                )
                // Keeps the grid view's current left, right and bottom padding and replaces only
                // the top padding.
                setPadding(
                    paddingLeft, fragment.resources.getDimensionPixelSize(R.dimen.ott_app_vertical_grid_top_padding),
                    paddingRight, paddingBottom
                )
            }
        }
    }

    inner class AppClickListener : OnItemViewClickedListener {

        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: androidx.leanback.widget.Row?
        ) {
            (row as Row?).run {
                // Only OttApp items are handled; clicks on any other item type do nothing.
                when (item) {
                    is OttApp -> {
                        viewModel.changeAppSelection(item)
                    }
                }
            }
        }
    }
}
