/*
 * Trims content lists for full-bleed featured rows and turns single Content items into ContentData
 * streams. filterForFullBleed runs a lazy chain of filters only when the row type is full_bleed
 * and caps the result at a configured count. apply converts through ContentDataFactory and yields
 * one item or none, which suits it to a flatMap.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.rest.data.Content
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import io.reactivex.rxjava3.core.Observable

object FeaturedRowFilter : Function<Content, Observable<*>> {
  @JvmStatic
  fun filterForFullBleed(type: String?, contents: List<Any?>): List<Any?> {
    // Any other type, null included, gets the same list object back, with no filtering and no cap.
    return if (type == "full_bleed") {
      // The sequence is lazy and take stops pulling after the configured number of matches, so
      // later items are never checked; with a cap of 5 over 40 items, work stops at the fifth
      // match.
      contents.asSequence()
          .filter { item: Any? ->
            val content = item as Content?
            val contentId = content!!.content_id
            val assetId = content.asset_id
            // Keeps only series entries with a large image whose content ID starts with one of the
            // listed prefixes or equals the asset ID.
            content.images?.large != null &&
                (contentId.startsWith("mobi:cid") || contentId.startsWith("mobi:did") ||
                    contentId.startsWith("did:m") || contentId == assetId) &&
                content.program_description == "series"
          }
          .filter { item: Any? ->
            val content = item as Content?
            content!!.video_resolution != null || content.bitrates != null
          }
          .filter { item: Any? ->
            item
                ?: return@filter false
            // Checks if the Images field is set before falling back to the Image field
            val content = item as Content?
            if (content!!.images != null) {
              return@filter true
            }
            // If the Images field is null then check Image field
            if (content.image == null) {
              EventHub.getInstance().error("ProviderUtils", "Null image: $content")
              return@filter false
            }
            StringUtils.hasText(content.image_type) && StringUtils.hasText(content.image_url)
          }
          .filter { item: Any? ->
            val content = item as Content?
            "mobi:host" == content!!.host
          }
          .take((AppManager.appDependencies as ConnectComponentImpl).clientConfig.getInt("max_items_in_featured_row"))
          .toList()
    } else {
      contents
    }
  }

  /**
   * Maps a [Content] to a stream with its [ContentData], or to an empty stream if it can't be
   * converted.
   */
  override fun apply(content: Content): Observable<*> {
    val data = ContentDataFactory.fromContent(content, true)
    // A failed conversion maps to the empty Observable, which emits nothing and completes.
    var stream: Observable<*>? = if (data != null) {
      Observable.just(data)
    } else {
      null
    }
    if (stream == null) {
      stream = ObservableEmpty.INSTANCE
    }
    return stream
  }
}
