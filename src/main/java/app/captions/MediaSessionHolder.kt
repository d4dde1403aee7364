package app.captions

import android.annotation.SuppressLint
import android.support.v4.media.session.MediaControllerCompat
import androidx.fragment.app.FragmentActivity
import android.widget.FrameLayout
import com.symerex.client.connect.core.media.UserExperienceModel
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import com.symerex.client.connect.core.media.session.SessionHandleImpl
import app.session.MediaSession
import app.session.PlaybackInterceptor
import kotlin.collections.reverse
import playback3.PlaybackSessionModel

/**
 * Class that acts as the intermediary between the media session and the user experience model.
 *
 * Creates and stores session related utilities such as the [MediaSession] and the [MediaControllerCompat].
 * Adds the session to the list of [MediaSession] objects.
 */
class MediaSessionHolder {
    companion object {

        /**
         * The holder is a process-wide singleton; getInstance is not synchronized, so first use
         * belongs on one thread.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: MediaSessionHolder? = null

        /**
         * Gets the session holder
         */
        @JvmStatic
        fun getInstance() = instance ?: MediaSessionHolder().also { instance = it }
    }
    var session: MediaSession? = null
        private set
    var mediaController: MediaControllerCompat? = null
        private set
    var experienceModel: UserExperienceModel

    /** The player API of the current session; every session created here reports to it. */
    val mediaPlayer = SessionMediaPlayer(this)

    init {

        /**
         * Listener that drops the stored session when it is removed.
         */
        val listener = object : MediaSessionFactory.SessionListener {

            /**
             * Returns when a session is removed.
             *
             * If the media session passed in doesn't match session stored in
             * the [MediaSessionHolder], ignore.
             *
             * Otherwise, nullify stored session and media controller.
             */
            override fun onSessionRemoved(session: MediaSession) {

                // Check to see if the media session is equal to the one stored in session.
                // If not, there is nothing to do.
                if (session === this@MediaSessionHolder.session) {
                    // Identity check, so only the exact stored session clears the holder; removing
                    // any other leaves it intact.
                    this@MediaSessionHolder.session = null
                    mediaController = null
                }
            }

            /**
             * When a media session is added, there is nothing to do when it is added/created.
             */
            override fun onSessionAdded(session: MediaSession) {
                // Do Nothing.
            }
        }

        // experienceModel must be assigned in init because it is declared without an initializer.
        experienceModel = UserExperienceModel()

        // Register the listener, then reverse the listener list.
        MediaSessionFactory.sessionListeners.also {
            it.add(listener)
            // Reversing after adding puts this listener first in the list; each new holder
            // reverses the whole list again.
            it.reverse()
        }
    }

    /** Stops passing the current session's events to the player API listeners. */
    fun detach() {
        session?.removeListener(mediaPlayer)
    }

    fun getCurrentSessionInfo(): PlaybackSessionModel? = session?.session

    fun createSession(
        activity: FragmentActivity,
        layout: FrameLayout,
        source: String?,
        interceptor: PlaybackInterceptor,
    ): SessionHandleImpl {

        // Get the current MediaSession list from the factory and add the newly
        // created session.
        MediaSessionFactory.sessions.also { sessions ->

            // Create the MediaSession and initialize the playback.
            MediaSession(activity, layout, source!!, MediaSessionType.MAIN, interceptor).also {

                // Add the session.
                sessions.add(it)
                detach()
                it.addListener(mediaPlayer)

                // Notify listeners of a newly added session.
                for (listener in MediaSessionFactory.sessionListeners) {
                    // Listeners are told of the new session before it becomes the holder's current
                    // session.
                    listener.onSessionAdded(it)
                }

                // Make the newly created MediaSession SessionHandleImpl the primary session.
                val handle = SessionHandleImpl(it)
                this.session = it

                // Get the MediaController session.
                try {
                    // A failure here is rethrown as AssertionError, yet the session is already
                    // registered and stored.
                    mediaController = MediaControllerCompat(activity, it.getMediaSessionToken())
                } catch (e: Exception) {
                    throw AssertionError("Exception while creating MediaController", e)
                }

                return handle
            }
        }
    }

    /**
     * Update the [UserExperienceModel] with the new playback state and session info
     */
    fun updateExperience() {
        // No update is sent while there is no session; mediaController may still be null and
        // passes a null state.
        if (session != null) {
            experienceModel.update(getCurrentSessionInfo(), mediaController?.playbackState)
        }
    }
}
