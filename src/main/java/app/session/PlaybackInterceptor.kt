/*
 * Declares whether playback commands are being handled elsewhere.
 */
package app.session

interface PlaybackInterceptor {
    val isHandled: Boolean
}
