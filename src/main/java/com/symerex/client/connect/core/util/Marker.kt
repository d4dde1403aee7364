/*
 * Declares an empty interface with no members for types to implement.
 */
package com.symerex.client.connect.core.util

interface Marker
