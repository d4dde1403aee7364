/*
 * Holds the app preferences that the backup saver writes into.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.util.AppPreferences

class PCDBackupStore(prefs: AppPreferences) {
    val prefs: AppPreferences

    init {
        this.prefs = prefs
    }
}
