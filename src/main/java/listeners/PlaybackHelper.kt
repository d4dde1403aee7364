package listeners

/**
 * Playback helper a content row presenter holds for its rows; the presenter calls no members on it.
 */
class PlaybackHelper
