/*
 * Passes entries whose images include one that ImageUtils finds under the name "wallpaper".
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.util.ImageUtils

object FullBleedWallpaper : (ContentData) -> Boolean {
    override fun invoke(input: ContentData): Boolean {
        val image = ImageUtils.findImageByName("wallpaper", input.images)
        return image != null
    }
}
