/*
 * Builds an EpgDmaManager from three providers and also carries a depth-first topological sort
 * over a dependency map. The no-argument constructor fills the four fields with a pool, an array
 * map, an array list and a hash set. visit reads dependencies as a map from each node to an
 * ArrayList of the nodes it depends on, while get reads dependencies, sorted and visiting as
 * providers.
 */
package app.di

import androidx.collection.SimpleArrayMap
import androidx.core.util.Pools
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.location.IpLocationManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.AppPreferences
import java.util.ArrayList
import java.util.HashSet
import javax.inject.Provider

class ServiceGraphFactory(
    @JvmField val cache: Any?,
    @JvmField val dependencies: Any?,
    @JvmField val sorted: Any?,
    @JvmField val visiting: Any?
) : Provider<Any?> {

    constructor() : this(
        Pools.SimplePool<Any>(10),
        SimpleArrayMap<Any, Any>(),
        ArrayList<Any>(),
        HashSet<Any>()
    )

    // Depth-first topological sort; throws when a node is reached again while still being visited.
    fun visit(node: Any?, list: ArrayList<Any?>, set: HashSet<Any?>) {
        // Finished nodes are skipped, so a shared dependency is emitted once: for A->B, A->C and
        // B->C, visiting A yields C, B, A.
        if (list.contains(node)) return
        if (set.contains(node)) throw RuntimeException("This graph contains cyclic dependencies")
        set.add(node)
        @Suppress("UNCHECKED_CAST")
        val edges = (dependencies as SimpleArrayMap<Any?, Any?>).getOrDefault(node, null) as ArrayList<Any?>?
        if (edges != null) {
            val size = edges.size
            for (i in 0 until size) {
                visit(edges[i], list, set)
            }
        }
        // Leaving the current path before appending places every node after all its dependencies.
        set.remove(node)
        list.add(node)
    }

    /**
     * Each call asks the three providers again and returns a new EpgDmaManager.
     */
    override fun get(): Any? {
        val ipLocationManager = (dependencies as Provider<*>).get() as IpLocationManager
        val profileManager = (sorted as Provider<*>).get() as ProfileManager
        val sharedPrefsManager = (visiting as Provider<*>).get() as AppPreferences
        return EpgDmaManager(ipLocationManager, profileManager, sharedPrefsManager)
    }

    // Task-continuation role (saving a fetched token in FirebaseInstanceId's store): the served
    // firebase-iid runs that continuation itself, through its package-private Store.
}
