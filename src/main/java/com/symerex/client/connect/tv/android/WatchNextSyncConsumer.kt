/*
 * Reconciles the Android TV Watch Next content provider with a list of content items. It first
 * walks the existing provider rows with ExistingProgramsReader, which fills the map of existing
 * programs, the list of browsable row ids and the list of ids to delete that this method reads
 * afterwards. It then deletes the queued rows, updates the playback position of existing browsable
 * programs, and inserts new programs for movies and episodes that have a recents entry. Provider
 * writes happen only while controller.isWatchNextSupported() is true, and any exception from the
 * content resolver sets controller.disabled.
 */
package com.symerex.client.connect.tv.android

import android.content.ContentUris
import android.net.Uri
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.util.StringUtils
import app.deeplink.DeepLinkUrls
import app.support.utils.TimeFormatter
import io.reactivex.rxjava3.functions.Consumer
import app.recents.RecentsRepository
import androidx.tvprovider.media.tv.WatchNextProgram
import androidx.tvprovider.media.tv.TvContractCompat.WatchNextPrograms

class WatchNextSyncConsumer(val controller: WatchNextController) : Consumer<List<ContentData>> {
  override fun accept(data: List<ContentData>) {
    WatchNextController.log("Insert new watch next data into content provider")

    // Keys of the incoming items, built the same way as the lookup key below; duplicates collapse
    // in the set, which is handed to the reader.
    val contentIdsMap = data.map { WatchNextController.buildProgramKey(it) }.toSet()
    val api: WatchNextController.WatchNextApi = controller.api
    val existingPrograms: HashMap<String, WatchNextProgram> = HashMap()
    // At most this many browsable rows are kept: with 23 browsable ids, the last 3 (23 minus 20)
    // are queued for deletion.
    val cursorMaxSize = 20
    val programsToDelete = mutableListOf<Long>()
    val programsBrowsable = mutableListOf<Long>()

    api.forEachCursorRow(ExistingProgramsReader(programsBrowsable, existingPrograms, contentIdsMap, programsToDelete))
    if (programsBrowsable.size > cursorMaxSize) {
      WatchNextController.log("Delete old hidden programs.")
      // takeLast keeps the reader's order, so it is the tail of that list that is removed, not the
      // first 20 entries.
      programsToDelete.addAll(programsBrowsable.takeLast(programsBrowsable.size - cursorMaxSize))
    }

    val context = api.context
    // The support check runs once per queued id rather than once for the whole list; when it
    // returns false, nothing is deleted.
    programsToDelete
        .filter { controller.isWatchNextSupported() }
        .forEach {
          try {
            context.contentResolver.delete(ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, it), null, null)
          } catch (e: Exception) {
            // A failed delete disables the controller, but the loop still tries the remaining ids.
            controller.disabled = true
          }
        }

