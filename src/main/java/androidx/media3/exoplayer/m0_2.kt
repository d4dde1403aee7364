package androidx.media3.exoplayer

import android.util.TimingLogger
import android.view.View
import app.captions.MediaUrlBuilder
import app.player.LivePlayer
import bratera.LoginPlaybackCheck
import bratera.PlaybackCheck
import com.symerex.client.connect.core.RecentsManager
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.mobile.home.RecyclerTabFragment
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.Consumer

/**
 * Shared callback; [selector] picks which use of the captured [target] a call is routed to.
 */
@Suppress("UNCHECKED_CAST")
class m0_2(val target: Any?, val selector: Int) : Consumer<Any>, BiConsumer<Any, Throwable>,
    ObservableOnSubscribe<Any> {

    override fun accept(value: Any) {
        when (selector) {
            // The channel list changed: templates of media classes not seen yet are loaded.
            1 -> {
                val builder = target as MediaUrlBuilder
                for (mediaClass in MediaUrlBuilder.collectMediaClasses(value as List<EpgChannel?>)) {
                    if (!builder.channelMediaClasses.contains(mediaClass)) {
                        Completable.wrap(builder.loadMediaSession(mediaClass)!!).onErrorComplete().subscribe()
                    }
                }
            }
            2 -> EventHub.getInstance().error("PLAYBACKSEQUENCE", "Check {} failed: {}", (target as PlaybackCheck).type, value)
            3 -> {
                val logger = target as TimingLogger
                logger.addSplit("get live playback session model")
                logger.dumpToLog()
            }
            // On stop, the program watched long enough is added to the live recents.
            4 -> {
                val player = target as LivePlayer
                val program = value as ProgramKey
                if (player.isLiveRecentsDue()) {
                    RecentsManager.addLiveProgramRecent(program, program.program.duration.toLong())
                }
            }
            5 -> EventHub.getInstance().debug("SeasonsModel", "Fetched recording batch {}", value)
            // Recordings changed: the rows are redrawn with the new recording state.
            7 -> (target as RecyclerTabFragment<*>).adapter.notifyDataSetChanged()
            8 -> {
                val activity = target as VidSelectionActivity
                EventHub.getInstance().error("VidSelection", "Loading vids failed: {}", value)
                activity.progressBar.visibility = View.GONE
                activity.emptyMessageView.visibility = View.VISIBLE
            }
            // Buffering lasted the whole timeout.
            9 -> {
                val fragment = target as BackgroundPlaybackFragment
                fragment.mTimeoutTimer = null
                fragment.showNetworkTimeoutError(0, "buffering timeout")
            }
            else -> throw IllegalStateException("m0_2 accept $selector")
        }
    }

    override fun accept(value: Any?, error: Throwable?) {
        when (selector) {
            4 -> if (error != null) {
                EventHub.getInstance().error("EASAlertListener", "Fetching alerts failed: {}", error)
            } else {
                EventHub.getInstance().debug("EASAlertListener", "Fetched alerts {}", value)
            }
            else -> throw IllegalStateException("m0_2 accept2 $selector")
        }
    }

    /** The login screen decides: the check passes once the user is logged in. */
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val check = target as LoginPlaybackCheck
        check.loginController.tryToLogin { status ->
            emitter.onNext(status == LoginStatus.LoggedIn)
            emitter.onComplete()
        }
    }
}
