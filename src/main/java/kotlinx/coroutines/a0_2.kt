package kotlinx.coroutines

import androidx.leanback.widget.DiffCallback

/**
 * Diff callback for row items: an item counts as the same, with the same contents, when it is equal
 * to the old one.
 */
class a0_2 : DiffCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
}
