package com.symerex.client.connect.tv.launcher.apps

import android.content.Intent
import android.graphics.drawable.Drawable

/** One launchable entry of the apps screen. */
interface LaunchItem {
    val intent: Intent?
    val label: CharSequence?
    val icon: Drawable?
    /** Last time this item was launched from here, in ms; 0 when never. */
    val lastOpen: Long
}
