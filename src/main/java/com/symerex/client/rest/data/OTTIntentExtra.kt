/*
 * Stores one intent extra as a string key and value, plus valueType.
 */
package com.symerex.client.rest.data

data class OTTIntentExtra(var key: String = "",
                          var value: String = "",
                          var valueType: String = "")
