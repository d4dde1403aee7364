/*
 * Handles a click for one of two tile kinds, chosen by the integer kind. Kind 0 opens a module
 * child screen through a deep link, and any other value applies a live filter. The four
 * constructor values are untyped and are cast to concrete types inside each branch, so the caller
 * must pass the objects that match the kind or the cast throws ClassCastException. For kind 0 the
 * click first fills the shared EventHub navigation and referrer info, then builds or completes the
 * intent and hands it to j_2.openDeepLink. For filters it updates the LiveFilterManager before it
 * publishes the event and notifies the listener.
 */
package app.tv.browse

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.j_2
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.LiveFilter
import com.symerex.client.connect.core.epg.LiveFilterManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.payload.NavigationInfo
import com.symerex.client.connect.tv.live.FilterOverlayView
import com.symerex.client.connect.tv.live.LiveFilterViewHolder
import com.symerex.client.util.StringUtils
import modules.BaseModuleChildActivity
import app.aggregator.AggregatorTileRepository
import tilelist.ContentAction
import app.deeplink.DeepLinkUrls

/**
 * The meaning of section, item, handler and context depends on kind; the casts in onClick show the
 * types each branch expects.
 */
class ItemClickListener(
    val section: Any,
    val item: Any,
    val handler: Any,
    val context: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {

            // Module tile clicked: log navigation and open the module child screen
            0 -> {
                val badgeBinder  = section    as  BadgeBinder<*, *>
                val contentAction    = item   as  ContentAction
                val badgeCallbacks     = handler  as  BadgeCallbacks
                val activity   = context  as  Activity

                val flags = intArrayOf(67108864)


                // Position of the clicked row in its adapter. It is stored 1-based below, so
                // position 3 is recorded as "4".
                val position = badgeCallbacks.bindingAdapterPosition

                val eventHub = EventHub.getInstance()
                eventHub.debug(
                    "b", ("Module_ID:  Template_ID: " + contentAction.templateId + " Datalist_ID: " + contentAction.id + " Module_Position: " + position + " Item_Position: "
                            ))
                // Reset before filling, so fields from an earlier navigation do not carry over
                // into this one.
                eventHub.navigationInfo.resetNavigationInfo()
                eventHub.navigationInfo.SelectedIndex = (position + 1).toString() // 1 based
                // The tile type comes from the first item only, so items must be non-null and
                // non-empty, otherwise the !! or the index throws.
                eventHub.navigationInfo.TileType = NavigationInfo.getTileType(contentAction.items!![0] as ContentData)
                eventHub.navigationInfo.TileName = contentAction.title
                eventHub.navigationInfo.TemplateID = contentAction.templateId
                eventHub.navigationInfo.DatalistID = contentAction.id
                eventHub.referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue()
                eventHub.referrerInfo.ReferrerSourceTemplateId = contentAction.templateId
                eventHub.referrerInfo.ReferrerSourceQuery = contentAction.searchQuery
                eventHub.referrerInfo.ReferrerRowPosition = (position + 1).toString()
                eventHub.referrerInfo.ReferrerSourceTitle = contentAction.title
                // A launch intent supplied by the action is used as it is. Only when there is none
                // is a new intent built with the module ids, the query and the module child path.
                var intent: Intent? = contentAction.launchIntent
                if (intent == null) {
                    intent = Intent()
                    intent.putExtra("module_id", contentAction.moduleId)
                    intent.putExtra("module_section_id", contentAction.id)
                    intent.putExtra("fullSearchQuery", contentAction.searchQuery)
                    val moduleActivityPath = DeepLinkUrls.buildPathWithQuery(DeepLinkUrls.appContext.getString(R.string.path_module_child), contentAction.pathQuery)
                    intent.putExtra("moduleActivityPath", moduleActivityPath)
                }

                val defaultIndex = BaseModuleChildActivity.DEFAULT_INDEX

                // Title and template are added only when missing, so values already carried by a
                // supplied launch intent take precedence.
                if (intent.getStringExtra("title") == null) {
                    intent.putExtra("title", contentAction.title)
                }
                if (intent.getStringExtra("moduleItemTemplate") == null) {
                    intent.putExtra("moduleItemTemplate", contentAction.templateId)
                }

                // Tiles are cached in the repository only for search-driven actions whose intent
                // does not name a data source.
                if (StringUtils.hasText(contentAction.searchQuery) && intent.getStringExtra("data_source_id") == null) {
                    val id = AggregatorTileRepository.NON_ALPHANUMERIC
                    AggregatorTileRepository.cachedTiles = contentAction.items
                }


                // The path is read back from the intent, so with a supplied launch intent it is
                // whatever that intent carries.
                val moduleChildPath = intent.getStringExtra("moduleActivityPath");
                j_2.openDeepLink(
                    activity,
                    moduleChildPath,
                    flags,
                    0,
                    intent
                )
            }

            // Live filter chosen: apply it, log it and notify the listener
            else -> {
                // Every kind other than 0 reaches this branch.
                val liveFilterViewHolder   = section   as  LiveFilterViewHolder
                val filters = item        as  List<LiveFilter>
                val liveFilterManager    = handler as  LiveFilterManager
                val filterOverlayView      = context as FilterOverlayView
                
                // Used directly as an index into filters, so a negative or out-of-range position
                // throws.
                val position = liveFilterViewHolder.adapterPosition
                val liveFilter = filters[position]
                
                // The selection changes before logging, publishing and the listener callback, so
                // all of them run after the manager is updated. The listener is optional and is
                // skipped when null.
                liveFilterManager.selectFilterByName(liveFilter.display_name)
                EventHub.getInstance().navigationInfo.logFilterSelected(liveFilter)
                EventHub.getInstance().publish(ContentFilterSetEvent())
                filterOverlayView.listener?.onFilterSelected()
            }


        }


    }


}
