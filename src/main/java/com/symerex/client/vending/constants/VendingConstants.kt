package com.symerex.client.vending.constants

object VendingConstants {
    /** Status of a purchase; purchases in these states grant their SKUs. */
    enum class PURCHASED_STATUS(val value: String) {
        ACTIVE("ACTIVE"),
        CANCELED("CANCELED")
    }
}
