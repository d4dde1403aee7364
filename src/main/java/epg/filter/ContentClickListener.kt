/*
 * Callback for reporting the content item whose row was tapped.
 */
package epg.filter

import com.symerex.client.connect.core.datasources.ContentData

interface ContentClickListener {
    fun onContentClicked(contentData: ContentData)
}
