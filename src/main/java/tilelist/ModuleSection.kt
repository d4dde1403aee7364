package tilelist

import com.symerex.client.connect.core.datasources.ContentData

/**
 * A ContentAction whose item list is never null.
 */
class ModuleSection (tileListName: String,
                     sectionId: String,
                     subtitle: String?,
                     data: List<ContentData>,
                     templateId: String) : ContentAction(tileListName, sectionId, subtitle, data, templateId) {
    var tileId: String? = null
    var hasTitle: Boolean = false
    var hasCallToAction: Boolean = false
    @JvmField
    var networkId: String? = null
    var networkPage: Boolean = false
    // Whether the row's items show their labels, and the label their clicks are tracked under.
    var showLabels: Boolean = false
    var trackingLabel: String? = null
}
