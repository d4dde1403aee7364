/*
 * Declares an empty interface that has no members to implement.
 */
package com.symerex.client.connect.tv.settings.recording

interface RecordingActionCallback {
}
