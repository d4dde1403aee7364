/*
 * Keeps one dispatcher for the whole process, created on the first getInstance call.
 */
package actions

/** The process-wide dispatcher of [UserAction]s. */
class UserActionDispatcher private constructor() {
    companion object {
        private var instance: UserActionDispatcher? = null

        @JvmStatic
        fun getInstance() = instance ?: UserActionDispatcher().also { instance = it }
    }
}
