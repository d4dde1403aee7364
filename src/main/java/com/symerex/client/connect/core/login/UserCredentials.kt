/*
 * Holds a username and an optional password; retrieve emits one.
 */
package com.symerex.client.connect.core.login

data class UserCredentials(
    val username: String,
    val password: String?
)
