/*
 * Clears and then fills the badges of a BadgeView for one ContentData. bindView hides every badge
 * and the progress bar at once, runs BadgeLoader on the io scheduler, and hands its result to
 * BadgeStateAction on the main thread. When that finishes, AccessibilityDescriptionAction updates
 * the title's description. BadgeUpdater holds static helpers for the recent-content badges and the
 * debug text badge, and BadgeStateAction also calls the debug text helper. The caller owns the
 * returned Subscription and can unsubscribe to drop pending work.
 */
package com.symerex.client.connect.core.presenters

import android.view.View
import android.widget.ProgressBar
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.util.TimeUtils
import app.flags.FeatureOverrides
import rx.Completable
import rx.android.schedulers.AndroidSchedulers
import rx.Single
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Manages the display of title indicator badges, such as recording, scheduled, new.
 */
class BadgePresenter {
    val subscriptions = BadgeInfoBuilder()

    fun bindView(
        view: BadgeView,
        progressBar: ProgressBar,
        content: ContentData,
        hideUpcoming: Boolean,
        accessibilityTitleText: View?
    ): rx.Subscription {
        // Clear any previous content
        with(view) {
            // Hides all eight badges before the async load, so badges from an earlier binding of
            // the same view do not stay visible while new info loads.
            recordingBadge.hide()
            scheduleBadge.hide()
            liveBadge.hide()
            newBadge.hide()
            upcomingBadge.hide()
            debugBadge.hide()
            newEpisodeBadge.hide()
            justAddedBadge.hide()
        }
        // BadgeStateAction shows the bar again only when the loaded progress qualifies.
        progressBar.visibility = View.GONE

        // Set inside flatMapCompletable on the io thread, then captured by the main-thread
        // BadgeStateAction.
        var badgeInfo: BadgeInfo? = null
        // Errors from loading or applying go to an empty error handler, so they are dropped and
        // the accessibility step does not run.
        val subscription = Single.fromCallable(
            BadgeLoader(0, this, content)
        ).subscribeOn(Schedulers.io())
            .flatMapCompletable { info ->
                badgeInfo = info as BadgeInfo?
                Completable.fromAction {
                    // Subscribed on the Android main thread because views may only be changed on
                    // the UI thread; the completion handler below therefore runs after all badges
                    // are set.
                    BadgeStateAction(this, badgeInfo, view, progressBar, content, hideUpcoming, accessibilityTitleText).call()
                }.subscribeOn(AndroidSchedulers.mainThread())
            }
            .subscribe(
                AccessibilityDescriptionAction(this, view, accessibilityTitleText),
                FunctionAdapterAction({ }, 0)
            )

        return subscription
    }

    object BadgeUpdater {
        @JvmStatic
        fun applyBadgeState(data: ContentData?, view: BadgeView) {
            // A null ContentData adds no badge.
            if (data != null) {
                applyBadgeText(data, view)

                val now = TimeUtils.currentTimeSeconds()
                // Both values are in seconds. toDays truncates, so an item 200000 s old counts as
                // 2 days and gets a badge, while one 259200 s (3 days) old does not.
                if (data.timestamp < now) {
                    if (TimeUnit.SECONDS.toDays(now - data.timestamp) <= 2) {
                        // A refType of "series", in any case, gets the new-episode badge. Other
                        // items get just-added only if they are episodes, movies or trailers;
                        // other kinds get nothing.
                        if ("series".equals(data.refType, ignoreCase = true)) {
                            view.ensureSlots()
                            view.newEpisodeBadge.inflate().visibility = View.VISIBLE
                        } else {
                            when (data.contentKind) {
                                ContentData.ContentType.EPISODE -> {
                                    view.ensureSlots()
                                    view.justAddedBadge.inflate().visibility = View.VISIBLE
                                }
                                ContentData.ContentType.MOVIE -> {
                                    view.ensureSlots()
                                    view.justAddedBadge.inflate().visibility = View.VISIBLE
                                }
                                ContentData.ContentType.TRAILER -> {
                                    view.ensureSlots()
                                    view.justAddedBadge.inflate().visibility = View.VISIBLE
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun applyBadgeText(data: ContentData?, badgeView: BadgeView) {
            if (data == null) return

            // Shown only when the pref is exactly true (null counts as off) and the content is not
            // the "See More" entry.
            if (FeatureOverrides.getBooleanPref(R.string.pref_enable_content_info_badges) == true && "See More" != data.contentId) {
                var badgeString = StringBuilder()
                if (data.dataType == ContentData.Type.CHANNEL) {
                    badgeString.append("CH ")

                    // The tile's channel number is used only when channelData is null. For
                    // example, channel 7 gives "CH 7", and with neither source the text is "CH ".
                    data.channelData?.let { badgeString.append(it.channelNumber) }
                        ?: data.tile?.let { badgeString.append(it.channel_number) }

                    badgeView.setDebugText(badgeString.toString())
                } else {
                    // For example, a search hit with refType "movie" gives "movie_SEARCH_HIT".
                    badgeString.append(data.refType)
                    if (data.dataType == ContentData.Type.SHARED_REF_SEARCH_HIT) {
                        badgeString.append("_SEARCH_HIT")
                    }
                    badgeView.setDebugText(badgeString.toString())
                }
            }
        }
    }
}
