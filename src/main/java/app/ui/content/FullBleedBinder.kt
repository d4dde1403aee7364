/*
 * Fills a full-bleed tile from one ContentData. bind first picks a metadata shape (series,
 * network, movie or episode) and builds a FullBleedMetadata holding the texts and an accessibility
 * string. It then copies that metadata's primary, secondary and tertiary texts into the holder's
 * subtitle, duration and description views, showing each only when it is non-empty. A separate
 * pass, gated by the client config flag show_network_logo_in_fullbleed, shows or hides the network
 * logo and the network title view, with isLoaded choosing between a text label and a loaded logo
 * image. All work happens in the companion's bind; an instance only holds the presenter and an
 * EdgeFadePostprocessor.
 */
package app.ui.content

import android.text.TextUtils
import android.view.View

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.presenters.ContentActionListener
import com.symerex.client.connect.core.presenters.TileViews
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.core.util.EdgeFadePostprocessor
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.core.util.metadata.FullBleedMetadata
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.util.StringUtils

import app.connect.component.ConnectComponentImpl

class FullBleedBinder(val presenter: ContentActionListener?) {

    val cache = EdgeFadePostprocessor(375)

    companion object {

        // AppManager.appDependencies must be a ConnectComponentImpl, or the casts here throw
        // ClassCastException. Views the holder does not return are skipped through safe calls, and
        // the root view is null-checked.
        fun bind(viewHolder: TileViews, data: ContentData, isLoaded: Boolean) {
            val config = (AppManager.appDependencies as ConnectComponentImpl).networkConfig

            // Metadata
            var fbMetadata: FullBleedMetadata? = null
            // Series wins over kind: a recording with seriesData uses the series shape and
            // seriesName even when its contentKind is MOVIE, and so does anything typed SERIES.
            // Such entries show the genre and rating line, not the year.
            if ((data.isRecording() && data.seriesData != null) || data.dataType === ContentData.Type.SERIES) {
                fbMetadata = FullBleedMetadata(FullBleedMetadata.Type.SERIES,
                        data.seriesName,
                        MetadataTemplate.format(data, "{genre} \u2022 {parental_guidance_rating}"),
                        accessibilityText = config.getStringWithReplacements(R.string.accessibility_fb_description,
                                ImmutableMap.ofOne("{FB_TITLE_NAME}", data.seriesName) as Map<String, String>))
            } else {
                // Network entries pass only a title and accessibility text, with no formatted
                // genre or rating line.
                if (data.dataType === ContentData.Type.NETWORK) {
                    fbMetadata = FullBleedMetadata(FullBleedMetadata.Type.NETWORK,
                            data.title,
                            accessibilityText = config.getStringWithReplacements(R.string.accessibility_fb_description,
                                    ImmutableMap.ofOne("{FB_TITLE_NAME}", data.title) as Map<String, String>))
                } else {
                    var title: String
                    var subtitle: String
                    // Only the MOVIE and EPISODE kinds build metadata here. Any other kind leaves
                    // fbMetadata null, so the text views and the root content description keep
                    // what they already held, and only the logo pass below runs.
                    if (data.contentKind === ContentData.ContentType.MOVIE) {
                        fbMetadata = FullBleedMetadata(FullBleedMetadata.Type.MOVIE,
                                data.title,
                                MetadataTemplate.format(data, "{original_air_year} \u2022 {genre} \u2022 {parental_guidance_rating}"),
                                accessibilityText = config.getStringWithReplacements(R.string.accessibility_fb_description,
                                        ImmutableMap.ofOne("{FB_TITLE_NAME}", data.title) as Map<String, String>))
                    } else {
                        if (data.contentKind === ContentData.ContentType.EPISODE) {
                            // Example: season_and_episode "S2 E5" with title "Pilot" gives "S2 E5
                            // - Pilot"; an empty season token gives just "Pilot".
                            subtitle = TokenTranslationMaps.resolveToken(data, "season_and_episode")
                            title = TokenTranslationMaps.resolveToken(data, "title")

                            if (StringUtils.isNotEmpty(subtitle)) {
                                subtitle += " - " + title
                            } else {
                                subtitle = title
                            }

                            // The series name leads and the combined episode line follows. In the
                            // spoken text the secondary part is blanked when it equals the series
                            // name, so the same words are not read twice.
                            fbMetadata = FullBleedMetadata(FullBleedMetadata.Type.EPISODE,
                                    data.seriesName,
                                    subtitle,
                                    MetadataTemplate.format(data, "{genre} \u2022 {parental_guidance_rating}"),
                                    config.getStringWithReplacements(R.string.accessibility_fb_episode_description,
                                            ImmutableMap.ofTwo("{FB_EPISODE_PRIMARY}", data.seriesName,
                                                    "{FB_EPISODE_SECONDARY}", if (data.seriesName == subtitle) "" else subtitle) as Map<String, String>))
                        }
                    }
                }
            }

            // Resolved even when fbMetadata ends up null; it is used only as the TV prefix of the
            // root content description.
            val detailsText = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.details_text)

            if (fbMetadata != null) {

                val rootView = viewHolder.getRootView()
                if (rootView != null) {
                    // On TV the details text is joined in front of the accessibility text through
                    // StringUtils.concat; on other devices the accessibility text is used alone.
                    rootView.setContentDescription(
                            if (AppManager.isTv())
                                StringUtils.concat(detailsText, fbMetadata.accessibilityText)
                            else
                                fbMetadata.accessibilityText)
                }

                // Subtitle text
                val subtitleView = viewHolder.getSubtitleText()
                val subtitle = fbMetadata.primaryText
                // The three blocks share one rule. Non-empty text is shown with an end ellipsis
                // and a line cap (two lines here, one for the others), while empty text collapses
                // the view with GONE so it takes no space.
                if (StringUtils.isNotEmpty(subtitle)) {
                    subtitleView?.text = subtitle
                    subtitleView?.visibility = View.VISIBLE
                    subtitleView?.ellipsize = TextUtils.TruncateAt.END
                    subtitleView?.maxLines = 2
                } else {
                    subtitleView?.visibility = View.GONE
                }

                // Secondary title text
                val titleView = viewHolder.getDurationText()
                val title = fbMetadata.secondaryText
                if (StringUtils.isNotEmpty(title)) {
                    titleView?.text = title
                    titleView?.visibility = View.VISIBLE
                    titleView?.ellipsize = TextUtils.TruncateAt.END
                    titleView?.maxLines = 1
                } else {
                    titleView?.visibility = View.GONE
                }

                // Tertiary text
                val descriptionView = viewHolder.getDescriptionText()
                val description = fbMetadata.tertiaryText
                if (StringUtils.isNotEmpty(description)) {
                    descriptionView?.text = description
                    descriptionView?.visibility = View.VISIBLE
                    descriptionView?.ellipsize = TextUtils.TruncateAt.END
                    descriptionView?.maxLines = 1
                } else {
                    descriptionView?.visibility = View.GONE
                }
            }

            // Network logo
            if (ServiceAccessor.getClientConfig().getBoolean("show_network_logo_in_fullbleed")) {
                val networkLogoView = viewHolder.getPosterImage()
                val networkTitleView = viewHolder.getTitleText()

                // Without a poster image view nothing changes in this pass, not even the network
                // title view.
                if (networkLogoView != null) {
                    if (data.dataType === ContentData.Type.NETWORK) {
                        // For a network entry, isLoaded replaces the logo with a text label
                        // holding data.subtype. Otherwise the label is hidden, and the logo is
                        // sized square to full_bleed_large_logo before it is loaded by that same
                        // subtype.
                        if (isLoaded) {
                            networkLogoView.visibility = View.GONE
                            networkTitleView?.text = data.subtype
                            networkTitleView?.visibility = View.VISIBLE
                        } else {
                            networkTitleView?.visibility = View.GONE

                            val logoSize = networkLogoView.getResources().getDimensionPixelSize(R.dimen.full_bleed_large_logo)
                            networkLogoView.layoutParams.width = logoSize
                            networkLogoView.layoutParams.height = logoSize
                            NetworkLogoBinder.loadAndShowNetworkLogo(data.subtype,
                                    networkLogoView)
                        }
                    } else {
                        // Other content hides the logo once loaded, and otherwise loads the name
                        // picked by chooseLogoName. The view keeps its current size, since only
                        // the network branch sets it.
                        if (isLoaded) {
                            networkLogoView.visibility = View.GONE
                        } else {
                            NetworkLogoBinder.loadAndShowNetworkLogo(NetworkLogoBinder.chooseLogoName(data, null), networkLogoView)
                        }
                    }
                }
            } else {
                // Hide network logo view if network logo is disabled for fullbleed layout
                val networkLogoView = viewHolder.getPosterImage()
                // With the flag off only the logo view is hidden; the title view is left as it is.
                networkLogoView?.visibility = View.GONE
            }
        }
    }
}
