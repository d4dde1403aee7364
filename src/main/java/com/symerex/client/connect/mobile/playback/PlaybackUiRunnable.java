/*
 * Runnable that performs one of three fragment UI actions, chosen by kind: kind 0 sets system UI
 * flags on the window's decor view, kind 1 switches to inline mode and reapplies the playback
 * mode, and any other kind refreshes the controller's state when a controller exists.
 */
package com.symerex.client.connect.mobile.playback;

public final class PlaybackUiRunnable implements Runnable {
    public final int kind;
    public final MobilePlaybackFragment fragment;

    public PlaybackUiRunnable(MobilePlaybackFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch(kind) {
            // Immersive full screen: hides the status and navigation bars
            case 0: fragment.window.getDecorView().setSystemUiVisibility(3846); break;
            case 1: fragment.enterInlineMode(); fragment.applyPlaybackMode(); break;
            default: if (fragment.playbackController != null) fragment.playbackController.refreshState();
        }
    }
}
