/*
 * Runs one of two tasks chosen by taskType, casting its two untyped arguments to the types that
 * task needs. Type 0 aligns the stored language with the preferred one: an empty value is filled
 * quietly and its changed flag cleared, while a different value is replaced and the time locale
 * refreshed. Any other type finishes a PCD fragment load. It resets the fragment's playback and
 * empty state, subscribes pinned rows to profile changes and featured rows to recording updates
 * when those rows exist, then disposes the load subscription and logs completion.
 */
package app.localization

import app.connect.component.ConnectComponentImpl
import app.dispatch.ActionDispatcher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecentsChangeObserver
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import app.pcd.PCDTVFragment
import app.pcd.RecentsChangeConsumer
import app.pcd.RecordingsChangeConsumer
import functions.AdTask

class ActionRunnable(private val taskType: Int, private val firstArg: Any, private val secondArg: Any) : AdTask {

    override fun run() {
        when (taskType) {
            0 -> {
                val localizedStrings = firstArg as LocalizedStrings
                val languageSupport = secondArg as LanguageSupport

                val currentLang = localizedStrings.carrierDisplayName
                // The CharSequence? cast lets a null or empty value count as unset. The next
                // branch casts to String, so this path expects the stored value to be a String.
                if (StringUtils.isEmpty(currentLang.value as CharSequence?)) {
                    currentLang.value = languageSupport.getPreferredLanguage()
                    // Only this first-fill path clears changed afterwards; the mismatch path below
                    // leaves the flag as setValue leaves it.
                    currentLang.changed = false
                } else if ((currentLang.value as String) != languageSupport.getPreferredLanguage()) {
                    currentLang.setValue(languageSupport.getPreferredLanguage())
                    TimeUtils.refreshLocale()
                }
            }
            else -> {
                val hasLoadedUi = firstArg as Ref.BooleanRef
                val fragment = secondArg as PCDTVFragment

                // Rows are cleared only when the BooleanRef shows the UI has not loaded yet, so
                // existing rows survive a reload.
                if (!hasLoadedUi.`element`) {
                    fragment.clearRows()
                }
                fragment.setPlaybackActive(false)
                fragment.showEmptyState(null)

                val pinnedRows = fragment.pinnedRowPositions
                if (!pinnedRows.isEmpty()) {
                    // Refresh the pinned rows whenever the profile data changes
                    val update = ActionDispatcher(fragment, 19)
                    val helper = fragment.filterHelper
                    val tasks = ((AppManager.getAppDependencies() as ConnectComponentImpl).getProfileRepository()).changes()!!

                    // The subscription is kept on the fragment so it can be disposed later.
                    // changes() is asserted with !!, so a null result throws before anything
                    // subscribes.
                    fragment.filterSubscription = tasks.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        RecentsChangeConsumer<Any>(pinnedRows, helper, update),
                        RecentsChangeObserver.RECENTS_ERROR_HANDLER,
                        Functions.EMPTY_ACTION
                    )
                }

                val featuredRows = fragment.featuredRowPositions
                if (!featuredRows.isEmpty()) {
                    // Refresh the featured rows whenever the recordings change
                    val listener = ActionDispatcher(fragment, 19)
                    val helper = fragment.filterHelper

                    // Both row groups use an ActionDispatcher with code 19 and the same filter
                    // helper. Only the source stream and the consumer type differ.
                    fragment.secondarySubscription = RecordingManager.recordingUpdates()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(RecordingsChangeConsumer<Any>(featuredRows, helper, listener))
                }

                fragment.disposeLoadSubscription()

                EventHub.getInstance().info("PCDTVFragment", "Data Loading Completed from PCD")
            }
        }
    }
}
