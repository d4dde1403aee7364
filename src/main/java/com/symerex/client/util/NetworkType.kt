package com.symerex.client.util

/**
 * Kind of the active data network, as reported to the back end and used by the playback
 * constraints. value is the lowercase name sent in requests.
 */
enum class NetworkType(val value: String) {
    _2G("2g"), CDMA("cdma"), GSM("gsm"), LTE("lte"), WIFI("wifi"), WIMAX("wimax"), ETH("eth"), DEFAULT("default");

    fun label(): String = value
}
