package viewmodelfactory

/**
 * [MutableCreationExtras] is a [CreationExtras] that starts as a copy of the given
 * initial extras, or of the empty creation extras by default.
 *
 * @see CreationExtras
 */
public class MutableCreationExtras @JvmOverloads constructor(
    initialExtras: CreationExtras = Empty
) : CreationExtras() {
    /**
     * Entries are copied once, at construction, so later changes to initialExtras do not show up
     * in this instance.
     */
    init {
        extras.putAll(initialExtras.extras)
    }
}
