/*
 * Casts each loaded backup response to a JSON object, logs a debug event, writes its text under a
 * fixed preferences key through the store, and returns the same object unchanged, acting as an
 * RxJava mapping function.
 */
package com.symerex.client.connect.core.pcd

import com.google.gson.JsonObject
import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Function

class PCDBackupSaver(val store: PCDBackupStore) :
    Function<Any, JsonObject> {

    override fun apply(response: Any): JsonObject {
        val pcdDetails: JsonObject = response as JsonObject
        EventHub.getInstance().debug(
            "PCDBackupResponseProvider",
            "PCD Backup Response loaded, over-writing the existing response"
        )
        store.prefs.prefsEditor.putString(
            "pcd_backup_response", pcdDetails.toString()
        ).commit()
        return pcdDetails
    }
}
