/*
 * Holds a value that starts as null; toString prints the value, or a not-initialized note whenever
 * it is null.
 */
package app.properties

class NotNullProperty<T> {
    var value: T? = null

    override fun toString(): String {
        return buildString {
            append("NotNullProperty(")
            if (value != null) {
                append("value=$value")
            } else {
                append("value not initialized yet")
            }
            append(")")
        }
    }
}
