/*
 * Turns a loaded list of AdItem into the model's carousel row and publishes success statistics.
 * apply keeps only items flagged wasClicked and stores the row on the model. It sets the refresh
 * state to NO_ADS when the row is empty, or to VALID_ADS otherwise, in which case it also saves
 * the carousel data and the success time. It then fills EventHub's hptSuccessInfo with counts, id
 * lists, timing and a diagnostic code, and publishes an HPTSuccessEvent.
 */
package app.ads2

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.hpt.HPTSuccessEvent
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.model.AdResultState
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.util.TimeUtils
import app.errors.ErrorCodeBuilder
import io.reactivex.rxjava3.functions.Function

public class AdsResultCollector<T, R : Any>(
    val model: AdDataModel,
    val startTimeMs: Long,
    val carouselData: PCDCarouselData,
    val successTimeMs: Long,
    val totalAdsReceived: List<Advertisement>,
    val adsWithLineItemId: List<Advertisement>,
    val isPremium: Boolean,
    val fetchStartMs : Long,
    val successEventCode: Int

) : Function<Any, R> {


    /**
     * Convert the loaded ad items to a carousel row, update the model's refresh state,
     * then fill in the HPT success info fields and publish the success event.
     *
     * @return the assembled carousel row
     */
    override fun apply(t: Any): R {
        val allItems = t as List<AdItem>
        // Only items with wasClicked set reach the row, so four items with one flagged yield a
        // one-item row.
        val items = allItems.filter { it.wasClicked }.toList()
        val carouselRow = AdCarouselRow(items)
        model.carouselRow = carouselRow

        val validAdsUnfiltered = carouselRow.ads.isEmpty()
        if (validAdsUnfiltered) {
            model.refreshConfig.adRefreshState = AdResultState.NO_ADS;
        } else {
            // Carousel data and success timestamp are stored only when the row has ads; an empty
            // row leaves the earlier values in place.
            model.pcdCarouselData = carouselData
            model.refreshConfig.adRefreshState = AdResultState.VALID_ADS
            model.refreshConfig.previousApiCallSuccessTimeStamp = successTimeMs
        }

        EventHub.getInstance()!!.hptSuccessInfo!!.adsLoadedCount =
            (totalAdsReceived.size).toInt()

        // Example: 5 received, 4 with line item ids and 3 in the row give loaded 5, invalid 1,
        // discarded 1 and, below, valid 5 - 1 - 1 = 3.
        val adsInvalidCount = (totalAdsReceived.size) - (adsWithLineItemId.size)
        EventHub.getInstance()!!.hptSuccessInfo!!.adsInvalidCount = adsInvalidCount

        val adsDiscardedCount = (adsWithLineItemId.size) - (carouselRow.ads.size)
        EventHub.getInstance()!!.hptSuccessInfo!!.adsDiscardedCount = adsDiscardedCount

        // An ad is discarded when its line item id is not among the row's items
        // or repeats an id that was already counted as valid.
        val validIds = LinkedHashSet<String>()
        val discardedAds = mutableListOf<Advertisement>()
        // The count set above comes from list sizes, while this loop decides which ids are listed
        // as discarded.
        for (ad in adsWithLineItemId) {
            if (carouselRow.ads.map { it.lineItemId }.contains(ad.lineItemId) && ad.lineItemId !in validIds) {
                validIds.add(ad.lineItemId)
            } else {
                discardedAds.add(ad)
            }
        }

        // ADS_VALID_COUNT = received minus invalid minus discarded
        EventHub.getInstance()!!.hptSuccessInfo!!.adsValidCount =
            (totalAdsReceived.size) - adsInvalidCount - adsDiscardedCount

        // Whenever the size-based count is nonzero, the message lists the loop's discarded ids
        // joined by commas.
        if (adsDiscardedCount != 0) {
            EventHub.getInstance().hptSuccessInfo
                .errorMessage = "discarded_ids_are_{DISCARDED_IDS}".replace("{DISCARDED_IDS}", discardedAds.map { it.lineItemId }.joinToString(","))
        } else {
            EventHub.getInstance().hptSuccessInfo
                .errorMessage = "No discarded Ads"
        }

        val errorDetail = "Received_ad_ids_are_${totalAdsReceived.map { it.lineItemId }.joinToString(",")}" +
                          "_Valid_ad_ids_are_${carouselRow.ads.joinToString(",") { it.lineItemId }}"
        EventHub.getInstance()!!.hptSuccessInfo!!.errorDetail =
            errorDetail
        EventHub.getInstance()!!.hptSuccessInfo!!.cacheMaxAge = carouselData.cacheMaxAge

        // Diagnostic code: HPT prefix plus subcode
        val diagCode = ErrorCodeBuilder("HPT")
        // The subcode depends only on isPremium, and describe() renders the HPT code for the
        // success info.
        diagCode.subcode = if (isPremium) 290 else 280
        EventHub.getInstance().hptSuccessInfo.diagnosticCode = diagCode.describe()
        EventHub.getInstance().hptSuccessInfo.carousalName = carouselData.title

        // Duration is measured from fetchStartMs, while the correlator below uses startTimeMs.
        EventHub.getInstance().hptSuccessInfo.durationMs = TimeUtils.nowMillis() - fetchStartMs

        EventHub.getInstance().hptSuccessInfo.hptCorrelator = startTimeMs.toULong()

        EventHub.getInstance().publish(HPTSuccessEvent(successEventCode))

        // Returns the row just stored on the model.
        return model.carouselRow as R
    }
}
