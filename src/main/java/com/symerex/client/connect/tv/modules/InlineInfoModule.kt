package com.symerex.client.connect.tv.modules

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ListRow
import app.callback.GuideRowView
import app.callback.InfoModelLoader
import app.callback.PlaybackSource
import app.listeners2.InlineModuleBinder
import app.tasks3.ContentClickContext
import app.tasks3.DispatchRunnable
import app.ui.dispatch.ActionRunnable
import com.symerex.client.connect.core.CallbackDispatcher
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.DispatchAdapter
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import search.SearchPageListener

/**
 * Loads the info model of a clicked tile and shows it in the row's inline container, under the
 * tile (the anchor). All calls come on the main thread.
 */
class InlineInfoModule(val listener: InlineModules.InlineListener, val binder: InlineModuleBinder) {
    @JvmField
    var selectedItemId: String? = null
    @JvmField
    var selectedContent: ContentData? = null
    var container: GuideRowView? = null
    lateinit var anchorView: View
    var clickContext: ContentClickContext? = null
    /** Set on each show, cleared when the grid's alignment is restored after the panel goes. */
    var needsAlignment = false
    var loading: Disposable? = null
    val handler = Handler(Looper.getMainLooper())
    val hideTask = ActionRunnable(this, 13)

    val isInlineVisible: Boolean
        get() = container?.isVisible == true

    fun isSameItem(content: ContentData): Boolean = content.contentId == selectedItemId

    /**
     * Focus moved within an inline row: the panel is closed on the next turn of the main loop,
     * unless the same tile is shown again first.
     */
    fun onFocusChanged() {
        if (isInlineVisible) {
            handler.removeCallbacks(hideTask)
            handler.post(hideTask)
        }
    }

    fun showInlineInfoFor(rowView: GuideRowView, content: ContentData, anchor: View, context: ContentClickContext?) {
        handler.removeCallbacks(hideTask)
        if (isInlineVisible && rowView == container && isSameItem(content)) {
            rowView.focus()
            return
        }
        if (rowView != container) {
            hideInlineInfo()
        }
        container = rowView
        anchorView = anchor
        selectedItemId = content.contentId
        selectedContent = content
        clickContext = context
        needsAlignment = true
        load(content)
    }

    fun load(content: ContentData) {
        loading?.dispose()
        val task = InjectTask(this)
        loading = InfoModelLoader.createInfoObservable(content, clickContext)?.let {
            RxJavaInterop.toV3Single(it).observeOn(AndroidSchedulers.mainThread())
                .subscribe(DispatchAdapter(task, 9), CallbackDispatcher(task, 10))
        }
    }

    /** Reloads the shown panel, e.g. after recordings changed; with its content cleared, it closes. */
    fun scheduleInject() {
        val content = selectedContent
        if (content == null) hideInlineInfo() else load(content)
    }

    fun clearContent() {
        selectedContent = null
    }

    /** Gives focus back to the tile that opened the panel. */
    fun focusInlineView() {
        anchorView.requestFocus()
    }

    fun hideInlineInfo() {
        handler.removeCallbacks(hideTask)
        loading?.dispose()
        loading = null
        val rowView = container ?: return
        container = null
        selectedItemId = null
        if (rowView.isVisible) {
            binder.unbind(rowView)
            listener.onInlineDismissed()
        }
        // The grid is restored and the screen told once the fade-out has started.
        handler.post(DispatchRunnable(9, this, rowView))
    }

    /**
     * Rebinds the tiles of [row], so they show what changed while the panel was open; on the next turn of the main
     * loop, as the panel may close while the row's grid lays out (a tile re-selected on the way back to the screen).
     */
    fun bindRow(row: ListRow) {
        handler.post { row.adapter.notifyItemRangeChanged(0, row.adapter.size()) }
    }

    class InjectTask(@JvmField val module: InlineInfoModule)

    companion object {
        /** Binds the loaded info model into the container, focus-up pointing at the anchor. */
        @JvmStatic
        fun injectInline(module: InlineInfoModule, result: PlaybackSource) {
            val rowView = module.container ?: return
            rowView.setFocusUpView(module.anchorView)
            module.binder.unbind(rowView)
            module.binder.bind(rowView, result)
            // The grid scrolls its row as far as the panel needs to show whole (DispatchRunnable aligns it again on close);
            // not the search page's, whose rows stay aligned below its search bar (shown over the first row), the panel fitting.
            if (module.listener !is SearchPageListener) module.listener.get()?.verticalGridView?.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM)
            rowView.focus()
            module.listener.addView(rowView)
        }
    }
}
