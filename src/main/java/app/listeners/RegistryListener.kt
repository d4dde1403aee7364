package app.listeners

/**
 * Listener held by a [ListenerRegistry].
 */
interface RegistryListener
