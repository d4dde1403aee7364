/*
 * Holds a logo cell's views, each nullable so one holder fits layouts that lack any of them. The
 * thumbnail serves as both badge container and icon view, and metadataText returns
 * primaryMetadata.
 */
package privifen

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.tv.browse.BadgeCallbacks
import com.fortcollins.tv.platform.R

class LogoViewHolder(view: View) : BadgeCallbacks(view) {
    override fun getBadgeContainer(): View? =
        thumbnail

    val metadataText: TextView?
        get() = primaryMetadata

    override fun getIconView(): ImageView? =
        thumbnail

    // Falls back to the root view when the layout has no logo parent
    val container: View? = view.findViewById<View>(R.id.logo_horizontal_parent) ?: view.findViewById<View>(R.id.root)
    val thumbnail: ImageView? = view.findViewById(R.id.cell_thumb)

    val primaryMetadata: TextView? = view.findViewById(R.id.primary_metadata)
}
