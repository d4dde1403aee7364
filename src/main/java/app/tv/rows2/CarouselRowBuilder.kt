/*
 * Wraps one state object whose type the constructor picks and records in kind: 1 a caller's list,
 * 2 a SparseArray of card presenters, 3 a name, 4 a LinkedHashMap, 5 an OkHttp connection pool, 6
 * a LinkedHashSet, any other number an ArrayDeque. Each method casts state to the type it needs.
 * buildRow and getOrCreateRowCache need kind 2, removeRoute needs kind 6, and then needs a
 * collection kind. A mismatched kind raises ClassCastException.
 */
package app.tv.rows2

import android.util.SparseArray
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import app.connect.component.ConnectComponentImpl
import app.ui.rows.ContentTypeMapper
import app.tv.browse2.ContentCardOptions
import app.tv.browse2.ContentCardPresenter
import app.tv.browse2.PosterRow
import app.tv.browse2.SpacerRow
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.util.ImageUtils
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.ArrayDeque
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import okhttp3.Route

/**
 * Shared holder whose [state] depends on [kind]: 1 a list, 2 a presenter cache,
 * 3 a phase name, 4 a map, 5 a connection pool, 6 a route set, otherwise a deque.
 */
class CarouselRowBuilder : Continuation<Any, Task<List<Any?>>> {

    var kind: Int
    val state: Any

    constructor(list: List<*>) {
        kind = 1
        state = list
    }

    /**
     * Delegates to the pool constructor, so the result is kind 5, with at most 5 idle connections
     * kept alive for 5 units of timeUnit.
     */
    constructor(timeUnit: TimeUnit) : this(okhttp3.internal.connection.RealConnectionPool(okhttp3.internal.concurrent.TaskRunner.INSTANCE, 5, 5L, timeUnit))

    constructor(name: String) {
        kind = 3
        state = name
    }

    constructor(pool: okhttp3.internal.connection.RealConnectionPool) {
        kind = 5
        state = pool
    }

    /**
     * Passing 1 or 3 here falls to the else branch and yields an ArrayDeque, not a list or a name.
     */
    constructor(kind: Int) {
        this.kind = kind
        state = when (kind) {
            2 -> SparseArray<ContentCardPresenter>()
            4 -> LinkedHashMap<Any?, Any?>()
            5 -> okhttp3.internal.connection.RealConnectionPool(okhttp3.internal.concurrent.TaskRunner.INSTANCE, 5, 5L, TimeUnit.MINUTES)
            6 -> LinkedHashSet<Any?>()
            else -> ArrayDeque<Any?>()
        }
    }

    /**
     * Remove the given [route] from the route set.
     */
    @Synchronized
    fun removeRoute(route: Route) {
        (state as MutableSet<Any?>).remove(route)
    }

    /**
     * Build the [ListRow] to be shown on PCD.
     *
     * @param carouselData
     */
    fun buildRow(carouselData: PCDCarouselData, entryPoint: TVRecordingEntryPoint?): ListRow {
        val data = carouselData.contentDataList
        // type conversion for template alignment pass
        val realType = ContentTypeMapper.getRowType(carouselData.template)
        var poster = realType == 2
        var spotlight = realType == 9
        var data_adapter =
            ArrayObjectAdapter(getOrCreateRowCache(realType, entryPoint))

        // Cap on items per row, read from the client config on every call.
        val maxItems: Int = (AppManager.appDependencies as ConnectComponentImpl).getClientConfig()
            .getInt("max_items_in_featured_row")
        for (contentData in data) {
            // if an item has a poster image, switch to the poster presenter
            if (!poster && realType == 0 && ImageUtils.getImageData(
                    contentData,
                    "poster"
                ) != null
            ) {
                // Only rows of type 0 switch to the type 2 presenter, and only once; the new
                // adapter starts empty, so items added earlier are not in the returned row.
                data_adapter = ArrayObjectAdapter(
                    getOrCreateRowCache(
                        2,
                        entryPoint
                    )
                )
                poster = true
            }
            data_adapter.add(contentData)
            // Stops once the adapter reaches maxItems; with a cap of 10 and 15 items, the loop
            // adds 10.
            if (data_adapter.size() >= maxItems) {
                break
            }
        }

        // check if we need to add a "see more" item
        val moreItems = data.size > maxItems
        if (carouselData.seeMore && moreItems) {
            data_adapter.add(
                ContentDataFactory.createHeader(
                    (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
                        .getResolvedString(R.string.module_see_more_title), "See More"
                )
            )
        }

        // check if we should show the title
        val headerItem: HeaderItem? = if (carouselData.showTitle) HeaderItem(0, carouselData.title) else null

        // Poster is checked before spotlight, so a type 0 row that switched becomes a PosterRow.
        return if (poster) {
            PosterRow(headerItem, data_adapter)
        } else if (spotlight) {
            SpacerRow(headerItem, data_adapter)
        } else {
            ListRow(headerItem, data_adapter)
        }
    }

    /**
     * Creates one presenter per row type and reuses it afterwards; the listener is applied only
     * when that type's presenter is first made.
     */
    fun getOrCreateRowCache(type: Int, listener: TVRecordingEntryPoint?): ContentCardPresenter {
        val thumbnailCardCacheMap = state as SparseArray<ContentCardPresenter>
        if (thumbnailCardCacheMap.get(type) == null) {
            val options = ContentCardOptions(type)
            options.recordingListener = listener
            thumbnailCardCacheMap.put(type, ContentCardPresenter(options))
        }
        return thumbnailCardCacheMap.get(type)
    }

    /**
     * Copies the held list into a completed task.
     */
    override fun then(task: Task<Any>): Task<List<Any?>> {
        // Ignores task and returns a copy of the held collection, so later changes to state do not
        // alter the task's list.
        val list = ArrayList<Any?>()
        list.addAll(state as Collection<*>)
        return Tasks.forResult<List<Any?>>(list)
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 3 has a custom form; for example, a name of "load" prints as
            // Phase('load').
            3 -> "Phase('" + (state as String) + "')"
            else -> super.toString()
        }
    }
}