    val recents: RecentsRepository = controller.recentsManager
    for (itemData in data) {
      val key = WatchNextController.buildProgramKey(itemData)
      val e = existingPrograms[key]
      if (e != null) {
        WatchNextController.log("Program already exists... %s".format(itemData))

        // check watch next row browsable field.
        // Rows with browsable not equal to 1, including a missing value, are left untouched.
        if (!e.isBrowsable) {
          WatchNextController.log("Program is hidden, skip updates.")
          continue
        }

        // The position comes from the recents entry, not from the provider row; with no entry,
        // playbackPosition stays null and no update is built.
        val entry = recents.findItem(itemData.contentId)
        val watchedItem = entry?.item
        val playbackPosition = watchedItem?.let {
          try {
            it.current_stream_position.toLong()
          } catch (ex: Exception) {
            // An unparsable stream position counts as 0, which still triggers an update when the
            // row holds a non-zero position.
            0L
          }
        }
        // Converts seconds to milliseconds, so a stored position of 90 becomes 90000.
        val posMillis = playbackPosition?.toInt()?.times(1000)
        val oldPosMillis = e.lastPlaybackPositionMillis
        // Builder(e) copies the existing row, so only the engagement time and the position change;
        // an unchanged position yields null and takes the "No update required" path.
        val newEntry: WatchNextProgram? =
            if (watchedItem != null && posMillis != null && posMillis != oldPosMillis) {
              // update only last engagement and position
              WatchNextProgram.Builder(e).setLastEngagementTimeUtcMillis(watchedItem.creation_time.toLong())
              .setLastPlaybackPositionMillis(posMillis)
              .build()
            } else null
        if (newEntry != null) {
          if (controller.isWatchNextSupported()) {
            // The id copied from the existing program addresses the same provider row.
            val rowId: Long = newEntry.id
            val uri: Uri = ContentUris.withAppendedId(WatchNextPrograms.CONTENT_URI, rowId)
            try {
              // update returns the number of rows changed, and zero is only logged.
              if (context.contentResolver.update(uri, newEntry.toContentValues(), null, null) < 1) {
                WatchNextController.log("Failed to update watch next program")
              }
            } catch (e: Exception) {
              controller.disabled = true
            }
          }
          WatchNextController.log("Program updated.")
        } else {
          WatchNextController.log("No update required.")
        }
      } else {
        // add to the content provider
        WatchNextController.log("Adding program... %s".format(itemData))
        val p: WatchNextProgram.Builder = WatchNextProgram.Builder()

        val deeplinkURI: String? =
            try {
              DeepLinkUrls.playPathFor(itemData)
            } catch (e: Exception) {
              WatchNextController.log("Exception creating deeplink for $itemData. ex: $e")
              // A deeplink failure leaves deeplinkURI null, which makes builder null and skips the
              // insert for this item.
              null
            }
        val builder = if (deeplinkURI != null) {
          WatchNextController.log("Conversion: uri=$deeplinkURI")
          // Only movies and episodes get a builder; every other content kind is never inserted.
          when (itemData.contentKind) {
            ContentData.ContentType.MOVIE -> {
              p.setType(0)
              p.setTitle(itemData.title)
              p
            }
            ContentData.ContentType.EPISODE -> {
              // Episode titles combine the series name, the season and episode, and the title
              // through the metadata template.
              val title: String? = MetadataTemplate.format(itemData, "{series_name} {season_and_episode} - {title}")
              p.setType(3)
              p.setTitle(title)
              p
            }
            else -> // other content types are not added
              null
          }
        } else null

        // get the recent item we need and parse/save it here so we can have it later
        val recentItemEntry = if (builder != null) recents.findItem(itemData.contentId) else null
        // Items without a recents entry end with a null finalBuilder and are not inserted.
        val recentItem = recentItemEntry?.item
        // Missing or unparsable values fall back to 0; both values are seconds scaled to
        // milliseconds, so 45 becomes 45000.
        val recentItemPosMillis = (try { recentItem?.current_stream_position?.toLong() ?: 0L } catch (e: Exception) { 0L }).toInt() * 1000
        val durationMillis = (try { recentItem?.duration?.toLong() ?: 0L } catch (e: Exception) { 0L }).toInt() * 1000

        // create builder with all the required values
        val finalBuilder =
            if (recentItem != null) builder?.apply {
              setWatchNextType(0) // continue
              setLastEngagementTimeUtcMillis(recentItem.creation_time.toLong())
              val description = TokenTranslationMaps.translate(itemData, "description")
              setDescription(description)
              setLastPlaybackPositionMillis(recentItemPosMillis)
              setDurationMillis(durationMillis)
              // deeplinkURI is non-null here, because builder is only non-null when it was.
              setIntentUri(Uri.parse(deeplinkURI))
              // Stored under the same key that buildProgramKey produces for the existingPrograms
              // lookup above.
              setInternalProviderId(WatchNextController.buildProgramKey(itemData))
              // get image url
              val contentArt = TimeFormatter.getThumbnailOrDefault(itemData)
              val imageUrl =
                  if (StringUtils.hasText(contentArt.id) && StringUtils.hasItems(contentArt.formats) && StringUtils.hasText(contentArt.formats.firstOrNull())) {
                    val mc = AppManager.mainController
                    val formats: List<String>? = contentArt.formats
                    // Requests a 600 by 600 thumbnail in the first listed format.
                    mc.getRestUrl().getThumbnailURL(contentArt.id, 600, 600, true,
                        formats!!.first()).toString()
                  } else ""
              if (StringUtils.hasText(imageUrl)) {
                setPosterArtUri(Uri.parse(imageUrl))
              }
            } else null
        val programEntry: WatchNextProgram? = finalBuilder?.build()
        if (programEntry != null && controller.isWatchNextSupported()) {
          try {
            val programUri: Uri? = context.contentResolver.insert(WatchNextPrograms.CONTENT_URI, programEntry.toContentValues())
            // An insert that returns null or Uri.EMPTY counts as a failure and is only logged; the
            // sync goes on with the next item.
            if (programUri == null || programUri == Uri.EMPTY) {
              WatchNextController.log("Failed to insert program: %s".format(programEntry))
            }
          } catch (e: Exception) {
            // Provider errors here disable the controller, as they do for update and delete.
            controller.disabled = true
          }
        }
      }
    }
  }
}
