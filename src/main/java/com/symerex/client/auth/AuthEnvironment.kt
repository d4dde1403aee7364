package com.symerex.client.auth

/**
 * What the auth classes need from the app; the app replaces it through
 * AuthController.environment to route their logging.
 */
abstract class AuthEnvironment {
    interface Log {
        fun v(tag: String, msg: String)
        fun d(tag: String, msg: String)
        fun i(tag: String, msg: String)
        fun e(tag: String, msg: String)
    }

    /** The log; by default android.util.Log. */
    open fun getLog(): Log = AndroidLog

    private object AndroidLog : Log {
        override fun v(tag: String, msg: String) {
            android.util.Log.v(tag, msg)
        }

        override fun d(tag: String, msg: String) {
            android.util.Log.d(tag, msg)
        }

        override fun i(tag: String, msg: String) {
            android.util.Log.i(tag, msg)
        }

        override fun e(tag: String, msg: String) {
            android.util.Log.e(tag, msg)
        }
    }
}
