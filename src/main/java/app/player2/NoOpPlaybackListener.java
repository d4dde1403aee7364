/*
 * A concrete listener that ignores every playback event, all behaviour inherited unchanged.
 */
package app.player2;

public final class NoOpPlaybackListener extends EmptyPlaybackListener {}
