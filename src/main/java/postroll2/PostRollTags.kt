/*
 * Supplies the log tag, taken from PostRollLogger's simple class name.
 */
package postroll2

object PostRollTags {
    val TAG = PostRollLogger::class.simpleName
}
