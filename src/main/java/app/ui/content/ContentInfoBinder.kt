/*
 * Fills a content detail panel from one ContentData: detail text, episode message, metadata line,
 * description, credit label, cast-and-crew bar and network logo. Episodic TV items build the
 * detail text from the subtitle and put season/episode plus title in the message view. Other items
 * use the plain title. Most text comes from token lookups or metadata templates, so what appears
 * depends on their output for the given data.
 */
package app.ui.content

import android.view.View
import androidx.media3.exoplayer.hls.n_2
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.util.StringUtils

object ContentInfoBinder {

  @JvmStatic
  fun bindContentInfo(
    views: DetailViews,
    data: ContentData
  ) {
    val detail = views.getDetailView()
    // Treated as episodic only when the item is not a series and its genres contain "tv". A null
    // genre list counts as not matching.
    val builder = if (data.refType != "series" && data.getGenres()?.contains("tv") == true) {
      val subTitleBuilder = StringBuilder(data.getSubtitle())

      // episode info
      val seasonAndEpisode =
        TokenTranslationMaps.lookup(data, "season_and_episode")
      val title = TokenTranslationMaps.lookup(data, "title")
      val titleBuilder = StringBuilder(
        "")
      if (StringUtils.hasText(seasonAndEpisode)) {
        titleBuilder.append(seasonAndEpisode).append(' ')
      }
      // The message view is made visible only when a title exists. A season/episode value alone is
      // never shown, and the view is not hidden otherwise.
      if (StringUtils.hasText(title)) {
        titleBuilder.append(title)
        views.getMessageView().apply {
          visibility = View.VISIBLE
          text = titleBuilder.toString()
        }
      }

      subTitleBuilder
    } else {
      StringBuilder(data.title)
    }


    // The language code is appended directly to the subtitle or title with no separator.
    detail.text = builder.append(ClientUtils.getLanguageCode(data)).toString()

    if(AppManager.isTv() && AppManager.mainController.voiceOver.isAnnounceEnabled) {
      val categories = data.categories
      // The post happens only when categories are empty or hold more than one entry.
      if (StringUtils.isEmptyList(categories) || categories.size > 1) {
        detail.post(
          n_2(detail,
            5
          )
        )
      }
    }

    val type = data.contentKind
    // Movies get year, genre, rating and duration. Other kinds get channel in place of year, and
    // no duration.
    views.getTitleView().text = MetadataTemplate.format(
      data, if (type === ContentData.ContentType.MOVIE) {
        "{year} \u2022 {genre} \u2022 {parental_guidance_rating} \u2022 {duration}"
      } else {
        "{channel} \u2022 {genre} \u2022 {parental_guidance_rating}"
      }
    )
    views.getFooterView().text = TokenTranslationMaps.lookup(
      data,
      "description"
    )

    views.getHintView().text = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
      .getResolvedString(if ((type === ContentData.ContentType.MOVIE)) R.string.content_info_director else R.string.content_info_writers)

    // Cleared on every bind so a previous item's caption does not remain.
    views.getCaptionView().text = ""

    // cast & crew
    val castAndCrew = TokenTranslationMaps.lookup(data, "cast_crew")
    // The whole button bar follows the presence of cast-and-crew text, so an empty bar is never
    // left visible.
    if (StringUtils.hasText(castAndCrew)) {
      views.getButtonBar().visibility = View.VISIBLE
      views.getActionView().text = castAndCrew
    } else {
      views.getButtonBar().visibility = View.GONE
    }


    // image logo
    NetworkLogoBinder.loadAndShowNetworkLogo(
      NetworkLogoBinder.chooseLogoName(data, null),
      views.getIconView(),
        R.integer.epg_channel_logo_height,
        R.integer.epg_channel_logo_width
    )
  }
}
