package viewmodelfactory

/**
 * Extra values handed to a view model factory when it creates a view model.
 */
abstract class CreationExtras {
    val extras: MutableMap<Any, Any?> = mutableMapOf()
}

/** Creation extras that hold nothing. */
object Empty : CreationExtras()
