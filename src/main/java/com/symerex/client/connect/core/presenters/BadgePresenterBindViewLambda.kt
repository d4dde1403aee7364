/*
 * Decides whether freshly loaded badge data warrants a redraw, returning an Rx Completable. Empty
 * data and data equal to the quickly shown preliminary state complete at once; anything else runs
 * BadgeStateAction on the Android main thread with the captured views and content.
 */
package com.symerex.client.connect.core.presenters

import android.view.View
import android.widget.ProgressBar
import com.symerex.client.connect.core.datasources.ContentData
import kotlin.jvm.internal.Ref
import rx.Completable
internal class BadgePresenterBindViewLambda(
    private val presenter: BadgePresenter,
    private val quickInfo: Ref.ObjectRef<BadgeInfo>,
    private val badgeView: BadgeView,
    private val progressBar: ProgressBar?,
    private val content: ContentData?,
    private val disableUpcoming: Boolean,
    private val rootView: View?
) : (BadgeInfo) -> Completable {
    override fun invoke(it: BadgeInfo): Completable {
        // Nothing would be drawn: no airing or recording status, no positive progress and not new.
        if (
            it.airingStatus.isEmpty() &&
            it.recordingStatus.isEmpty() &&
            it.progress <= 0 &&
            !it.isNew
        ) {
            return Completable.complete()
        } else if (it == quickInfo.element) {
            return Completable.complete()
        }

        // progressBar and content must be non-null here; the !! operators throw
        // NullPointerException otherwise.
        return rx.Completable.fromAction(BadgeStateAction(presenter, it, badgeView, progressBar!!, content!!, disableUpcoming, rootView)).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
    }
}
