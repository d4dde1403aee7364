package app.player2;

import engine.EngineCallbacks;

/**
 * Listener with no behaviour of its own.
 */
public final class NoOpPlaybackListener implements EngineCallbacks.Listener {}
