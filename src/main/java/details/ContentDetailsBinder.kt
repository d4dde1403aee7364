package details

import app.images.CompactViewHolder
import app.images.ContentTextLayout
import app.images.PosterImageBinder
import app.ui.RecordingLabelBinder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.models.MovieInfoModel
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.core.util.ClientUtils

/**
 * Binds the non-player views of an inline details row; kind 7 is a movie row: title, genre and
 * rating, artwork, text layout and network logo, as the episode row's binder does.
 */
class ContentDetailsBinder(val kind: Int) {
    private val imageHelper = PosterImageBinder(AppManager.appContext)

    fun bind(holder: CompactViewHolder, model: MovieInfoModel) {
        val movie = model.movie ?: return
        holder.titleView?.text = movie.title + ClientUtils.getLanguageCode(movie)
        holder.infoView?.let { RecordingLabelBinder.bindRecordingLabel(it, movie, StringBuilder("{genre} \u2022 {parental_guidance_rating}"), false) }
        val poster = holder.posterView
        if (poster != null && !PosterImageBinder.shouldSkipImage(poster) && !imageHelper.bindImage(poster, movie)) {
            imageHelper.bindWallpaper(poster, movie)
        }
        ContentTextLayout().applyTextLayout(holder, movie)
        holder.logoView?.let { NetworkLogoBinder.showNetworkLogo(it, NetworkLogoBinder.chooseLogoName(movie, model.configId)) }
    }
}
