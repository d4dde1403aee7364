package lists

/** A list of values; each entry holds one value. */
class ValueList {
    /** One entry of the list, ordered by [value]. */
    class ListEntry(@JvmField val value: Int)
}
