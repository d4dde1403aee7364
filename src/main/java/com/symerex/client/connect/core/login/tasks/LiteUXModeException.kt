package com.symerex.client.connect.core.login.tasks

/**
 * Fails the login sequence when a lite UX account signs in on a device that does not allow it.
 */
class LiteUXModeException(message: String) : Exception(message)
