package tilelist

import android.content.Intent
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Tile section. Title and id are fixed at construction. displayTitle and displayId start with the
 * same values and can be changed later for display only.
 */
open class ContentAction(name: kotlin.String,
                         sectionId: kotlin.String,
                         subtitle: kotlin.String?,
                         items: List<ContentData>?,
                         templateId: kotlin.String) {
    val title: kotlin.String = name
    val id: kotlin.String = sectionId
    val searchQuery: kotlin.String? = subtitle
    
    var displayTitle: kotlin.String = name
    @JvmField
    var displayId: kotlin.String = sectionId

    @JvmField
    val items: List<ContentData>? = items
    val templateId: kotlin.String = templateId
    var label: kotlin.String? = null

    var expanded: Boolean = false

    /**
     * False for both a null item list and an empty one.
     */
    fun hasItems(): Boolean = items != null && items.isNotEmpty()

    override fun toString(): kotlin.String {
        return "title = ${title} id = ${id}"
    }

    @JvmField
    var showHeader: Boolean = false
    @JvmField
    var showFooter: Boolean = false
    var autoPlay: Boolean = false
    @JvmField
    var autoRotate: Boolean = false
    var launchIntent: Intent? = null

    // Where the section came from, for the module child screen and click logging.
    var moduleId: kotlin.String? = null
    var pathQuery: kotlin.String? = null
    var featured: Boolean = false
    // Set on full-bleed sections of a network detail page.
    @JvmField
    var fullBleed: Boolean = false
    var community: kotlin.String? = null
    // Row category (e.g. on-now, resume-watching), row layout (e.g. full_bleed) and the network the row belongs to.
    @JvmField
    var category: kotlin.String = ""
    @JvmField
    var layout: kotlin.String? = null
    @JvmField
    var networkName: kotlin.String? = null
}
