/*
 * Holds a publicly mutable list of RegistryListener entries, which starts out empty.
 */
package app.listeners

class ListenerRegistry {
    val listeners = ArrayList<RegistryListener>()
}
