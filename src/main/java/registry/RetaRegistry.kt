package registry

import reta.store2.RetaEventManager

/** The RETA event managers of the process by key; RetaProxy registers the "default" one once. */
object RetaRegistry {
    @JvmField
    val instances = HashMap<String, RetaEventManager>()

    @JvmStatic
    fun isInitialized(): Boolean = synchronized(RetaRegistry::class.java) { instances.containsKey("default") }
}
