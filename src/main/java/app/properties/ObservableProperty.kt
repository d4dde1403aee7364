/*
 * Base class for properties that report each change: update stores the new value first, then
 * passes the old and new values to afterChange.
 */
package app.properties

import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(initialValue: V) {
    var value: V = initialValue

    fun update(newValue: Any?, property: KProperty<*>) {
        val oldValue = value
        // The cast is unchecked, so a value of the wrong type is not caught here.
        value = newValue as V
        afterChange(oldValue, newValue, property)
    }

    abstract fun afterChange(oldValue: Any?, newValue: Any?, property: KProperty<*>)

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
