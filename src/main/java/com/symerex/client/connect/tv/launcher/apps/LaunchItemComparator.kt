package com.symerex.client.connect.tv.launcher.apps

/** Most recently launched first; never-launched items follow, by label ignoring case. */
class LaunchItemComparator : Comparator<LaunchItem> {
    override fun compare(a: LaunchItem, b: LaunchItem): Int {
        val byOpen = b.lastOpen.compareTo(a.lastOpen)
        return if (byOpen != 0) byOpen
        else a.label.toString().compareTo(b.label.toString(), ignoreCase = true)
    }
}
