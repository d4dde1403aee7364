package filters

import com.symerex.client.connect.core.pcd.PCDCarouselData

/**
 * Builds the filter rows of a PCD page; [kind] is the row style it was made for.
 */
class AnonymousCredentials(@JvmField val kind: Int) {

    companion object {
        /**
         * The first filter of [module] marked selected, or the first filter when none is.
         */
        @JvmStatic
        fun defaultSelectedIndex(module: PCDCarouselData): Int =
            module.filterDataList.indexOfFirst { it.isSelected }.coerceAtLeast(0)
    }
}
