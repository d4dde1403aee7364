/*
 * Routes RxJava callbacks to one of several steps picked by selector, each acting on the captured
 * target. The one-argument accept handles channel, playback, recording and screen events. The
 * two-argument accept only logs the result of an alert fetch. subscribe turns the login screen's
 * answer into one boolean emission. Both fields are set once and read on every call, so each
 * selector needs a target of the type its case casts to, or the call fails with a
 * ClassCastException.
 */
package androidx.media3.exoplayer;

import android.util.TimingLogger;
import android.view.View;

import app.captions.MediaUrlBuilder;
import app.player.LivePlayer;
import bratera.LoginPlaybackCheck;
import bratera.PlaybackCheck;
import com.symerex.client.connect.core.RecentsManager;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.mobile.home.RecyclerTabFragment;
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity;
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment;

import java.util.List;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Unit;

/**
 * Shared callback; selector picks which use of the captured target a call is routed to.
 */
public final class m0_2 implements Consumer<Object>, BiConsumer<Object, Throwable>, ObservableOnSubscribe<Object> {
    /**
     * Nothing is checked at construction, so a target of the wrong type only fails when a callback
     * fires.
     */
    public final Object target;
    public final int selector;

    public m0_2(Object target, int selector) {
        this.target = target;
        this.selector = selector;
    }

    @Override
    public void accept(Object value) {
        switch (selector) {
            case 1: {
                // The channel list changed: templates of media classes not seen yet are loaded.
                MediaUrlBuilder builder = (MediaUrlBuilder) target;
                // Each media class of the new list that the builder does not hold yet starts its
                // own load. onErrorComplete drops a failed load's error, so it neither stops the
                // loop nor reaches this stream, and no reference to the subscription is kept.
                for (String mediaClass : MediaUrlBuilder.collectMediaClasses((List<EpgChannel>) value)) {
                    if (!builder.getChannelMediaClasses().contains(mediaClass)) {
                        Completable.wrap(builder.loadMediaSession(mediaClass)).onErrorComplete().subscribe();
                    }
                }
                break;
            }
            case 2:
                EventHub.getInstance().error("PLAYBACKSEQUENCE", "Check {} failed: {}", ((PlaybackCheck) target).getType(), value);
                break;
            case 3: {
                TimingLogger logger = (TimingLogger) target;
                // The split ends the timing of fetching the live session model; dumpToLog then
                // writes every split recorded on this logger.
                logger.addSplit("get live playback session model");
                logger.dumpToLog();
                break;
            }
            case 4: {
                // On stop, the program watched long enough is added to the live recents.
                ProgramKey program = (ProgramKey) value;
                // The player alone decides whether enough was watched; if it was not, the stop
                // adds nothing.
                if (((LivePlayer) target).isLiveRecentsDue()) {
                    RecentsManager.INSTANCE.addLiveProgramRecent(program, program.program.duration);
                }
                break;
            }
            case 5:
                EventHub.getInstance().debug("SeasonsModel", "Fetched recording batch {}", value);
                break;
            case 6:
                // The series' episode to resume loaded: it is the model's current episode, which the series' readers show.
                ((com.symerex.client.connect.core.models.SeriesRecordingModel) target).currentEpisode = (com.symerex.client.connect.core.datasources.ContentData) value;
                break;
            case 7:
                // Recordings changed: the rows are redrawn with the new recording state.
                ((RecyclerTabFragment<?>) target).adapter.notifyDataSetChanged();
                break;
            case 8: {
                VidSelectionActivity activity = (VidSelectionActivity) target;
                EventHub.getInstance().error("VidSelection", "Loading vids failed: {}", value);
                activity.progressBar.setVisibility(View.GONE);
                activity.emptyMessageView.setVisibility(View.VISIBLE);
                break;
            }
            case 9: {
                // Buffering lasted the whole timeout.
                BackgroundPlaybackFragment fragment = (BackgroundPlaybackFragment) target;
                // The timer has fired, so the fragment's reference to it is cleared before the
                // timeout error is shown.
                fragment.setMTimeoutTimer(null);
                fragment.showNetworkTimeoutError(0, "buffering timeout");
                break;
            }
            case 12:
                // A playback error ends loading: the TV controller unblocks input.
                ((com.symerex.client.connect.tv.TvControllerFragment) target).resetPlaybackState();
                break;
            default:
                // Any selector with no case here throws with its number, including those that only
                // the other methods handle.
                throw new IllegalStateException("m0_2 accept " + selector);
        }
    }

    @Override
    public void accept(Object value, Throwable error) {
        // Selector 4 here is a different use from case 4 of the one-argument accept; every other
        // selector throws.
        if (selector != 4) {
            throw new IllegalStateException("m0_2 accept2 " + selector);
        }
        // A Single hands its BiConsumer either a value or an error, so exactly one of these
        // branches logs.
        if (error != null) {
            EventHub.getInstance().error("EASAlertListener", "Fetching alerts failed: {}", error);
        } else {
            EventHub.getInstance().debug("EASAlertListener", "Fetched alerts {}", value);
        }
    }

    /** The login screen decides: the check passes once the user is logged in. */
    @Override
    public void subscribe(ObservableEmitter<Object> emitter) {
        ((LoginPlaybackCheck) target).loginController.tryToLogin(status -> {
            // Any status other than LoggedIn emits false. After onComplete the emitter ignores
            // further calls, so the stream gives exactly one value.
            emitter.onNext(status == LoginStatus.LoggedIn);
            emitter.onComplete();
            return Unit.INSTANCE;
        });
    }
}
