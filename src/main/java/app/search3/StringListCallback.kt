/*
 * Callback that gets string lists, separately for the first load and for later updates.
 */
package app.search3

interface StringListCallback {
    fun onItemsLoaded(items: List<String>)
    fun onItemsUpdated(items: List<String>)
}
