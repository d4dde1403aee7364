/*
 * Holds one agreement's accepted flag, text, key and strings, with a fixed title and an optional
 * accept-or-decline listener.
 */
package app.legal

import app.localization.LocalizedStrings

class LegalAgreement(
    val accepted: Boolean,
    val agreementText: String?,
    val agreementKey: String?, 
    val dictionary: LocalizedStrings
) {
    val title = "Viewership Data Agreement"

    var listener: AgreementListener? = null

    interface AgreementListener {
        fun onAccepted()
        fun onDeclined()
    }

}
