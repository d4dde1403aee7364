package com.symerex.client.connect.tv.hpt.model

/** Outcome of the last ad load, kept in the model's refresh config. */
enum class AdResultState {
    IDLE,
    NO_ADS,
    VALID_ADS
}
