package app.dispatch

import app.pcd.PCDTVFragment
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.talsara.MobiTalsaRa
import com.symerex.talsara.SeekBubble
import io.reactivex.rxjava3.functions.BiConsumer
import app.dialog.ErrorAlertDialog
import com.symerex.client.connect.core.ui.alert.ErrorType
import modules.BaseModuleChildActivity

/**
 * Routes callbacks to [owner], using [kind] to pick the handler. Only the kinds whose behaviour
 * is known from their call sites are written; any other kind throws, so a missing handler shows
 * up at dispatch time.
 */
class ActionDispatcher<T : Any>(@JvmField val owner: T, @JvmField val kind: Int) :
        BiConsumer<PCDCarouselData, Int>, MobiTalsaRa.IndexChangeListener, ErrorAlertDialog.ErrorCallback,
        rx.functions.Func2<Any?, Any?, Any?>, com.symerex.client.connect.tv.live.TransitionOverlayLayout.OverlayListener {

    override fun call(first: Any?, second: Any?): Any? {
        when (kind) {
            10 -> {
                // All seasons and the seasons with playable episodes came back: the playable ones
                // go first, a season of the full list only when not already held (equal by name),
                // then the list is sorted by season number, highest first.
                val source = owner as com.symerex.client.connect.core.models.SeasonDataSource
                @Suppress("UNCHECKED_CAST")
                val allSeasons = first as List<tilelist.ContentItem>
                @Suppress("UNCHECKED_CAST")
                val playableSeasons = second as List<tilelist.ContentItem>
                source.seasonItems.clear()
                source.seasonItems.addAll(playableSeasons)
                for (season in allSeasons) {
                    if (!source.seasonItems.contains(season)) source.seasonItems.add(season)
                }
                source.seasonItems.sortWith(app.sort2.ContentComparator())
                return source.seasonItems
            }
            else -> throw UnsupportedOperationException("ActionDispatcher kind $kind for ${owner.javaClass.name}")
        }
    }

    override fun accept(carousel: PCDCarouselData, index: Int) {
        when (kind) {
            19 -> {
                // A pinned carousel finished reloading: its row at the stored index is rebuilt.
                (owner as PCDTVFragment).refreshCarousel(index, carousel)
            }
            else -> throw UnsupportedOperationException("ActionDispatcher kind $kind for ${owner.javaClass.name}")
        }
    }

    override fun onIndexChanged() {
        when (kind) {
            // New thumbnails of the bubble's seek model were loaded: its cell is shown again.
            22 -> (owner as SeekBubble).refreshCell()
            else -> throw UnsupportedOperationException("ActionDispatcher kind $kind for ${owner.javaClass.name}")
        }
    }

    override fun onError(errorType: ErrorType?) {
        when (kind) {
            // A details screen whose content failed is left as its base class does: home first
            // when it is the task root, then finish.
            14 -> androidx.media3.exoplayer.x_2(owner, 20).onError(errorType)
            // A module list page that failed is closed, back to the page that opened it.
            16 -> (owner as BaseModuleChildActivity).finish()
            // The playback error alert was closed; playback has stopped, so the player leaves full screen.
            17 -> (owner as com.symerex.client.connect.mobile.playback.MobilePlaybackFragment).exitFullScreen()
            else -> throw UnsupportedOperationException("ActionDispatcher kind $kind for ${owner.javaClass.name}")
        }
    }
}
