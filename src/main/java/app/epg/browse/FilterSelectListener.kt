/*
 * Handles a tap on an EPG filter. It looks up the tapped filter by position, selects it by display
 * name, and then logs and publishes the selection. When the filter lacks a genre list or a
 * category, it also opens the EPG filter deep link.
 */
package app.epg.browse

import app.deeplink.DeepLinkUrls
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.epg.LiveFilter
import com.symerex.client.connect.core.epg.LiveFilterManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent
import com.symerex.client.connect.mobile.epg.LiveContainerFragment
import com.symerex.client.util.StringUtils
import androidx.appcompat.widget.j_2
import epg.filter.FilterAdapter

class FilterSelectListener(val fragment: LiveContainerFragment) : FilterAdapter.OnFilterClickListener
{
    override fun onFilterSelected(position: Int)
    {
        //Obtain filters
        val filterManager = LiveFilterManager.getInstance()
        val filters = filterManager.filters
        // position indexes the manager's current filter list, so an out-of-range position throws.
        val filter = filters[position] as LiveFilter
        filterManager.selectFilterByName(filter.display_name)
        val eventHub = EventHub.getInstance()

        eventHub.debug("EPG_VIEW_TAG", "selected filter is " + filter.display_name)
        eventHub.navigationInfo.logFilterSelected(filter)
        eventHub.publish(ContentFilterSetEvent())
        // Either field being empty is enough to open the link.
        if (StringUtils.isEmpty(filter.genre_list) || StringUtils.isEmpty(filter.category))
        {
            j_2.openDeepLink(fragment.activity, DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_epg_filter) + "?isDeepLink=false")
        }
    }
}
