/*
 * Callbacks for when a carousel is requested and when a carousel's data changes under a filter.
 */
package app.pcd

import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDFilterData

interface PcdCarouselListener {
    fun onCarouselRequested(carousel: PCDCarouselData?)
    fun onCarouselDataChanged(carousel: PCDCarouselData, filter: PCDFilterData)
}
