/*
 * Records when an app component was last opened: each call writes the stored date to the app_items
 * row keyed by the component's flattened name, inserting that row if the update matched none. The
 * update and any insert share one non-exclusive transaction inside a trace section.
 */
package com.symerex.client.connect.tv.launcher.apps

import android.content.ComponentName
import android.content.ContentValues
import android.os.Trace
import java.util.Date
import rx.functions.Action0

class LastOpenWriter(
        val manager: LaunchItemsManager,
        val component: ComponentName,
        val date: Date
) : Action0 {

    override fun call() {
        val helper = manager.databaseHelper()
        Trace.beginSection("writeLastOpen")
        try {
            val db = helper.writableDatabase
            db.beginTransactionNonExclusive()
            try {
                val cv = ContentValues(2)
                cv.put("last_open", date.time)
                val updated = db.update(
                        "app_items", cv,
                        "component=?",
                        arrayOf(component.flattenToString())
                ).toLong()
                // Zero rows updated means no row exists yet, so the component column is added and
                // the insert creates the row with both values.
                if (updated < 1) {
                    cv.put("component", component.flattenToString())
                    db.insert("app_items", "component", cv)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            Trace.endSection()
        }
    }
}
