package app.purchase

import app.flags.FeatureOverrides
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.OfferInfo
import com.symerex.client.vending.VendingManager

/**
 * Purchase checks read global managers, so results depend on the current EPG, vending and
 * recording state.
 */
object ContentPurchaseChecker {

    /** Tells if a contentData objet is entitled (purchasable or already purchased -> purchased). */
    @JvmStatic
    fun isPurchasable(contentData: ContentData?): Boolean {
        contentData ?: return false
        // The forced override returns false before any type is looked at.
        if (FeatureOverrides.getBoolean(R.string.pref_force_not_purchased) == true) {
            return false
        }
        // Branches are keyed by the ordinal of ContentData.Type.
        return when (contentData.dataType?.ordinal) {
            // For a type with a matching channel the channel's offers decide, not the content's
            // own offers.
            3 -> {
                val channel = AppManager.mainController.getEpgRepository().getChannelById(contentData.channelId)
                if (channel == null) {
                    hasActiveOffer(contentData.offers)
                } else {
                    // offers of the content built from the channel
                    hasActiveOffer(ContentDataFactory.fromChannel(channel).offers)
                }
            }
            2, 4 -> hasActiveOffer(contentData.offers)
            6 -> {
                // Visible content of this type is always true; hidden content needs an active
                // offer.
                if (contentData.hidden && !hasActiveOffer(contentData.offers)) {
                    // if hidden then there must be an available offer
                    false
                } else true
            }
            8 -> {
                // Recurses into each shared asset; true as soon as one is purchasable.
                if (contentData.getChildren().none(this::isPurchasable)) {
                    // no asset is purchasable; still entitled if something was recorded under the shared id
                    RecordingManager.recordingStorage.getRecordingIdsBySharedRefId(
                            contentData.sharedRefId).isNotEmpty()
                } else true
            }
            5 -> {
                // When a single offer exists it alone decides, even if the offer list has active
                // entries.
                if (contentData.getOffer() != null) {
                    contentData.getOffer()?.isOfferArchived == true
                } else {
                    hasActiveOffer(contentData.offers)
                }
            }
            else -> contentData.getOffer()?.isOfferArchived == true
        }
    }

    @JvmStatic
    fun hasActiveOffer(availableOffers: List<OfferInfo>?): Boolean {
        availableOffers ?: return false

        // An empty list is false. Offers unknown to the vending manager count as inactive.
        return availableOffers.any { offerInfo ->
            val offer = VendingManager.getInstance().getOffer(offerInfo.offer_id)
            offer?.isOfferArchived == true
        }
    }
}
