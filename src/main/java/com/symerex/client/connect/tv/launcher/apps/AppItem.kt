/*
 * Wraps one resolved leanback launcher activity as a launch entry: intent, label and icon are
 * built once, when the item is made, from the ResolveInfo and the manager's package manager. The
 * last-open time is never held here; each read asks the manager.
 */
package com.symerex.client.connect.tv.launcher.apps

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable

/**
 * An installed leanback launcher activity. Two items with the same component are equal, so a set
 * holds each app once.
 */
class AppItem(val manager: LaunchItemsManager, info: ResolveInfo, banner: Drawable?) : LaunchItem {
    val component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
    override val intent: Intent? = Intent(Intent.ACTION_MAIN)
            .addCategory("android.intent.category.LEANBACK_LAUNCHER")
            .setComponent(component)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    override val label: CharSequence? = info.loadLabel(manager.packageManager)
    /**
     * A banner passed in wins; otherwise the activity's own icon is loaded.
     */
    override val icon: Drawable? = banner ?: info.loadIcon(manager.packageManager)
    override val lastOpen: Long
        get() = manager.lastOpen(component)

    override fun equals(other: Any?): Boolean = other is AppItem && other.component == component

    /**
     * Hashes the component alone to agree with equals; label and icon play no part.
     */
    override fun hashCode(): Int = component.hashCode()

    override fun toString(): String = "AppItem(${component.flattenToShortString()})"
}
