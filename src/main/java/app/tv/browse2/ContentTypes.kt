/*
 * Extension test that a ContentData's contentKind is the MOVIE content type.
 */
package app.tv.browse2

import com.symerex.client.connect.core.datasources.ContentData

fun ContentData.isMovie(): Boolean =
        ContentData.ContentType.MOVIE == contentKind
