package com.symerex.client.connect.core.epg

/**
 * Program store of the EPG; implemented by [EpgDataBaseImpl].
 */
interface EpgDataSink
