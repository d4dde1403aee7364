/*
 * Enumerates the login methods, pairing each constant with the string kept in loginType; that
 * string's spelling and casing differ from the constant name, for example TWOPASS holds "2Pass".
 */
package com.symerex.client.connect.core.log.event.payload

//**********************************************************************************************
//                                  LOGIN PAYLOAD
//**********************************************************************************************
/** Login type information  */
enum class LoginType(val loginType: String) {
    TWOPASS("2Pass"),
    PASSTHROUGH("Passthrough"),
    AUTOLOGINIP("AutoLoginIP"),
    AUTOLOGINHSN("AutoLoginHSN"),
    LICENCEPLATE("LicencePlate")

}
