/*
 * A ContentAction with an empty section id, subtitle and template id.
 */
package tilelist

import com.symerex.client.connect.core.datasources.ContentData

class EmptyIdTileList(name: String, data: List<ContentData>) : ContentAction(name, "", "", data, "")
