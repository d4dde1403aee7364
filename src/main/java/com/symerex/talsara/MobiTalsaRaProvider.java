/*
 * Process-wide registry, keyed by media session token, holding the seeks, their states and the
 * sets of progress listeners. TokenCallback is the ProgressListener for one token. It records the
 * latest event values and forwards each event to every listener registered for that token. On the
 * first progress event for a registered seek, it also starts or wakes that seek's loading.
 * releaseSeek releases the seek and removes the token from all three maps. None of this code
 * synchronizes access to the maps or the singleton.
 */
package com.symerex.talsara;

import android.support.v4.media.session.MediaSessionCompat;

import com.symerex.client.util.StringUtils;

import java.util.HashMap;
import java.util.Set;

import com.symerex.client.rest.data.NetworkResponse;
import seekcore.ProgressListener;

public final class MobiTalsaRaProvider {
    public static MobiTalsaRaProvider instance;
    public final HashMap seeks = new HashMap();
    public final HashMap seekStates = new HashMap();
    public final HashMap listenersByToken = new HashMap();
    public boolean initialized = false;

    /**
     * The singleton is created on the first call and reused afterwards.
     */
    public static MobiTalsaRaProvider getInstance() {
        if (instance == null) {
            instance = new MobiTalsaRaProvider();
        }
        return instance;
    }

    public final class TokenCallback implements ProgressListener {
        public final MediaSessionCompat.Token token;
        public NetworkResponse response;
        public int position;
        public boolean finished;
        public float fraction;
        public String message;
        /**
         * Guards the load kick-off in onProgress so it runs at most once per callback.
         */
        public boolean started = false;

        public TokenCallback(MediaSessionCompat.Token token) {
            this.token = token;
        }

        @Override
        public final void onReady(NetworkResponse response, int position, boolean failed) {
            this.response = response;
            this.position = position;
            // A token may have no listener set, for example after releaseSeek removed it, so
            // events for it are simply recorded.
            if (MobiTalsaRaProvider.this.listenersByToken.get(this.token) != null) {
                for (ProgressListener listener : (Set<ProgressListener>) MobiTalsaRaProvider.this.listenersByToken.get(this.token)) {
                    listener.onReady(response, position, failed);
                }
            }

        }

        @Override
        public final void onComplete() {
            this.finished = true;
            if (MobiTalsaRaProvider.this.listenersByToken.get(this.token) != null) {
                for (ProgressListener listener : (Set<ProgressListener>) MobiTalsaRaProvider.this.listenersByToken.get(this.token)) {
                    listener.onComplete();
                }
            }

        }

        @Override
        public final void onProgress(float fraction) {
            this.fraction = fraction;
            if (!this.started && MobiTalsaRaProvider.this.seeks.get(this.token) != null) {
                HashMap seeks = MobiTalsaRaProvider.this.seeks;
                // Whether the seek was idle is read before loadState is overwritten with -1. If
                // the seek is waiting and was idle, loadState becomes 1 and the signal is
                // released. If it is waiting from any other state, it stays -1 and the signal is
                // still released. If it is neither waiting nor running, a load task is queued on
                // the shared loadExecutor.
                boolean idle = ((MobiTalsaRa) seeks.get(this.token)).loadState == 0;
                ((MobiTalsaRa) seeks.get(this.token)).loadState = -1;
                MobiTalsaRa seek = (MobiTalsaRa) seeks.get(this.token);
                if (seek.waiting) {
                    if (idle) {
                        seek.loadState = 1;
                    }
                    seek.loadSignal.release();
                } else if (!seek.running) {
                    androidx.activity.h_2 task = new androidx.activity.h_2(seek, 23);
                    MobiTalsaRa.loadExecutor.execute(task);
                }
                // started is set only when a seek exists for the token, so progress that arrives
                // before registration retries the kick-off on a later event.
                this.started = true;
            }

            if (MobiTalsaRaProvider.this.listenersByToken.get(this.token) != null) {
                for (ProgressListener listener : (Set<ProgressListener>) MobiTalsaRaProvider.this.listenersByToken.get(this.token)) {
                    listener.onProgress(fraction);
                }
            }

        }

        @Override
        public final void onError(String message) {
            this.message = message;
            if (MobiTalsaRaProvider.this.listenersByToken.get(this.token) != null) {
                for (ProgressListener listener : (Set<ProgressListener>) MobiTalsaRaProvider.this.listenersByToken.get(this.token)) {
                    listener.onError(message);
                }
            }

        }
    }

    public final void releaseSeek(MediaSessionCompat.Token token) {
        HashMap seeks = this.seeks;
        if (StringUtils.isNotEmpty(seeks)) {
            MobiTalsaRa seek;
            if ((seek = (MobiTalsaRa) seeks.get(token)) != null) {
                // The seek is released before its entries are removed. Removing the listener set
                // also stops the TokenCallback from forwarding any later events.
                seek.release();
                seeks.remove(token);
                this.seekStates.remove(token);
                this.listenersByToken.remove(token);
            }
        }

    }

    /**
     * TimelineSeek compares against RECORDING to choose where a live timeline begins.
     */
    public static enum VS_MEDIA_TYPE {
        LIVE,
        VOD,
        RECORDING,
        CATCHUP;

        private VS_MEDIA_TYPE() {
        }
    }
}
