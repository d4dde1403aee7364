package details

import app.ondemand.tiles.TileRequestFactory
import app.tv.details.BrowseBaseFragment
import app.ui.rows.ContentTypeMapper
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import guide.RequestHolder
import tile.ActionButtonTile

/**
 * The screen a sub-navigation action button opens: a grid of the content its tile query loads,
 * laid out as its template asks, under the button's name.
 */
class ContentDetailScreen(val actionButton: ActionButtonTile) : BrowseBaseFragment() {
    private val requestFactory = TileRequestFactory(actionButton)

    override fun createDataSource(): RequestHolder =
        requestFactory.buildRequest() ?: throw IllegalStateException("No request for tile query " + actionButton.tileQuery)

    override fun getLayoutType(): Int = ContentTypeMapper.getRowType(requestFactory.getGridType())

    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType = ContentInfo.ReferrerCategoryType.FEATURE_PAGE

    override fun getBrowseTitle(): String = actionButton.name
}
