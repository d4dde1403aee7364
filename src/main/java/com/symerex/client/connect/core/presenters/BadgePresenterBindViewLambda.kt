package com.symerex.client.connect.core.presenters

import android.view.View
import android.widget.ProgressBar
import com.symerex.client.connect.core.datasources.ContentData
import kotlin.jvm.internal.Ref
import rx.b_2
import rx.o_2

internal class BadgePresenterBindViewLambda(
    private val presenter: BadgePresenter,
    private val quickInfo: Ref.ObjectRef<BadgeInfo>,
    private val badgeView: BadgeView,
    private val progressBar: ProgressBar?,
    private val content: ContentData?,
    private val disableUpcoming: Boolean,
    private val rootView: View?
) : (BadgeInfo) -> b_2 {
    /**
     * Skips rebinding when the info carries nothing to show, or when it equals the info already
     * held in quickInfo, so an unchanged badge set causes no redraw.
     */
    override fun invoke(it: BadgeInfo): b_2 {
        if (
            it.airingStatus.isEmpty() &&
            it.recordingStatus.isEmpty() &&
            it.progress <= 0 &&
            !it.isNew
        ) {
            return b_2.c()
        } else if (it == quickInfo.element) {
            return b_2.c()
        }

        // The state update runs inside a completable scheduled through uk.a_2, so view changes
        // happen there rather than on the caller's thread.
        return b_2.f(
            o_2(BadgeStateAction(presenter, it, badgeView, progressBar, content, disableUpcoming, rootView)),
        ).t(uk.a_2.a())
    }
}
