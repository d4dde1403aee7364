/*
 * Gathers many small stream callbacks into one class, where an integer kind set at construction
 * picks the branch for both apply and accept. As a Function, each kind turns one input type into
 * something else: a search entry, content item, error, result list or optional detail becomes
 * content data, a follow-up observable, a fallback value or a thrown error. As a Consumer, each
 * kind logs a stream event or error, passes an error to the profile manager, or shows a
 * confirmation alert. Every branch casts its input without checking, so each kind must be paired
 * with the input type its branch expects.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.recording.DialogButtonListener as ActionCallback
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.models.SeriesLookup
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import platform.AppConfig
import com.symerex.client.connect.core.util.Optional as Outcome
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.OfferData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.Checks
import app.dialog.SimpleAlertDialog
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty
import app.refresh.SearchEntry as OfferItem
import app.connect.search.SearchResults
import java.util.ArrayList

/** Callbacks for Rx streams, alerts and player listeners, selected by [kind]. */
class ActionHandler : io.reactivex.rxjava3.functions.Function<Any, Any>, io.reactivex.rxjava3.functions.Consumer<Any> {
    /**
     * apply and accept read the same kind number independently, so kind 4 wraps a list in apply
     * but shows an alert in accept. An input whose cast does not match its branch fails with
     * ClassCastException.
     */
    val kind: Int

    /* media3 analytics-listener roles (ListenerSet.Event of an AnalyticsListener), with no caller
       in this tree; the media3 classes are not on the classpath.
    /**
     * The event time and flag are discarded; only the kind is kept.
     */
    constructor(
        eventTime: e2.b_2.a_2,
        flag: Boolean,
        i: Int
    ) : this(i) {
    }
    */

    constructor(kind: Int) {
        this.kind = kind
    }


    /**
     * Any kind outside 0 to 7 treats the input as a Throwable and returns whatever
     * MobiErrorException.handleObservableError makes of it.
     */
    override fun apply(t: Any): Any {
        return when (kind) {
            // Builds an OFFER content item from the search entry's offer details and keeps the
            // entry itself as the typed data. For example, a thumbnail format list of [JPG, PNG]
            // gives the secondary label JPG, while an empty list falls back to PNG.
            0 -> {
                val offer = t as OfferItem
                val contentData = ContentData()
                contentData.dataType = ContentData.Type.OFFER
                contentData.refType = "offer"
                val offerData: OfferData = offer.details.offer
                contentData.title = offerData.name
                contentData.contentId = offerData.offer_id
                contentData.skuIds = offerData.sku
                contentData.subheading = offerData.thumbnail_id

                contentData.secondaryLabel =
                    if (Checks.isNotEmpty(offer.details.offer.thumbnail_format_list)) (if
                    (Checks.isNotEmpty(offer.details.offer.thumbnail_format_list)) offer.details.offer.thumbnail_format_list else ArrayList<Any>())[0] as String
                    else "PNG"

                contentData.typedData = offer
                return contentData
            }

            // Ignores its input and returns an observable that completes without emitting any
            // items.
            1 -> ObservableEmpty.INSTANCE
            2 -> {
                val contentData1 = t as ContentData
                // Swaps the item for a series lookup only when three things hold: it has a group
                // key, its ref type is not "series" (compared ignoring case), and series lookup is
                // enabled in the configuration. Otherwise the same item is emitted unchanged, so
                // both paths return an observable.
                if (Checks.hasText(contentData1.groupKey) && !"series".equals(
                        contentData1.refType, ignoreCase = true
                    ) && AppConfig.isSeriesLookupEnabled()
                ) {
                    SeriesLookup.forSeries(contentData1.groupKey).fetch()
                } else io.reactivex.rxjava3.core.Observable.just(
                    contentData1
                )
            }

            3 -> {
                // Serves as a fallback for a failed channel load: it logs the error as a warning
                // and returns a new empty list in place of the failure.
                val throwable = t as Throwable
                EventHub.getInstance().warn(
                    "f0",
                    "error while calls getSyncedChannelsFromAllRegions inside getChannels(). return empty list : {} ",
                    throwable
                )
                ArrayList<Any>()
            }

            4 -> SearchResults(
                0,
                t as List<Any>,
                false
            )

            5 -> {
                // Flattens the results into one emission per content item; results with no
                // contents give an empty observable rather than an error.
                val responseIntegrityCheck = t as SearchResults
                if (Checks.isNotEmpty(
                        responseIntegrityCheck.contents
                    )
                ) io.reactivex.rxjava3.core.Observable.fromIterable(
                    responseIntegrityCheck.contents
                )
                else ObservableEmpty.INSTANCE
            }

            6 -> ContentDataFactory.fromProgram(t as ProgramData)
            7 -> {
                val detailResult = t as Outcome<*>
                // Only a Some outcome carries the details; any other outcome ends the stream with
                // a MEDIA_ERROR SimpleException.
                if (detailResult is Outcome.Some<*>) {
                    detailResult.value as ContentData
                } else {
                    throw SimpleException(
                        ErrorType.MEDIA_ERROR,
                        "Failed to get program details"
                    )
                }
            }

            else -> MobiErrorException.handleObservableError(t as Throwable)
        }
    }

