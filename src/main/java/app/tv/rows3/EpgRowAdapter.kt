package app.tv.rows3

import android.util.Log
import android.util.SparseArray
import android.webkit.WebView

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.HeaderItem

import app.connect.component.ConnectComponentImpl
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
/* Used by the roles kept as text below:
import app.crashreport.CrashlyticsReport
import app.crashreport.CrashlyticsReporter
import com.symerex.client.connect.core.CoreDependency
*/
import app.tv.browse2.ContentCardOptions
import app.tv.browse2.ContentCardPresenter
import app.tv.browse2.PosterRow

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.util.ImageUtils
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint

import tilelist.ModuleSection
import app.ui.rows.ContentTypeMapper

import java.util.HashMap
import java.util.concurrent.CountDownLatch

import javax.inject.Provider

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface

import androidx.webkit.internal.WebViewProviderFactory

/**
 * One class serving several unrelated roles; each method casts delegate to the type its role
 * needs, so calling a method built for another constructor throws ClassCastException.
 */
class EpgRowAdapter : WebViewProviderFactory, OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener {

    // Depending on the constructor: a presenter cache, a float table, a latch or a wrapped object
    @JvmField
    val delegate: Any

    constructor(delegate: Any) {
        this.delegate = delegate
    }

    constructor() {
        delegate = CountDownLatch(1)
    }

    /**
     * Kind 5 gives the SparseArray that getRecordButtonPresenter casts to; any other kind gives
     * the HashMap that getFloatValue reads.
     */
    constructor(kind: Int) {
        delegate = if (kind != 5) HashMap<Any?, Any?>() else SparseArray<Any?>()
    }

    /**
     * Builds a row capped at max_items_in_featured_row cards, plus an optional see-more header
     * when the section holds more items than the cap.
     */
    fun BuildRow(section: ModuleSection, recordingEntryPoint: TVRecordingEntryPoint): ListRow {
        val sectionItems = section.items!!
        val contentType = ContentTypeMapper.getRowType(section.templateId)
        var rowHasDynamicImages = contentType == 2;
        var listRowAdapter = ArrayObjectAdapter(getRecordButtonPresenter(contentType, recordingEntryPoint))
        val maxCards = (AppManager.component as ConnectComponentImpl).getClientConfig().getInt("max_items_in_featured_row")

        for (item in sectionItems) {
            // The first item with a poster image swaps in a fresh type-2 adapter, so items added
            // before it are dropped from the row.
            if (!rowHasDynamicImages && contentType == 0 && ImageUtils.getImageData(
                    item,
                    "poster"
                ) != null
            ) {
                // check if we have any poster and if so, blow away the entire adapter
                rowHasDynamicImages = true
                // re-creating the adapter with the poster card type
                listRowAdapter = ArrayObjectAdapter(getRecordButtonPresenter(2, recordingEntryPoint))
            }
            listRowAdapter.add(item)
            // Checked after adding, so a cap of 0 or less still lets one card in.
            if (listRowAdapter.size() >= maxCards) {
                break
            }
        }

        // Add see more card if more items remain which weren't put into row
        val moreItemsRemain = sectionItems.size > maxCards
        if (section.showFooter && moreItemsRemain) {
            val seeMoreTitle =
                (AppManager.component as ConnectComponentImpl).getNetworkConfig().getResolvedString(R.string.module_see_more_title)
            listRowAdapter.add(
                ContentDataFactory.createHeader(
                    seeMoreTitle,
                    "See More"
                )
            )
        }
        val headerItem = if (section.showHeader) HeaderItem(0, section.title) else null
        // Rows whose type maps to 2 or that switched to posters use PosterRow; all others
        // use ListRow.
        return if (rowHasDynamicImages) {
            PosterRow(headerItem, listRowAdapter)
        } else ListRow(headerItem, listRowAdapter)
    }

    fun getFloatValue(key: String, module: Any?): Float {
        @Suppress("UNCHECKED_CAST")
        val cardViewCache = delegate as HashMap<Any?, HashMap<String, FloatArray?>?>
        // Returns NaN when the module is absent, when the key is absent, or when the stored array
        // is null or empty.
        return if (!cardViewCache.containsKey(module)) Float.NaN
        else cardViewCache.get(module)?.get(key)?.firstOrNull() ?: Float.NaN
    }

    fun getRecordButtonPresenter(
        cardType: Int,
        recordingEntryPoint: TVRecordingEntryPoint
    ): ContentCardPresenter {
        @Suppress("UNCHECKED_CAST")
        val tvRecordBtnPresenter = delegate as SparseArray<ContentCardPresenter>
        // One presenter per card type, created on first use
        if (tvRecordBtnPresenter[cardType] == null) {
            val cardOptions = ContentCardOptions(cardType)
            cardOptions.recordingListener = recordingEntryPoint
            tvRecordBtnPresenter.put(cardType, ContentCardPresenter(cardOptions))
        }
        return tvRecordBtnPresenter[cardType]
    }

    override fun createWebView(view: WebView): WebViewProviderBoundaryInterface? {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebViewProviderBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(view)
        )
    }

    /* Provider role, with no caller in this tree (CoreDependency is not in it):
    override fun get(): Any {
        return CoreDependency()
    }
    */

    override fun getDropDataProvider(): DropDataContentProviderBoundaryInterface? {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            DropDataContentProviderBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getDropDataProvider()
        )
    }

    /**
     * All three task outcomes release the single latch count, so a waiter wakes whether the task
     * succeeds, fails or is cancelled.
     */
    override fun onCanceled() {
        (delegate as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (delegate as CountDownLatch).countDown()
    }

    override fun onSuccess(result: Any?) {
        (delegate as CountDownLatch).countDown()
    }

    override fun getWebViewFeatures(): Array<String> {
        return (delegate as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    /* Firebase Crashlytics' own send-result continuation, with no caller in this tree; the
       Crashlytics classes are not on the classpath.
    /**
     * A report is deleted from the store only when enqueueing succeeded; on failure it stays
     * stored, and the result says which happened.
     */
    override fun then(task: Task<Any?>): Any {
        val reporter = delegate as CrashlyticsReporter
        val enqueued: Boolean
        if (task.isSuccessful()) {
            val report = task.getResult() as CrashlyticsReport
            val message = "Crashlytics report successfully enqueued to DataTransport: " + report.getReportId()
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            reporter.reportStore.deleteReport(report.getReportId())
            enqueued = true
        } else {
            val e = task.getException()
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", e)
            }
            enqueued = false
        }
        return enqueued
    }
    */
}
