/*
 * Holds the identifiers and lazily filled models for one series or episode page. The deferred
 * suppliers and actions in this package write seriesModel, episodesModel and episodeInfo as loads
 * complete, and later steps read them back. The primary constructor is private. The four-argument
 * form leaves source empty and keeps the preview, channel, provider and tag defaults. The
 * nine-argument form sets those extra fields after the property initializers have run.
 * buildEpisodeInfo makes a fresh EpisodeInfoModel from the identifiers alone, independent of any
 * loaded model.
 */
package app.deferred

import com.symerex.client.connect.core.models.EpisodeInfoModel
import com.symerex.client.connect.core.models.RelatedContentLoader
import com.symerex.client.connect.core.models.SeasonsSource
import com.symerex.client.connect.core.models.SeriesRecordingModel

class EpisodeState private constructor(
    @JvmField
    var contentId: String,
    @JvmField
    val type: String,
    val source: String,
    @JvmField
    val imageUrl: String?,
    @JvmField
    val referenceId: String?
) {

    constructor(
        contentId: String,
        type: String,
        imageUrl: String?,
        referenceId: String?
    ) : this(contentId, type, "", imageUrl, referenceId)

    constructor(
        contentId: String,
        type: String,
        source: String,
        imageUrl: String,
        referenceId: String,
        isPreview: Boolean,
        channelId: String,
        providerId: String,
        tags: ArrayList<String>?
    ) : this(contentId, type, source, imageUrl, referenceId) {
        // The body of a secondary constructor runs after the primary constructor and the property
        // initializers, so these assignments overwrite the defaults declared below.
        this.isPreview = isPreview
        this.channelId = channelId
        this.providerId = providerId
        this.tags = tags
    }

    @JvmField
    var seriesModel: SeriesRecordingModel? = null
    @JvmField
    var episodesModel: SeasonsSource? = null
    @JvmField
    var episodeInfo: EpisodeInfoModel? = null
    /**
     * This is a constant true, so RecordingLoaderSupplier kind 0 always builds a
     * CombinedSeasonSource.
     */
    val pagedLoading = true
    @JvmField
    var providerId = ""
    var isPreview = false
    @JvmField
    var channelId = ""
    /**
     * Tags can be set to null through the nine-argument constructor. In that case buildEpisodeInfo
     * leaves out provider categories.
     */
    @JvmField
    var tags: List<String>? = ArrayList()

    val relatedContentCache = RelatedContentLoader()

    fun buildEpisodeInfo(): EpisodeInfoModel {
        val builder = EpisodeInfoModel.Builder(contentId, type, source)
            .episodeImageUrl(imageUrl)
            .contentProviderId(providerId)
            .preview(isPreview)
        // The var property is copied into a local so that the null check smart-casts it for the
        // builder call.
        val tags = this.tags
        if (tags != null) {
            builder.providerCategories(tags)
        }
        return builder.build()
    }
}