    /* media3 analytics-listener role, see above:
    /**
     * Kind 0 calls c0 then Y0 on the listener; every other kind calls only X.
     */
    override fun invoke(t: Any) {
        when (kind) {
            0 -> {
                val listener = t as e2.b_2
                listener.c0()
                listener.Y0()
            }
            else -> (t as e2.b_2).X()
        }
    }
    */

    override fun accept(t: Any) {
        // Kinds 0 and 2 log a fixed debug line and ignore the value. Kinds 3 and 5 through 9 each
        // log the error under their own tag and message.
        when (kind) {
            0 -> {
                EventHub.getInstance().debug("f0", "getChannels() got channel list, subscription unsubscribe status")
            }

            1 -> {
                val e = t as Throwable
                // Kind 1 hands the error to the profile manager instead of logging it here.
                ProfileManager.handleError(e)
            }

            2 -> {
                EventHub.getInstance().debug("y", "Loading Episode to resume.")
            }

            3 -> {
                val err = t as Throwable
                EventHub.getInstance()
                    .error("y", "Error while loading latest available episode: " + err)
            }

            4 -> {
                // Kind 4 receives an Action rather than an error and shows an alert asking whether
                // to cancel a series recording. The Action is wrapped in the button listener with
                // 1 as its second argument, so it runs only if that listener invokes it.
                val lambda = t as io.reactivex.rxjava3.functions.Action
                val builder = SimpleAlertDialog.SimpleAlertBuilder()
                builder.titleId = R.string.cancel_series_recording_alert_title
                builder.messageId = R.string.cancel_series_recording_alert_message
                builder.setButtons(R.string.rec_alert_yes, -1, R.string.rec_alert_no)
                builder.cancelable = true
                builder.buttonListener = ActionCallback(lambda, 1)
                builder.showWithoutActivity()
            }

            5 -> {
                val err = t as Throwable
                EventHub.getInstance()
                    .error(
                        "w",
                        "Failed to load next batch with error: " + err
                    )
            }

            6 -> {
                val err = t as Throwable
                EventHub.getInstance()
                    .error("Vending Dialog", "Failed to refresh vending with exception: " + err)
            }

            7 -> {
                val error = t as Throwable
                EventHub.getInstance()
                    .error("i", "fetchStartoverOptions error: {}", error.toString())
            }

            8 -> {
                val requiredChannelsException = t as Throwable
                EventHub.getInstance()
                    .error("b", "Error while loading required channel: {]", requiredChannelsException)
            }

            9 -> {
                val err = t as Throwable
                EventHub.getInstance()
                    .error("n", "Failed to load batch with error: " + err)
            }

            // Errors of the remaining kinds are ignored.
            else -> {
            }
        }
    }

}
