/*
 * Packs several small callbacks into one class that serves as an RxJava 3 Consumer, an RxJava 3
 * Function and an RxJava 1 Action1. Each constructor captures kind, target and argument. Whichever
 * interface method the stream calls switches on kind, casts target and argument to the types its
 * branch needs, and acts on the stream value. The same kind selects different work in each method,
 * so a caller must pair kind with objects of the matching types, or the casts throw
 * ClassCastException.
 */
package com.symerex.client.connect.core;

import android.content.Context;
import android.net.Uri;

import androidx.media3.exoplayer.n0_2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.context.DeviceInfo;
import com.symerex.client.connect.core.log.event.context.EventContext;
import com.symerex.client.connect.core.ondemand.OnDemandRepository;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.tv.playback.MarketingTileRotation;
import com.symerex.client.connect.tv.playback.PinPromptProvider;
import com.symerex.client.connect.tv.playback.PinVerificationCallback;
import com.symerex.client.connect.tv.playback.SplashTileLoader;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.captions.MediaUrlBuilder;
import app.player2.BasePlayer;
import rx.Emitter;
import app.connect.search.SearchResults;
import app.session.MediaSession;

/**
 * Callback that runs one of several actions, selected by {@code kind}, on the captured {@code target} and
 * {@code argument}.
 */
public final class DispatchingListener implements io.reactivex.rxjava3.functions.Consumer, rx.functions.Action1, io.reactivex.rxjava3.functions.Function {

    /**
     * In accept only 0 is a distinct case, while apply and call have distinct cases for 0 and 1;
     * any other value takes the default branch of each method.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchingListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void accept(Object arg) {
        switch (kind) {
            case 0:
                RecentsManager.addChannelRecent((ContentData) target, (EpgChannel) argument, (ProgramData) arg);
                break;
            default:
                EventContext.setFireTvAdvertisingId((Context) target, (DeviceInfo) argument, (Boolean) arg);
                break;
        }
    }

    @Override
    public Object apply(Object arg) {
        switch (kind) {
            case 0:
                // Returns an already completed Completable when the builder has a template for the
                // string; otherwise returns one that fails with arg, which must then be a
                // Throwable.
                return ((MediaUrlBuilder) target).getUrlTemplate((String) argument) != null ?
                        io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE :
                        io.reactivex.rxjava3.core.Completable.error((Throwable) arg);
            case 1:
                return ((OnDemandRepository) target).handleSearchResponse((SearchRequest) argument, (SearchResponse) arg);
            default:
            {
                final String res = (String) target;
                final String refId = (String) argument;
                SearchResults response = (SearchResults) arg;
                if (StringUtils.isNotEmpty(response.contents)) {
                    return (ContentData) response.contents.get(0);
                }
                // When contents holds nothing this throws, and RxJava delivers the exception
                // downstream as an error.
                throw new IllegalStateException("Could not load content for refId = " + refId + "refType" + res);
            }
        }
    }

    @Override
    public void call(Object arg) {
        switch (kind) {
            case 0:
            {
                MediaSession session = (MediaSession) target;
                BasePlayer player = (BasePlayer) argument;
                Emitter emitter = (Emitter) arg;
                // The listener is added before stopPlayback so that events raised by the stop
                // reach it and, through it, the emitter.
                final MediaSession.PlayerEventListener stopListener = session.new PlayerEventListener(player, emitter);
                player.addListener(stopListener);
                player.stopPlayback();
                break;
            }
            case 1:
            {
                SplashTileLoader me = (SplashTileLoader) target;
                final SimpleDraweeView tileView = (SimpleDraweeView) argument;
                List tiles = (List) arg;
                // An empty list only logs, and any rotation already running keeps going.
                if (StringUtils.isEmpty(tiles)) {
                    EventHub.getInstance().debug("m", "marketing tile data is empty.");
                } else {
                    // Any previous rotation is cancelled first, so only one timer drives the tile
                    // view.
                    if (me.tileStatusListener != null && !me.tileStatusListener.isUnsubscribed()) {
                        me.tileStatusListener.unsubscribe();
                    }
                    // The first tick fires at once and then one fires every pollingInterval
                    // seconds, for example at 0, 10 and 20 seconds when the interval is 10; the
                    // ticks are observed on the Android main thread.
                    me.tileStatusListener =
                            rx.Observable.interval(0L, me.pollingInterval, TimeUnit.SECONDS)
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new MarketingTileRotation(tileView, me, tiles), new n0_2(2));
                }
                break;
            }
            default:
            {
                PinPromptProvider me = (PinPromptProvider) target;
                String msg = (String) argument;
                rx.SingleEmitter emitter = (rx.SingleEmitter) arg;
                PinVerificationCallback callback = new PinVerificationCallback(me, emitter);
                TVParentalControlOverlay.show(msg, me.owner, callback);
                break;
            }
        }
    }

    /**
     * The parameters arrive as (argument, target), the reverse of the field order; kind is fixed
     * at 2, which the default branch of apply reads as two strings.
     */
    public DispatchingListener(String argument, String target) {
        this.kind = 2;
        this.argument = argument;
        this.target = target;
    }
}
