package carousel

import com.symerex.client.connect.core.pcd.CarouselHelper
import com.symerex.client.connect.core.pcd.PCDDataSourceResolver
import com.symerex.client.rest.data.Carousel

/** Which carousels of a personalised screen the app can show. */
object CarouselSupport {
    /**
     * Carousels from the server (with content or a server path) are kept; an app-defined carousel
     * ("app:" path without content) only when its path names a data source the app has.
     */
    @JvmStatic
    fun isCarouselSupported(carousel: Carousel): Boolean =
        !CarouselHelper.isAppCarousel(carousel) ||
            PCDDataSourceResolver().resolveSource(carousel.path, emptyMap(), null, null) != null
}
