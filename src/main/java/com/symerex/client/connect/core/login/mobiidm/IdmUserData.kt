package com.symerex.client.connect.core.login.mobiidm

/** The IDAM user info; billing_id is the account's external id. */
class IdmUserData {
    @JvmField
    var billing_id: String? = null
}
