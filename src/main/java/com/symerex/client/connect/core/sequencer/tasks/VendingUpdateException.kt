package com.symerex.client.connect.core.sequencer.tasks

/**
 * Fails the vending task when the user dismisses the update alert; the login sequence then runs
 * again from the start.
 */
class VendingUpdateException(message: String) : Exception(message)
