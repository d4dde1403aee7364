/*
 * Keeps, for each event definition, a lock-free circular list of handler nodes and walks that list
 * when the event is raised. Failures met during the walk are gathered and thrown only after every
 * node is visited, and disposing a node unlinks it from its list.
 */
package events2

import util.cache.CopyOnWriteMap
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.DisposableHandle
import io.ktor.events.EventDefinition

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
class EventRegistry {

    private val handlers = CopyOnWriteMap<EventDefinition<*>, kotlinx.coroutines.internal.LockFreeLinkedListHead>()

    fun raise(definition: EventDefinition<*>) {
        val head = this.handlers.get(definition) ?: return
        var thrown: Throwable? = null
        var node = (head as kotlinx.coroutines.internal.LockFreeLinkedListHead).nextNode
        while (node != head) {
            if (node is HandlerNode) {
                try {
                    // handler nodes carry no callback, so this cast always fails and the error is collected
                    (null as (Any?) -> Unit).invoke(null)
                } catch (cause: Throwable) {
                    // The first failure becomes the one thrown, and each later failure is attached
                    // to it as suppressed, so three failures give one exception carrying two
                    // suppressed ones.
                    thrown = thrown?.apply { addSuppressed(cause) } ?: cause
                }
            }
            node = node.nextNode
        }

        thrown?.let { throw it }
    }

    class HandlerNode : LockFreeLinkedListNode(), DisposableHandle {
        override fun dispose() {
            remove()
        }

    }
}
