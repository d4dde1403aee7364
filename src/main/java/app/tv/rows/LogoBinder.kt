/*
 * Logo cards change only how the poster loads: it uses the logo integer dimensions and the logo
 * aspect.
 */
package app.tv.rows

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.badge.ui.BadgeItemView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage

/**
 * Logo Card binder
 *
 */
class LogoBinder<T> : ContentBinder<T>() where T : RecyclerView.ViewHolder, T : BadgeItemView {

    override fun loadPoster(view: ImageView?, data: ContentData) {
        // The parameter allows null, but view!! throws if a null view is passed.
        FrescoImage.Builder(view!!).apply {
                setFromContent(data)
                setIntegerDimensions(R.integer.logo_width, R.integer.logo_height)
                aspect = FrescoImage.ImageAspect.LOGO
                apply()
        }
    }
}
